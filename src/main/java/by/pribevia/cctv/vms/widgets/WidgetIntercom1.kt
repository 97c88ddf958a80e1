/*
 * Drives a home-screen widget for one intercom: every refresh builds a RemoteViews that shows
 * either the intercom's title, address and unlock button or an error screen, then pushes it to
 * AppWidgetManager. onUpdate refreshes the ids kept in the app's own stored list. updateAppWidget
 * checks network, login, widget owner, permission and block state, loads the intercom saved for
 * the widget and, when the widget is bound to a user, re-fetches that intercom through callbacks.
 * Unlock taps come back to onReceive as a broadcast to this class, and onDeleted drops the
 * per-widget data and stored id.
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

class WidgetIntercom1 : AppWidgetProvider() {
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // Refreshes the ids from getWidgetIntercom1Ids, not the appWidgetIds argument, so a widget
        // missing from that stored list is not redrawn here; the argument is only handed to super.
        val widgetIds = getWidgetIntercom1Ids(context)
        val idsArray = widgetIds.toIntArray()
        idsArray.forEach { appWidgetId ->
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Once the device is unlocked and widgetsIntercom1Installed returns nonzero, every widget
        // is refreshed and the method returns early, so neither the unlock branch nor
        // saveCreatingWidgetType runs for this broadcast.
        if (WidgetActivity.widgetsIntercom1Installed(context) != 0 && intent.action != null && intent.action == Intent.ACTION_USER_PRESENT) {
            WidgetActivity.updateIntercom1Widget(context)
            super.onReceive(context, intent)
            return
        }
        // The comparison ignores case, and a null action gives false, so intents without an action
        // fall into the else branch.
        if (intent.action.equals("WIDGET_ACTION_INTERCOM_UNLOCK", true)) {
            // The door opens only when isFromOwnWidget accepts the intent and the id extra is
            // present; otherwise the broadcast is dropped, and super is not called on this path.
            if (intent.isFromOwnWidget(context)) intent.getStringExtra("WIDGET_EXTRA_INTERCOM_ID")?.let { intercomId ->
                WidgetActivity.openDoor(context, intercomId)
            }
        } else {
            // Every other broadcast, including the system's update and delete broadcasts, records
            // the widget type before super dispatches it to onUpdate or onDeleted.
            saveCreatingWidgetType(context, "WIDGET_TYPE_INTERCOM_1")
            super.onReceive(context, intent)
        }
    }

    /**
     * super is not called; each removed id loses its saved data and is taken out of the stored id
     * list used by onUpdate.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { appWidgetId ->
            clearWidgetData(context, appWidgetId)
            removeIdFromWidgetIntercom1Ids(context, appWidgetId)
        }
    }

    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Construct the RemoteViews object
        val rv = RemoteViews(context.packageName, R.layout.widget_intercom_1).apply {
            // The theme is applied before any branch, so both the content view and every error
            // screen share the same background and text colors.
            setBackground(context, this, WidgetActivity.loadWidgetTheme(context, appWidgetId))
        }
        if (!isNetworkAvailable(context)) {
            // Network is offline
            setupEmptyScreen(
                context,
                rv,
                appWidgetManager,
                appWidgetId,
                isNetworkAvailable = false,
                isLoggedIn = false,
                hasPermission = false,
                isThisUser = false,
                isBlocked = false
            )
        } else {
            // Network is fine
            val userId = getUserId(context)
            // A null value means the widget is not bound to a user, and any logged-in user may use
            // it.
            val userIdForWidget = getUserIdForWidget(context, appWidgetId)
            val noUserIdForWidget = userIdForWidget == null
            val hasPermission = getHasPermissionIntercom(context)
            val isBlocked = getIsUserBlocked(context)
            // Example: user 5 on a widget bound to user 7, with permission and not blocked, enters
            // this branch with isThisUser false and gets the not-this-user message; an unbound
            // widget would keep isThisUser true.
            if (userId == null || (!noUserIdForWidget && userId != userIdForWidget) || !hasPermission || isBlocked) {
                // User is not logged in or
                // It's not owner of intercom or
                // Permission has been deleted or
                // User has been blocked
                var isThisUser = false
                if (noUserIdForWidget || userId == userIdForWidget) {
                    isThisUser = true
                }
                setupEmptyScreen(
                    context,
                    rv,
                    appWidgetManager,
                    appWidgetId,
                    isNetworkAvailable = true,
                    isLoggedIn = userId != null,
                    hasPermission = hasPermission,
                    isThisUser = isThisUser,
                    isBlocked = isBlocked
                )
            } else {
                // On null the method returns without calling updateAppWidget, so the widget keeps
                // whatever it showed before.
                val intercoms = WidgetActivity.loadWidgetIntercomData(context, appWidgetId)
                if (intercoms == null) {
                    // No saved data for this widget
                    return
                }
                // All flags are passed as true so setupEmptyScreen falls through to the
                // deleted-intercom message.
                if (intercoms.isEmpty()) {
                    // It was deleted
                    setupEmptyScreen(
                        context,
                        rv,
                        appWidgetManager,
                        appWidgetId,
                        isNetworkAvailable = true,
                        isLoggedIn = true,
                        hasPermission = true,
                        isThisUser = true,
                        isBlocked = false
                    )
                } else {
                    // An unbound widget shows the first saved intercom straight away, with no
                    // server check; only element 0 is ever used.
                    if (noUserIdForWidget) {
                        setIntercom(context, rv, appWidgetManager, appWidgetId, intercoms[0])
                    } else {
                        // Check existing intercom
                        val intercomIDs = arrayListOf(intercoms[0].id)
                        // The result arrives in callbacks that reuse the same rv; success with an
                        // empty list shows the deleted message, while a failed request shows the
                        // no-internet screen.
                        WidgetActivity.getWidgetIntercoms(
                            context,
                            intercomIDs,
                            { receivedIntercoms ->
                                if (receivedIntercoms.isEmpty()) {
                                    // Intercom is no longer available
                                    setupEmptyScreen(
                                        context,
                                        rv,
                                        appWidgetManager,
                                        appWidgetId,
                                        isNetworkAvailable = true,
                                        isLoggedIn = true,
                                        hasPermission = true,
                                        isThisUser = true,
                                        isBlocked = false
                                    )
                                } else {
                                    setIntercom(
                                        context,
                                        rv,
                                        appWidgetManager,
                                        appWidgetId,
                                        receivedIntercoms[0]
                                    )
                                }
                            },
                            {
                                // Request failed
                                setupEmptyScreen(
                                    context,
                                    rv,
                                    appWidgetManager,
                                    appWidgetId,
                                    isNetworkAvailable = false,
                                    isLoggedIn = false,
                                    hasPermission = false,
                                    isThisUser = false,
                                    isBlocked = false
                                )
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Fills in the text and tap actions, then pushes the finished view; it is the only place that
     * shows intercom content.
     */
    private fun setIntercom(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        widgetIntercom: WidgetIntercom
    ) {
        rv.apply {
            setTextViewText(R.id.widgetIntercom1Title, widgetIntercom.title)
            setTextViewText(R.id.widgetIntercom1Address, widgetIntercom.address)
        }
        setupContent(context, rv, appWidgetId, widgetIntercom)
        // Update the widget
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * isLight picks the light or dark background, the colors for the name, title and address, and
     * the unlock button drawable.
     */
    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean) {
        rv.run {
            setInt(
                R.id.widgetIntercom1, "setBackgroundResource",
                if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark
            )
            // Text color
            setTextColor(
                R.id.widgetIntercom1Name, context.getColorCompat(
                    if (isLight) R.color.text_black else R.color.text_white
                )
            )
            setTextColor(
                R.id.widgetIntercom1Title, context.getColorCompat(
                    if (isLight) R.color.text_black else R.color.text_white
                )
            )
            setTextColor(
                R.id.widgetIntercom1Address, context.getColorCompat(
                    if (isLight) R.color.text_gray_light else R.color.text_gray_dark
                )
            )
            // Intercom open button
            setInt(
                R.id.widgetIntercomOpen, "setBackgroundResource",
                if (isLight) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark
            )
        }
    }

    private fun setupContent(
        context: Context,
        rv: RemoteViews,
        appWidgetId: Int,
        widgetIntercom: WidgetIntercom
    ) {
        // Comparing with true turns a null flag into false.
        val isOnline = widgetIntercom.is_online == true
        val isOpenDoorApp = widgetIntercom.is_open_door_app == true

        // Example: is_online true but is_open_door_app null hides the unlock button while title
        // and address stay visible.
        setupVisibility(rv, true, isOnline && isOpenDoorApp)

        setShowIntercomsListIntent(context, rv, appWidgetId)

        setOpenIntercomIntent(context, rv, appWidgetId, widgetIntercom)
    }

    /**
     * isNetworkAvailable <br>
     * isLoggedIn <br>
     * hasPermission <br>
     * isThisUser (AnyUser or this) <br>
     * isBlocked
     */
    internal fun setupEmptyScreen(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        isNetworkAvailable: Boolean,
        isLoggedIn: Boolean,
        hasPermission: Boolean,
        isThisUser: Boolean,
        isBlocked: Boolean
    ) {
        // Each message uses getTranslation when it returns a value and falls back to the bundled
        // string resource when it returns null.
        val noInternet =
            getTranslation(context, "ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val noLogin =
            getTranslation(context, "ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val noPermission = getTranslation(context, "NO_PERMISSION")
            ?: context.getString(R.string.widget_no_permission_intercom)
        val notThisUser =
            getTranslation(context, "NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val intercomBlocked = getTranslation(context, "INTERCOM_BLOCKED")
            ?: context.getString(R.string.widget_intercom_blocked)
        val intercomDeleted =
            getTranslation(context, "INTERCOM_WAS_DELETED") ?: context.getString(R.string.intercom_deleted)

        val messageId = R.id.widgetIntercom1EmptyText
        // Checks run in priority order, so a blocked user only sees the blocked message when the
        // network, login, permission and owner checks have all passed; if none fail, the deleted
        // message is shown.
        val message = if (!isNetworkAvailable) noInternet else {
            if (!isLoggedIn) noLogin else {
                if (!hasPermission) noPermission else {
                    if (!isThisUser) notThisUser else {
                        if (isBlocked) intercomBlocked else intercomDeleted
                    }
                }
            }
        }
        val imageId = R.id.widgetIntercom1EmptyImage
        // The no-internet image also appears after a failed intercom request, because that path
        // passes isNetworkAvailable as false.
        val image = if (!isNetworkAvailable) R.drawable.no_internet else R.drawable.no_intercom

        rv.setTextViewText(messageId, message)
        rv.setImageViewResource(imageId, image)

        // Hides title, address and unlock button and shows the empty container.
        setupVisibility(rv, false,  false)

        // Even on an error screen, tapping the widget still opens the app's intercom list.
        setShowIntercomsListIntent(context, rv, appWidgetId)

        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * showContent switches the text views and the empty container in opposite directions, while
     * the unlock button follows its own flag.
     */
    private fun setupVisibility(rv: RemoteViews, showContent: Boolean, showIntercomOpen: Boolean) {
        rv.setViewVisibility(R.id.widgetIntercom1Title, if (showContent) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetIntercom1Address, if (showContent) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetIntercomOpen, if (showIntercomOpen) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetIntercom1Empty, if (showContent) View.GONE else View.VISIBLE)
    }

    private fun setShowIntercomsListIntent(context: Context, rv: RemoteViews, widgetId: Int) {
        val showIntercomsIntent = Intent(context, MainActivity::class.java).apply {
            // An existing MainActivity is reused and receives the intent instead of a new instance
            // being stacked, and activities above it are cleared.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("WIDGET_EXTRA_SHOW_INTERCOMS_LIST", true)
        }
        // The request code widgetId * 13 keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier one; widget 4 gets code 52.
        val showIntercomsPendingIntent = PendingIntent.getActivity(
            context, widgetId * 13, showIntercomsIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        )
        rv.setOnClickPendingIntent(R.id.widgetIntercom1, showIntercomsPendingIntent)
    }

    private fun setOpenIntercomIntent(
        context: Context,
        rv: RemoteViews,
        widgetId: Int,
        intercom: WidgetIntercom
    ) {
        // The explicit broadcast targets this class, so onReceive gets it with the intercom id as
        // a string and the value from widgetSenderToken.
        val openIntercomIntent = Intent(context, WidgetIntercom1::class.java).apply {
            action = "WIDGET_ACTION_INTERCOM_UNLOCK"
            putExtra("WIDGET_EXTRA_INTERCOM_ID", intercom.id.toString())
            putExtra(WIDGET_EXTRA_SENDER_TOKEN, widgetSenderToken(context))
        }
        // widgetId * 13 + 1 never equals any widget's list code, which is a multiple of 13, so
        // both PendingIntents coexist; widget 4 gets 53.
        val openIntercomPendingIntent = PendingIntent.getBroadcast(
            context, widgetId * 13 + 1, openIntercomIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT
        )
        rv.setOnClickPendingIntent(R.id.widgetIntercomOpen, openIntercomPendingIntent)
    }
}
