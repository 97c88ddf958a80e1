/*
 * Renders a home-screen widget that shows up to two intercoms with unlock buttons, or a single
 * empty-state message with an image. onUpdate refreshes each stored widget id through
 * updateAppWidget, which applies the theme and then checks network, login, user match, permission
 * and blocking. It then loads the intercoms saved for the widget and, if the widget is bound to a
 * user, asks getWidgetIntercoms which of them still exist. Either setIntercoms or setupEmptyScreen
 * finishes the RemoteViews and pushes them to the AppWidgetManager. Tapping an unlock button sends
 * a broadcast back to this provider, and onReceive turns it into WidgetActivity.openDoor.
 */
package by.pribevia.cctv.vms.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import by.pribevia.cctv.vms.MainActivity
import by.pribevia.cctv.vms.R
import by.pribevia.cctv.vms.getColorCompat
import by.pribevia.cctv.vms.isNetworkAvailable
import by.pribevia.cctv.vms.models.WidgetIntercom

/**
 * Implementation of App Widget functionality.
 */
class WidgetIntercom2 : AppWidgetProvider() {
    /**
     * The appWidgetIds passed in are not used for refreshing; the id list kept by
     * getWidgetIntercom2Ids decides which widgets are redrawn, and super runs only after all of
     * them are updated.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // There may be multiple widgets active, so update all of them
        val intercom2WidgetIds = getWidgetIntercom2Ids(context)
        for (id in intercom2WidgetIds) {
            updateAppWidget(context, appWidgetManager, id)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // ACTION_USER_PRESENT triggers a refresh only while widgetsIntercom2Installed is nonzero.
        // With zero installed, that action drops through to the last branch like any other action.
        if (WidgetActivity.widgetsIntercom2Installed(context) != 0 && intent.action != null && intent.action == Intent.ACTION_USER_PRESENT) {
            WidgetActivity.updateIntercom2Widget(context)
            super.onReceive(context, intent)
        } else if (intent.action.equals("WIDGET_ACTION_INTERCOM_UNLOCK", true)) {
            // Unlock broadcasts are built in setOpenIntercomIntent with a sender token extra, and
            // the door opens only when isFromOwnWidget accepts the intent. A missing intercom id
            // extra makes this branch do nothing.
            if (intent.isFromOwnWidget(context)) intent.getStringExtra("WIDGET_EXTRA_INTERCOM_ID")?.let {
                WidgetActivity.openDoor(context, it)
            }
        } else {
            // The widget type is saved before super dispatches the intent to onUpdate, onDeleted
            // and the other callbacks.
            saveCreatingWidgetType(context, "WIDGET_TYPE_INTERCOM_2")
            super.onReceive(context, intent)
        }
    }

    /**
     * Dropping the id from the stored list keeps later onUpdate calls from redrawing a widget that
     * no longer exists.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            clearWidgetData(context, id)
            removeIdFromWidgetIntercom2Ids(context, id)
        }
    }

    /**
     * The background is set first so every later branch, including the empty screens, reuses the
     * themed RemoteViews. Each branch ends in exactly one push to the manager, except when
     * loadWidgetIntercomData returns null.
     */
    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Construct the RemoteViews object
        val rv = RemoteViews(context.packageName, R.layout.widget_intercom_2)
        setBackground(context, rv, WidgetActivity.loadWidgetTheme(context, appWidgetId))
        // Update widget if user doesn't have network available
        if (!isNetworkAvailable(context)) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, false, false, false, false, false)
        }
        // Update widget if user id is null, widget belongs to another user, user doesn't have permission 'Intercom' or is blocked
        else {
            val userId = getUserId(context)
            val widgetUserId = getUserIdForWidget(context, appWidgetId)
            // A widget with no stored user id counts as belonging to the current user.
            val isThisUser = widgetUserId == null || userId == widgetUserId
            val hasPermission = getHasPermissionIntercom(context)
            val isBlocked = getIsUserBlocked(context)
            // The flags go to setupEmptyScreen, which picks the first failing check. For example,
            // a logged-in user without permission viewing another user's widget sees the
            // no-permission text, because permission is checked before user match.
            if (userId == null || !isThisUser || !hasPermission || isBlocked) {
                setupEmptyScreen(
                    context,
                    rv,
                    appWidgetManager,
                    appWidgetId,
                    true,
                    userId != null,
                    hasPermission,
                    isThisUser,
                    isBlocked
                )
            }
            // Show intercoms stored for this widget
            else {
                // If the stored data is null, no branch runs and the widget keeps whatever it last
                // showed.
                WidgetActivity.loadWidgetIntercomData(context, appWidgetId)?.let { widgetIntercomsList ->
                    when {
                        widgetIntercomsList.isEmpty() -> {
                            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, true, true, false)
                        }
                        // A widget with no bound user shows its stored list without asking which
                        // intercoms still exist.
                        widgetUserId == null -> {
                            setIntercoms(context, rv, appWidgetManager, appWidgetId, widgetIntercomsList)
                        }
                        else -> {
                            // Only ids are sent. Whatever comes back replaces the stored entries
                            // for display, and an empty result or an error both show the
                            // intercom-deleted message.
                            WidgetActivity.getWidgetIntercoms(
                                context = context,
                                ids = ArrayList(widgetIntercomsList.map { it.id }),
                                onSuccess = { existedList ->
                                    if (existedList.isNotEmpty()) {
                                        setIntercoms(context, rv, appWidgetManager, appWidgetId, existedList)
                                    } else {
                                        setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, true, true, false)
                                    }
                                },
                                onErrorHandler = {
                                    setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, true, true, false)
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows at most the first two entries, and any further entries are ignored. The list must not
     * be empty, which every caller checks before calling.
     */
    private fun setIntercoms(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        intercomsList: ArrayList<WidgetIntercom>
    ) {
        intercomsList[0].let { intercom ->
            rv.setTextViewText(R.id.widgetIntercom21Title, intercom.title)
            rv.setTextViewText(R.id.widgetIntercom21Address, intercom.address)
            setupContent(context, rv, appWidgetId, intercom, true)
        }
        if (intercomsList.size > 1) {
            intercomsList[1].let { intercom ->
                rv.setTextViewText(R.id.widgetIntercom22Title, intercom.title)
                rv.setTextViewText(R.id.widgetIntercom22Address, intercom.address)
                setupContent(context, rv, appWidgetId, intercom, false)
            }
        } else {
            // With one intercom, only the second row is hidden. Because showContent is false, the
            // open button and the empty container are left untouched.
            setupVisibility(rv, false, false, false)
        }
        setShowIntercomsListIntent(context, rv, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * isLight picks between paired light and dark resources for every themed view in both rows,
     * whether or not that row will be visible.
     */
    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean) {
        rv.setInt(
            R.id.widgetIntercom2,
            "setBackgroundResource",
            if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark
        )
        rv.setTextColor(
            R.id.widgetIntercom2Name, getColorCompat(
                context,
                if (isLight) R.color.text_black else R.color.text_white
            )
        )
        rv.setInt(
            R.id.widgetIntercom2Divider,
            "setBackgroundResource",
            if (isLight) R.color.separator_gray_light else R.color.separator_gray_dark
        )
        rv.setTextColor(
            R.id.widgetIntercom21Title, getColorCompat(
                context,
                if (isLight) R.color.text_black else R.color.text_white
            )
        )
        rv.setTextColor(
            R.id.widgetIntercom21Address, getColorCompat(
                context,
                if (isLight) R.color.text_gray_light else R.color.text_gray_dark
            )
        )
        rv.setTextColor(
            R.id.widgetIntercom22Title, getColorCompat(
                context,
                if (isLight) R.color.text_black else R.color.text_white
            )
        )
        rv.setTextColor(
            R.id.widgetIntercom22Address, getColorCompat(
                context,
                if (isLight) R.color.text_gray_light else R.color.text_gray_dark
            )
        )
        rv.setInt(
            R.id.widgetIntercom21Camera,
            "setBackgroundResource",
            if (isLight) R.drawable.round_intercom_camera_light_10dp else R.drawable.round_intercom_camera_dark_10dp
        )
        rv.setImageViewResource(
            R.id.widgetIntercom21CameraImage,
            if (isLight) R.drawable.camera_status_light else R.drawable.camera_status_dark
        )
        rv.setImageViewResource(
            R.id.widgetIntercom22CameraImage,
            if (isLight) R.drawable.camera_status_light else R.drawable.camera_status_dark
        )
        rv.setInt(
            R.id.widgetIntercom22Camera,
            "setBackgroundResource",
            if (isLight) R.drawable.round_intercom_camera_light_10dp else R.drawable.round_intercom_camera_dark_10dp
        )
        rv.setInt(
            R.id.widgetIntercom21Open,
            "setBackgroundResource",
            if (isLight) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark
        )
        rv.setInt(
            R.id.widgetIntercom22Open,
            "setBackgroundResource",
            if (isLight) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark
        )
    }

    /**
     * The unlock button appears only when is_online and is_open_door_app are both true; a null
     * value counts as false.
     */
    private fun setupContent(
        context: Context,
        rv: RemoteViews,
        appWidgetId: Int,
        intercom: WidgetIntercom,
        isFirstIntercom: Boolean
    ) {
        setupVisibility(rv, true, intercom.is_online == true && intercom.is_open_door_app == true, isFirstIntercom)
        setOpenIntercomIntent(context, rv, appWidgetId, intercom, isFirstIntercom)
    }

    /**
     * Server translations take priority over the bundled strings. Messages are chosen in a fixed
     * order: network, then login, permission, user match, and blocking. If all checks pass, the
     * intercom-deleted text is shown, which is the case used for an empty or missing list.
     */
    internal fun setupEmptyScreen(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        hasNetwork: Boolean,
        hasLogin: Boolean,
        hasPermission: Boolean,
        isThisUser: Boolean,
        isBlocked: Boolean
    ) {
        val noNetText = getTranslation(context, "ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val noLoginText = getTranslation(context, "ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val noPermissionText = getTranslation(context, "NO_PERMISSION") ?: context.getString(R.string.widget_no_permission_intercom)
        val notThisUserText = getTranslation(context, "NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val isBlockedText = getTranslation(context, "INTERCOM_BLOCKED") ?: context.getString(R.string.widget_intercom_blocked)
        val noIntercomsText = getTranslation(context, "INTERCOM_WAS_DELETED") ?: context.getString(R.string.intercom_deleted)
        rv.setTextViewText(
            R.id.widgetIntercom2EmptyText, if (hasNetwork) {
                if (!hasLogin) {
                    noLoginText
                } else if (!hasPermission) {
                    noPermissionText
                } else if (!isThisUser) {
                    notThisUserText
                } else if (isBlocked) {
                    isBlockedText
                } else {
                    noIntercomsText
                }
            } else {
                // Without network, the other flags are ignored.
                noNetText
            }
        )
        rv.setImageViewResource(
            R.id.widgetIntercom2EmptyImage,
            if (!hasNetwork) R.drawable.no_internet else R.drawable.no_intercom
        )
        // null applies the change to both rows, hides them, and shows the empty container.
        setupVisibility(rv, false, false, null)
        setShowIntercomsListIntent(context, rv, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * isFirstIntercom selects which views change. true touches row one, the spacer and the empty
     * container; false touches only row two; null touches all of them. The open button is toggled
     * only when content is shown, for the row that was chosen.
     */
    private fun setupVisibility(rv: RemoteViews, showContent: Boolean, showIntercomOpen: Boolean, isFirstIntercom: Boolean?) {
        if (isFirstIntercom == true || isFirstIntercom == null) {
            rv.setViewVisibility(R.id.widgetIntercom21, if (showContent) View.VISIBLE else View.GONE)
        }
        if (isFirstIntercom == false || isFirstIntercom == null) {
            rv.setViewVisibility(R.id.widgetIntercom22, if (showContent) View.VISIBLE else View.GONE)
        }
        if (showContent) {
            rv.setViewVisibility(
                if (isFirstIntercom == true) R.id.widgetIntercom21Open else R.id.widgetIntercom22Open,
                if (showIntercomOpen) View.VISIBLE else View.GONE
            )
        }
        // Only first-row or null calls toggle the spacer and the empty state, so filling the
        // second row never hides or reveals the empty message.
        if (isFirstIntercom == true || isFirstIntercom == null) {
            rv.setViewVisibility(R.id.widgetIntercomSpace, if (showContent) View.VISIBLE else View.GONE)
            rv.setViewVisibility(R.id.widgetIntercom2Empty, if (!showContent) View.VISIBLE else View.GONE)
        }
    }

    /**
     * The whole widget opens MainActivity with the show-list extra. CLEAR_TOP together with
     * SINGLE_TOP reuses an existing instance that is already on top.
     */
    private fun setShowIntercomsListIntent(context: Context, rv: RemoteViews, widgetId: Int) {
        val intent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("WIDGET_EXTRA_SHOW_INTERCOMS_LIST", true)
        }
        // The request code is widgetId * 13, which keeps a separate PendingIntent per widget. For
        // example, widget 5 uses 65.
        val pendingIntent = PendingIntent.getActivity(
            context,
            widgetId * 13,
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        rv.setOnClickPendingIntent(R.id.widgetIntercom2, pendingIntent)
    }

    /**
     * An explicit broadcast to this provider carries the intercom id as a string plus the sender
     * token that onReceive checks.
     */
    private fun setOpenIntercomIntent(context: Context, rv: RemoteViews, widgetId: Int, intercom: WidgetIntercom, isFirstIntercom: Boolean) {
        val intent = Intent(context, WidgetIntercom2::class.java).apply {
            action = "WIDGET_ACTION_INTERCOM_UNLOCK"
            putExtra("WIDGET_EXTRA_INTERCOM_ID", intercom.id.toString())
            putExtra(WIDGET_EXTRA_SENDER_TOKEN, widgetSenderToken(context))
        }
        // Offsets of 1 and 2 give the two buttons different request codes. For widget 5 these are
        // 66 and 67, so one button's intent does not replace the other's, and the step of 13 keeps
        // them from clashing with neighbouring widgets.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            widgetId * 13 + (if (isFirstIntercom) 1 else 2),
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
        )
        rv.setOnClickPendingIntent(if (isFirstIntercom) R.id.widgetIntercom21Open else R.id.widgetIntercom22Open, pendingIntent)
    }
}
