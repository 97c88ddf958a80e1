/*
 * Drives a home-screen widget that shows up to two keys, each with an open button, or a message
 * panel when no keys can be shown. The stored widget ids are redrawn through updateAppWidget. It
 * themes the views, then either fills the key slots through setKeys and setupContent or fills the
 * message panel through setupEmptyScreen. Both paths use setupVisibility to switch between slots
 * and panel. Each open button sends a "WIDGET_ACTION_KEY_OPEN" broadcast back to this provider,
 * and onReceive passes the key id to WidgetActivity.openBleLock. onDeleted clears each removed
 * widget's data.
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
import by.pribevia.cctv.vms.models.WidgetKey
import by.pribevia.cctv.vms.getColorCompat

import com.sysanex.flutter_ble_nfc.hasRequiredPermissions

class WidgetKey2 : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The widgets redrawn come from the stored list returned by getWidgetKey2Ids, not from
        // appWidgetIds, which only goes on to super.
        val ids = getWidgetKey2Ids(context).toIntArray()
        for (appWidgetId in ids) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /** Called after [PendingIntent] is triggered and used to handle button press */
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // When at least one widget of this kind is installed and the device is unlocked, the
        // widgets are refreshed and the method returns early, so the branches below never see this
        // broadcast.
        if (WidgetActivity.widgetsKey2Installed(context) != 0 && action != null && action == Intent.ACTION_USER_PRESENT) {
            WidgetActivity.updateKey2Widget(context)
            super.onReceive(context, intent)
            return
        }
        // The nullable-String equals ignores case and yields false for a null action, so a missing
        // action falls through to the else branch.
        if (intent.action.equals("WIDGET_ACTION_KEY_OPEN", true)) {
            // A missing extra gives -1, which is passed on unchanged.
            val keyId = intent.getIntExtra("WIDGET_EXTRA_KEY_ID", -1)
            WidgetActivity.openBleLock(context, keyId)
        } else {
            // Every other broadcast, including the system widget broadcasts, records the widget
            // type before super dispatches it to onUpdate, onDeleted and the other callbacks.
            saveCreatingWidgetType(context, "WIDGET_TYPE_KEY_2")
            super.onReceive(context, intent)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Removing the id from the stored list stops onUpdate from redrawing a widget that no
        // longer exists.
        appWidgetIds.forEach { widgetId ->
            context.clearWidgetData(widgetId)
            context.removeIdFromWidgetKey2Ids(widgetId)
        }
    }

    /**
     * If the permission check passes and listKeys is null, no update is pushed and the widget
     * keeps what it last showed.
     */
    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val rv = RemoteViews(context.packageName, R.layout.widget_key_2)
        rv.setBackground(context, isLight = WidgetActivity.loadWidgetTheme(context, appWidgetId))

        if (!context.hasRequiredPermissions()) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, hasNetwork = true, hasLogin = true, hasPermission = false, isThisUser = true)
        } else {
            val thisUserId = getUserId(context)
            val userIdForWidget = context.getUserIdForWidget(appWidgetId)
            // No user is bound to this widget yet, so the stored keys are shown directly without
            // checking them first.
            val createWidgetNow = userIdForWidget == null
            val hasPermissionIntercom = context.getHasPermissionIntercom()
            if (thisUserId != null && (createWidgetNow || thisUserId == userIdForWidget) && hasPermissionIntercom) {
                val listKeys = WidgetActivity.loadWidgetKeyData(context, appWidgetId)
                if (listKeys != null) {
                    Log.d("WIDGET", "loadWidgetKeyData list = $listKeys")
                    if (listKeys.isNotEmpty()) {
                        if (createWidgetNow) {
                            rv.setKeys(context, appWidgetManager, appWidgetId, listKeys)
                        } else {
                            // The key ids become strings for getWidgetKeys, so a key with id 42 is
                            // sent as "42".
                            val listIds = arrayListOf<String>()
                            listKeys.forEach { key ->
                                listIds.add(key.id.toString())
                            }
                            Log.d("WIDGET", "loadWidgetKeyData listIds = $listIds")
                            // The first callback receives the stored keys that still exist, and
                            // the second receives a flag saying whether the failure was caused by
                            // missing permission.
                            WidgetActivity.getWidgetKeys(context, listIds, "WIDGET_PREFS_KEY2_IDS", appWidgetId,
                                { existedList ->
                                    if (existedList.isNotEmpty()) {
                                        Log.d("WIDGET", "loadWidgetKeyData existedList = $existedList")
                                        rv.setKeys(context, appWidgetManager, appWidgetId, ArrayList(existedList))
                                    } else {
                                        setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, hasNetwork = true, hasLogin = true, hasPermission = true, isThisUser = true)
                                    }
                                },
                                { noPermission ->
                                    if (noPermission) {
                                        context.saveHasPermissionIntercom(false)
                                        setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, hasNetwork = true, hasLogin = true, hasPermission = false, isThisUser = true)
                                    } else {
                                        // Pushes the views with only the theme from setBackground
                                        // applied.
                                        appWidgetManager.updateAppWidget(appWidgetId, rv)
                                    }
                                }
                            )
                        }
                    } else {
                        setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, hasNetwork = true, hasLogin = true, hasPermission = true, isThisUser = true)
                    }
                }
            } else {
                setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, hasNetwork = true, hasLogin = thisUserId != null, hasPermission = hasPermissionIntercom, isThisUser = false)
            }
        }
    }

    /**
     * The caller must pass a non-empty list, or listKeys[0] throws. Key 1 fills slot 1 and key 2
     * fills slot 2. With one key, slot 2 is hidden. With three keys, the third is ignored.
     */
    private fun RemoteViews.setKeys(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        listKeys: ArrayList<WidgetKey>
    ) {
        val key1 = listKeys[0]
        Log.d("WIDGET", "key1.title = ${key1.title}")
        this.setTextViewText(R.id.widgetKey21Title, key1.title)
        this.setupContent(context, appWidgetId, key1, isFirstKey = true)
        if (listKeys.size > 1) {
            val key2 = listKeys[1]
            Log.d("WIDGET", "key2.title = ${key2.title}")
            this.setTextViewText(R.id.widgetKey22Title, key2.title)
            this.setupContent(context, appWidgetId, key2, isFirstKey = false)
        } else {
            this.setupVisibility(isFirstKey = false)
        }
        appWidgetManager.updateAppWidget(appWidgetId, this)
    }

    private fun RemoteViews.setBackground(context: Context, isLight: Boolean) {
        // isLight picks the light or dark variant for every element, including both title rows and
        // both open buttons.
        this.setInt(R.id.widgetKey2, "setBackgroundResource", if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark)

        this.setTextColor(R.id.widgetKey2Name, context.getColorCompat(if (isLight) R.color.text_black else R.color.text_white))

        this.setInt(R.id.widgetKey2Divider, "setBackgroundResource", if (isLight) R.color.separator_gray_light else R.color.separator_gray_dark)

        this.setTextColor(R.id.widgetKey21Title, context.getColorCompat(if (isLight) R.color.text_black else R.color.text_white))
        this.setTextColor(R.id.widgetKey22Title, context.getColorCompat(if (isLight) R.color.text_black else R.color.text_white))

        this.setInt(R.id.widgetKey21Open, "setBackgroundResource", if (isLight) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark)
        this.setInt(R.id.widgetKey22Open, "setBackgroundResource", if (isLight) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark)
    }

    /**
     * Makes the slot and its open button visible, then binds the whole-widget tap and this slot's
     * open button.
     */
    private fun RemoteViews.setupContent(context: Context, appWidgetId: Int, key: WidgetKey, isFirstKey: Boolean) {
        this.setupVisibility(showContent = true, showKeyOpen = true, isFirstKey)
        this.setShowKeysListIntent(context, appWidgetId, key)
        this.setOpenKeyIntent(context, appWidgetId, key, isFirstKey)
    }

    /**
     * The text is chosen in priority order: network, then login, then permission, then user. For
     * example, hasLogin false and hasPermission false give the login text. With all four true, it
     * gives the key-deleted text.
     */
    fun setupEmptyScreen(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        hasNetwork: Boolean,
        hasLogin: Boolean,
        hasPermission: Boolean,
        isThisUser: Boolean
    ) {
        // Each translation falls back to the bundled string resource when getTranslation returns
        // null.
        val noInternetText = context.getTranslation("ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val noLoginText = context.getTranslation("ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val noPermissionText = context.getTranslation("NO_PERMISSION") ?: context.getString(R.string.widget_no_permission_key)
        val notThisUserText = context.getTranslation("NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val keyDeletedText = context.getTranslation("LOCK_WAS_DELETED") ?: context.getString(R.string.key_deleted)
        rv.setTextViewText(
            R.id.widgetKey2EmptyText,
            if (hasNetwork) {
                if (hasLogin) {
                    if (hasPermission) {
                        if (isThisUser) keyDeletedText else notThisUserText
                    } else {
                        noPermissionText
                    }
                } else {
                    noLoginText
                }
            } else {
                noInternetText
            }
        )
        // Every caller in this class passes hasNetwork = true, so the no_intercom image is the one
        // shown here.
        rv.setImageViewResource(R.id.widgetKey2EmptyImage, if (hasNetwork) R.drawable.no_intercom else R.drawable.no_internet)
        // Passing null hides both slots and the spacer and shows the message panel.
        rv.setupVisibility(isFirstKey = null)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * isFirstKey selects slot 1 (true), slot 2 (false) or both (null). The open button is changed
     * only when showContent is true.
     */
    private fun RemoteViews.setupVisibility(
        showContent: Boolean = false,
        showKeyOpen: Boolean = false,
        isFirstKey: Boolean?
    ) {
        if (isFirstKey == true || isFirstKey == null) {
            this.setViewVisibility(R.id.widgetKey21, if (showContent) View.VISIBLE else View.GONE)
        }
        if (isFirstKey == false || isFirstKey == null) {
            this.setViewVisibility(R.id.widgetKey22, if (showContent) View.VISIBLE else View.GONE)
        }
        if (showContent) {
            this.setViewVisibility(
                if (isFirstKey == true) R.id.widgetKey21Open else R.id.widgetKey22Open,
                if (showKeyOpen) View.VISIBLE else View.GONE
            )
        }
        // The spacer and message panel are switched only for slot 1 or null. So with one key, the
        // slot-2 call hides only widgetKey22 and keeps what setupContent set for slot 1.
        if (isFirstKey == true || isFirstKey == null) {
            this.setViewVisibility(R.id.widgetKeySpace, if (showContent) View.VISIBLE else View.GONE)
            this.setViewVisibility(R.id.widgetKey2Empty, if (showContent) View.GONE else View.VISIBLE)
        }
    }

    /** Created for tap on widget. */
    private fun RemoteViews.setShowKeysListIntent(context: Context, widgetId: Int, widgetKey: WidgetKey) {
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP lets an existing MainActivity receive the intent instead of
        // stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("WIDGET_EXTRA_INTERCOM_KEY_ID", widgetKey.intercom_id)
        // Multiplying by 13 leaves the next two codes free for the open buttons. Widget 5 uses 65
        // here and 66 and 67 for the buttons, and the next widget starts at 78.
        val requestCode = widgetId * 13
        // setupContent calls this once per key with the same request code, and FLAG_UPDATE_CURRENT
        // replaces the extras. So with two keys, the tap carries the second key's intercom_id.
        val pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        this.setOnClickPendingIntent(R.id.widgetKey2, pendingIntent)
    }

    /** Created for the open-key action on [WidgetKey2]. */
    private fun RemoteViews.setOpenKeyIntent(context: Context, widgetId: Int, widgetKey: WidgetKey, isFirstKey: Boolean) {
        val intent = Intent(context, WidgetKey2::class.java)
        intent.action = "WIDGET_ACTION_KEY_OPEN"
        intent.putExtra("WIDGET_EXTRA_KEY_ID", widgetKey.id)
        val add = if (isFirstKey) 1 else 2
        // Separate request codes keep the two buttons' PendingIntents apart. Intents that differ
        // only in extras would otherwise match, and the second key id would overwrite the first.
        val requestCode = widgetId * 13 + add
        val pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        if (isFirstKey) {
            this.setOnClickPendingIntent(R.id.widgetKey21Open, pendingIntent)
        } else {
            this.setOnClickPendingIntent(R.id.widgetKey22Open, pendingIntent)
        }
    }
}
