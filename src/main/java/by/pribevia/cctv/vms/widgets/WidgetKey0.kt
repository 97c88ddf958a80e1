/*
 * Renders a home-screen widget that shows one key, with its title and an open button, or an empty
 * screen that explains why nothing is shown. updateAppWidget checks, in order, the required
 * permissions, whether the current user matches the user saved for the widget, the stored
 * intercom-permission flag and the stored key data. A new widget is drawn straight away; an
 * existing one first asks WidgetActivity.getWidgetKeys whether its key still exists, and the
 * callbacks draw the result. Tapping the widget opens MainActivity, and tapping the open button
 * sends a broadcast back to this provider. onReceive passes that key id to
 * WidgetActivity.openBleLock.
 */
package by.pribevia.cctv.vms.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import by.pribevia.cctv.vms.MainActivity
import by.pribevia.cctv.vms.R
import by.pribevia.cctv.vms.getColorCompat
import by.pribevia.cctv.vms.models.WidgetKey
import com.sysanex.flutter_ble_nfc.hasRequiredPermissions

class WidgetKey0 : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Refreshes every id in the stored key-0 id list rather than the appWidgetIds argument,
        // which only goes to the base class.
        val widgetIds = getWidgetKey0Ids(context)
        for (appWidgetId in widgetIds) updateAppWidget(context, appWidgetManager, appWidgetId)
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // When the device is unlocked and at least one of these widgets exists, the widgets are
        // refreshed and the base class still dispatches the intent.
        if (WidgetActivity.widgetsKey0Installed(context) != 0 && intent.action != null && intent.action == Intent.ACTION_USER_PRESENT) {
            WidgetActivity.updateKey0Widget(context)
            super.onReceive(context, intent)
            return
        }
        // Kotlin's nullable equals returns false for a null action. This branch returns without
        // calling super, so a button press triggers no widget update.
        if (intent.action.equals("WIDGET_ACTION_KEY_OPEN", ignoreCase = true)) {
            // A missing extra yields -1, which is passed on to openBleLock unchanged.
            val keyId = intent.getIntExtra("WIDGET_EXTRA_KEY_ID", -1)
            WidgetActivity.openBleLock(context, keyId)
            return
        }

        // Every other broadcast records the widget type before the base class routes it to
        // onUpdate, onDeleted and so on.
        saveCreatingWidgetType(context, "WIDGET_TYPE_KEY_0")
        super.onReceive(context, intent)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            // Both the per-widget data and the id list entry are removed, so onUpdate no longer
            // refreshes a deleted widget.
            clearWidgetData(context, appWidgetId)
            removeIdFromWidgetKey0Ids(context, appWidgetId)
        }
    }

    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // The theme is applied before any branch, so the empty screen is themed as well.
        val rv = RemoteViews(context.packageName, R.layout.widget_key_0)
        val isLight = WidgetActivity.loadWidgetTheme(context, appWidgetId)
        setBackground(context, rv, isLight)

        if (!context.hasRequiredPermissions()) {
            // The flags select the permission message, because the first false flag wins in
            // setupEmptyScreen.
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, false, true)
            return
        }

        val userId = getUserId(context)
        val widgetUserId = getUserIdForWidget(context, appWidgetId)
        // A widget with no saved user is treated as new.
        val isNewWidget = widgetUserId == null
        val hasPermission = getHasPermissionIntercom(context)
        // && binds tighter than ||. For example, current user "a", widget user "b" and permission
        // true give hasLogin true and isThisUser false, so the "not this user" text is shown.
        if (userId == null || !isNewWidget && userId != widgetUserId || !hasPermission) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, userId != null, hasPermission, false)
            return
        }

        val key = WidgetActivity.loadWidgetKeyData(context, appWidgetId)
        when {
            // Null key data leaves the widget as it was, with no update pushed.
            key == null -> return
            // An empty key list shows the "lock was deleted" text.
            key.isEmpty() -> {
                setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, true, true); return
            }

            isNewWidget -> {
                // A new widget shows its first stored key without a check against getWidgetKeys.
                setKey(context, rv, appWidgetManager, appWidgetId, key[0])
            }

            else -> WidgetActivity.getWidgetKeys(context, arrayListOf(key[0].id.toString()), "WIDGET_PREFS_KEY0_IDS", appWidgetId, { existedKeys ->
                if (existedKeys.isNotEmpty()) {
                    // Only the first key's id is checked, and the returned key is the one drawn.
                    setKey(context, rv, appWidgetManager, appWidgetId, existedKeys[0])
                } else {
                    setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, true, true)
                }
            }, { noPermission ->
                if (noPermission) {
                    // While the stored flag stays false, later updates stop at the early
                    // permission check above.
                    saveHasPermissionIntercom(context, false)
                    setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, false, true)
                } else {
                    // Any other failure shows the no-network text and image.
                    setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, false, true, true, true)
                    Log.d("Widget", "updateAppWidget appWidgetId $appWidgetId")
                }
            })
        }
    }

    private fun setKey(context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int, key: WidgetKey) {
        rv.setTextViewText(R.id.widgetKey0Title, key.title)
        setupContent(context, rv, appWidgetId, key)
        // Pushes the whole RemoteViews, replacing what the widget showed before.
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean) {
        // RemoteViews calls setBackgroundResource by name on the remote view.
        rv.setInt(R.id.widgetKey0, "setBackgroundResource", if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark)
        rv.setTextColor(R.id.widgetKey0Title, getColorCompat(context, if (isLight) R.color.text_black else R.color.text_white))
        rv.setInt(R.id.widgetKeyOpen, "setBackgroundResource", if (isLight) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark)
    }

    private fun setupContent(context: Context, rv: RemoteViews, appWidgetId: Int, key: WidgetKey) {
        setupVisibility(rv, true, true)
        setShowKeysListIntent(context, rv, appWidgetId, key)
        setOpenKeyIntent(context, rv, appWidgetId, key)
    }

    private fun setupEmptyScreen(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        hasNetwork: Boolean,
        hasLogin: Boolean,
        hasPermission: Boolean,
        isThisUser: Boolean
    ) {
        // Each text comes from getTranslation and falls back to the bundled string when that
        // returns null.
        val translationNetwork = getTranslation(context, "ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val translationLogin = getTranslation(context, "ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val translationPermission = getTranslation(context, "NO_PERMISSION") ?: context.getString(R.string.widget_no_permission_key)
        val translationUser = getTranslation(context, "NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val translationNotFound = getTranslation(context, "LOCK_WAS_DELETED") ?: context.getString(R.string.key_deleted)

        // The first false flag decides the message; when all flags are true, the "lock was
        // deleted" text is shown.
        rv.setTextViewText(
            R.id.widgetKey0EmptyText,
            if (!hasNetwork) translationNetwork
            else if (!hasLogin) translationLogin
            else if (!hasPermission) translationPermission
            else if (!isThisUser) translationUser
            else translationNotFound
        )
        // The image only tells a network problem apart from every other case.
        rv.setImageViewResource(R.id.widgetKey0EmptyImage, if (!hasNetwork) R.drawable.no_internet else R.drawable.no_intercom)
        setupVisibility(rv, false, false)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    private fun setupVisibility(rv: RemoteViews, showContent: Boolean, showKeyOpen: Boolean) {
        rv.setViewVisibility(R.id.widgetKey0Title, if (showContent) View.VISIBLE else View.GONE)
        // The open button needs both flags, while the title follows showContent alone.
        rv.setViewVisibility(R.id.widgetKeyOpen, if (showContent && showKeyOpen) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetKey0Empty, if (showContent) View.GONE else View.VISIBLE)
    }

    private fun setShowKeysListIntent(context: Context, rv: RemoteViews, widgetId: Int, key: WidgetKey) {
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("WIDGET_EXTRA_INTERCOM_KEY_ID", key.intercom_id)
        // Request codes are derived from the widget id so each widget keeps its own pending intents
        val pendingIntent = PendingIntent.getActivity(context, widgetId * 13, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        rv.setOnClickPendingIntent(R.id.widgetKey0, pendingIntent)
    }

    private fun setOpenKeyIntent(context: Context, rv: RemoteViews, widgetId: Int, key: WidgetKey) {
        // An explicit intent to this provider, so the press arrives in onReceive.
        val intent = Intent(context, WidgetKey0::class.java)
        intent.action = "WIDGET_ACTION_KEY_OPEN"
        intent.putExtra("WIDGET_EXTRA_KEY_ID", key.id)
        // Widget 5 gets codes 65 and 66. 13w+1 is never a multiple of 13, so this code never
        // matches any widget's activity code. FLAG_UPDATE_CURRENT puts in the latest key id.
        val pendingIntent = PendingIntent.getBroadcast(context, widgetId * 13 + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        rv.setOnClickPendingIntent(R.id.widgetKeyOpen, pendingIntent)
    }
}
