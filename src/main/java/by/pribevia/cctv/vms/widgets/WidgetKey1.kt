/*
 * Drives an Android home-screen widget that shows a single saved key, with a title and an open
 * button, or else an image and a message explaining why no key can be shown. onUpdate redraws each
 * widget id stored by getWidgetKey1Ids, and onReceive handles the screen-unlock refresh and the
 * open-key broadcast. onDeleted clears each removed widget's stored data. updateAppWidget themes
 * one RemoteViews first, then picks the key or empty screen from four inputs: permissions, the
 * signed-in user against the user saved for the widget, the intercom permission flag and the saved
 * key list. When that list is null, nothing is pushed.
 */
package by.pribevia.cctv.vms.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import by.pribevia.cctv.vms.MainActivity
import by.pribevia.cctv.vms.R
import by.pribevia.cctv.vms.getColorCompat
import by.pribevia.cctv.vms.models.WidgetKey
import com.sysanex.flutter_ble_nfc.hasRequiredPermissions

/**
 * Implementation of App Widget functionality.
 */

class WidgetKey1 : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Redraws the ids kept in the widget's own stored list, not the appWidgetIds passed in.
        getWidgetKey1Ids(context).forEach { updateAppWidget(context, appWidgetManager, it) }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The refresh only runs when at least one such widget is installed, and the early return
        // keeps an unlock broadcast out of the when block below.
        if (WidgetActivity.widgetsKey1Installed(context) != 0
            && intent.action != null
            && intent.action == Intent.ACTION_USER_PRESENT) {
            WidgetActivity.updateKey1Widget(context)
            super.onReceive(context, intent)
            return
        }
        when {
            // equals with ignoreCase tolerates a null action, which is simply false here, so a
            // null action falls through to the else branch.
            intent.action.equals("WIDGET_ACTION_KEY_OPEN", true) -> {
                // A missing extra yields -1, which is passed to openBleLock unchanged.
                val keyId = intent.getIntExtra("WIDGET_EXTRA_KEY_ID", -1)
                WidgetActivity.openBleLock(context, keyId)
            }
            else -> {
                // Every other broadcast records the widget type before super dispatches it to
                // callbacks such as onUpdate or onDeleted.
                saveCreatingWidgetType(context, "WIDGET_TYPE_KEY_1")
                super.onReceive(context, intent)
            }
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            clearWidgetData(context, it)
            removeIdFromWidgetKey1Ids(context, it)
        }
    }

    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val rv = RemoteViews(context.packageName, R.layout.widget_key_1)
        val theme = WidgetActivity.loadWidgetTheme(context, appWidgetId)
        setBackground(context, rv, theme)
        // Arguments true, true, false, true select the "no permission" text in setupEmptyScreen.
        if (!context.hasRequiredPermissions()) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, false, true)
        } else {
            val currentUserId = getUserId(context)
            val keyUserId = getUserIdForWidget(context, appWidgetId)
            val keyUserIsEmpty = keyUserId == null
            val hasPermission = getHasPermissionIntercom(context)
            // With no signed-in user, hasLogin is false and the login message wins. With a
            // different user and hasPermission true, the "not this user" message shows; with
            // hasPermission false, the "no permission" message shows instead.
            if (currentUserId == null || (!keyUserIsEmpty && currentUserId != keyUserId)) {
                setupEmptyScreen(context, rv, appWidgetManager, appWidgetId,
                    true, currentUserId != null, hasPermission, false)
            } else if (hasPermission) {
                // A null result draws nothing and pushes no update.
                val data = WidgetActivity.loadWidgetKeyData(context, appWidgetId)
                if (data != null) {
                    when {
                        // All flags true fall through to the "lock was deleted" message.
                        data.isEmpty() -> setupEmptyScreen(context, rv, appWidgetManager, appWidgetId,
                            true, true, true, true)
                        // A key saved without a user is shown as stored, with no server re-check.
                        keyUserIsEmpty -> setKey(context, rv, appWidgetManager, appWidgetId, data[0])
                        else -> {
                            // Key was saved for a specific user: re-check that it still exists
                            val params = arrayListOf(data[0].id.toString())
                            // Only the first saved key's id is sent. The first callback gets the
                            // matching keys, the second a boolean.
                            WidgetActivity.getWidgetKeys(context, params, "WIDGET_PREFS_KEY1_IDS", appWidgetId,
                                { list ->
                                    if (list.isNotEmpty()) {
                                        setKey(context, rv, appWidgetManager, appWidgetId, list[0])
                                    } else {
                                        setupEmptyScreen(context, rv, appWidgetManager, appWidgetId,
                                            true, true, true, true)
                                    }
                                },
                                {
                                    // True means the permission was lost: the flag is persisted as
                                    // false so later updates take the no-permission branch at
                                    // once. Otherwise only the themed views are pushed, with
                                    // layout visibility untouched.
                                    if (it) {
                                        saveHasPermissionIntercom(context, false)
                                        setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, false, true)
                                    } else {
                                        appWidgetManager.updateAppWidget(appWidgetId, rv)
                                    }
                                })
                        }
                    }
                }
            } else {
                // hasPermission is always false here, so this shows the "no permission" text.
                setupEmptyScreen(context, rv, appWidgetManager, appWidgetId,
                    true, true, hasPermission, false)
            }
        }
    }

    private fun setKey(context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int,
                       key: WidgetKey) {
        rv.setTextViewText(R.id.widgetKey1Title, key.title)
        setupContent(context, rv, appWidgetId, key)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * theme true selects the light drawables with black text; false selects dark drawables with
     * white text.
     */
    private fun setBackground(context: Context, rv: RemoteViews, theme: Boolean) {
        rv.setInt(R.id.widgetKey1, "setBackgroundResource",
            if (theme) R.drawable.bg_widget_light else R.drawable.bg_widget_dark)
        rv.setTextColor(R.id.widgetKey1Name,
            context.getColorCompat(if (theme) R.color.text_black else R.color.text_white))
        rv.setTextColor(R.id.widgetKey1Title,
            context.getColorCompat(if (theme) R.color.text_black else R.color.text_white))
        rv.setInt(R.id.widgetKeyOpen, "setBackgroundResource",
            if (theme) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark)
    }

    private fun setupContent(context: Context, rv: RemoteViews, appWidgetId: Int, key: WidgetKey) {
        setupVisibility(rv, true, true)
        setShowKeysListIntent(context, rv, appWidgetId, key)
        setOpenKeyIntent(context, rv, appWidgetId, key)
    }

    private fun setupEmptyScreen(context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int,
                                 hasNetwork: Boolean, hasLogin: Boolean, hasPermission: Boolean, isThisUser: Boolean) {
        // Each text prefers the stored translation and falls back to the bundled string resource
        // when the lookup returns null.
        val noNetwork = getTranslation(context, "ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val noLogin = getTranslation(context, "ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val noPermission = getTranslation(context, "NO_PERMISSION") ?: context.getString(R.string.widget_no_permission_key)
        val notThisUser = getTranslation(context, "NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val lockWasDeleted = getTranslation(context, "LOCK_WAS_DELETED") ?: context.getString(R.string.key_deleted)
        // Priority is no network, then no login, no permission, not this user, and finally lock
        // deleted. Every call in this class passes hasNetwork true.
        rv.setTextViewText(
            R.id.widgetKey1EmptyText,
            if (hasNetwork) (if (!hasLogin) noLogin else if (!hasPermission) noPermission else if (!isThisUser) notThisUser else lockWasDeleted)
            else noNetwork
        )
        rv.setImageViewResource(
            R.id.widgetKey1EmptyImage,
            if (hasNetwork) R.drawable.no_intercom else R.drawable.no_internet
        )
        setupVisibility(rv, false, false)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * The title and the empty block are mutually exclusive, and the open button needs both flags.
     */
    private fun setupVisibility(rv: RemoteViews, showContent: Boolean, showKeyOpen: Boolean) {
        rv.setViewVisibility(R.id.widgetKey1Title, if (showContent) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetKeyOpen, if (showContent && showKeyOpen) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetKey1Empty, if (showContent) View.GONE else View.VISIBLE)
    }

    private fun setShowKeysListIntent(context: Context, rv: RemoteViews, appWidgetId: Int, key: WidgetKey) {
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            // If MainActivity is already on top, this combination reuses that instance rather than
            // stacking a new one.
            this.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            this.putExtra("WIDGET_EXTRA_INTERCOM_KEY_ID", key.intercom_id)
        }
        // Multiplying the id gives each widget its own request code, so widget 5 uses 65.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same code.
        val pendingIntent = PendingIntent.getActivity(context, appWidgetId * 13, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        rv.setOnClickPendingIntent(R.id.widgetKey1, pendingIntent)
    }

    private fun setOpenKeyIntent(context: Context, rv: RemoteViews, appWidgetId: Int, key: WidgetKey) {
        val intent = Intent(context, WidgetKey1::class.java).apply {
            this.action = "WIDGET_ACTION_KEY_OPEN"
            this.putExtra("WIDGET_EXTRA_KEY_ID", key.id)
        }
        // Intent equality ignores extras, so the per-widget request code keeps each widget's key
        // id from being overwritten by another widget's.
        val pendingIntent = PendingIntent.getBroadcast(context, appWidgetId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        rv.setOnClickPendingIntent(R.id.widgetKeyOpen, pendingIntent)
    }
}
