/*
 * Runs a home-screen widget that shows one intercom with an unlock button, or a message saying why
 * it cannot. onUpdate and the ACTION_USER_PRESENT broadcast lead to updateAppWidget, which checks
 * the network, the signed-in user, the user bound to the widget and the intercom permission before
 * it reads stored intercom data. For a bound user it then fetches that intercom again through
 * WidgetActivity. Every drawing path ends by pushing the RemoteViews to AppWidgetManager, either
 * from setIntercom or from setupEmptyScreen. A tap on the widget body opens MainActivity to the
 * intercom list, and a tap on the lock button sends an unlock broadcast back to this provider.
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

class WidgetIntercom0 : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // The widgets redrawn are the ids returned by getWidgetIntercom0Ids, not the appWidgetIds
        // argument, which only goes to the superclass call.
        val ids = getWidgetIntercom0Ids(context).toIntArray()
        for (appWidgetId in ids)
            updateAppWidget(context, appWidgetManager, appWidgetId)
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A device unlock refreshes the widgets through WidgetActivity only when
        // widgetsIntercom0Installed returns nonzero; otherwise the broadcast falls through to the
        // last branch.
        if (WidgetActivity.widgetsIntercom0Installed(context) != 0 && intent.action != null && intent.action == Intent.ACTION_USER_PRESENT) {
            WidgetActivity.updateIntercom0Widget(context)
            super.onReceive(context, intent)
        } else if ("WIDGET_ACTION_INTERCOM_UNLOCK".equals(intent.action, true)) {
            if (intent.isFromOwnWidget(context))
                intent.getStringExtra("WIDGET_EXTRA_INTERCOM_ID")?.let { WidgetActivity.openDoor(context, it) }
        } else {
            // Every other broadcast, including the standard widget update and delete actions,
            // records the widget type first and then lets the superclass dispatch it to onUpdate
            // or onDeleted.
            saveCreatingWidgetType(context, "WIDGET_TYPE_INTERCOM_0")
            super.onReceive(context, intent)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // For each removed id, stored widget data is cleared and the id is taken out of the list
        // that onUpdate iterates.
        appWidgetIds.forEach {
            clearWidgetData(context, it)
            removeIdFromWidgetIntercom0Ids(context, it)
        }
    }

    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val rv = RemoteViews(context.packageName, R.layout.widget_intercom_0)
        // The theme is applied before any branch, so content and empty layouts share it.
        rv.setBackground(context, WidgetActivity.loadWidgetTheme(context, appWidgetId))
        // With no network, setupEmptyScreen checks hasNetwork first, so the other three flags have
        // no effect and the no-internet text and image are shown.
        if (!context.isNetworkAvailable()) rv.setupEmptyScreen(context, appWidgetManager, appWidgetId, false, false, false, false) else {
            val userId = getUserId(context)
            val widgetUserId = getUserIdForWidget(context, appWidgetId)
            val emptyWidgetUserId = widgetUserId == null
            val hasIntercomPermission = context.getHasPermissionIntercom()
            // Content needs a signed-in user, a widget either unbound (null) or bound to that same
            // user, and the permission flag. For example, user "a" on a widget bound to "b" with
            // permission goes to the else branch and shows the not-this-user message.
            if (userId != null && (emptyWidgetUserId || userId == widgetUserId) && hasIntercomPermission) {
                WidgetActivity.loadWidgetIntercomData(context, appWidgetId)?.let {
                    if (it.isNotEmpty()) {
                        // An unbound widget shows the first stored intercom directly, while a
                        // bound one refetches that intercom by id and shows the first result.
                        if (emptyWidgetUserId) rv.setIntercom(context, appWidgetManager, appWidgetId, it[0]) else {
                            val widgetIntercomList = arrayListOf(it[0].id)
                            WidgetActivity.getWidgetIntercoms(context, widgetIntercomList, {
                                // An empty fetch result sets all four flags true, which selects
                                // the intercom-deleted message.
                                it.isNotEmpty().apply {
                                    if (this) rv.setIntercom(context, appWidgetManager, appWidgetId, it[0]) else
                                        rv.setupEmptyScreen(context, appWidgetManager, appWidgetId, true, true, true, true)
                                }
                            }, {
                                // When the failure callback gets true, the permission flag is
                                // saved as false and the no-permission message shown. When it gets
                                // false, the views are pushed with only the theme set.
                                if (it) {
                                    context.saveHasPermissionIntercom(false)
                                    rv.setupEmptyScreen(context, appWidgetManager, appWidgetId, true, true, false, true)
                                } else {
                                    appWidgetManager.updateAppWidget(appWidgetId, rv)
                                }
                            })
                        }
                    } else rv.setupEmptyScreen(context, appWidgetManager, appWidgetId, true, true, true, true)
                } ?: rv.setupEmptyScreen(context, appWidgetManager, appWidgetId, true, true, true, true)
            } else rv.setupEmptyScreen(context, appWidgetManager, appWidgetId, true, userId != null, hasIntercomPermission, false)
        }
    }

    private fun RemoteViews.setIntercom(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int,
        intercom: WidgetIntercom
    ) {
        setTextViewText(R.id.widgetIntercom0Title, intercom.title)
        setupContent(context, appWidgetId, intercom)
        appWidgetManager.updateAppWidget(appWidgetId, this)
    }

    private fun RemoteViews.setBackground(context: Context, isLight: Boolean) {
        setInt(R.id.widgetIntercom0, "setBackgroundResource", if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark)
        setTextColor(R.id.widgetIntercom0Title, context.getColorCompat(if (isLight) R.color.text_black else R.color.text_white))
        setInt(R.id.widgetIntercomOpen, "setBackgroundResource", if (isLight) R.drawable.round_intercom_lock_light else R.drawable.round_intercom_lock_dark)
    }

    private fun RemoteViews.setupContent(context: Context, appWidgetId: Int, intercom: WidgetIntercom) {
        // The unlock button is shown only when both fields are exactly true; null counts as false.
        setupVisibility(true, intercom.is_online == true && intercom.is_open_door_app == true)
        setShowIntercomsListIntent(context, appWidgetId)
        setOpenIntercomIntent(context, appWidgetId, intercom)
    }

    private fun RemoteViews.setupEmptyScreen(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int,
        hasNetwork: Boolean, hasLogin: Boolean, hasPermission: Boolean, isThisUser: Boolean
    ) {
        // Each message uses getTranslation when it returns non-null and falls back to the bundled
        // string resource otherwise.
        val noInternet = getTranslation(context, "ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val noLogin = getTranslation(context, "ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val noPermissionIntercom = getTranslation(context, "NO_PERMISSION") ?: context.getString(R.string.widget_no_permission_intercom)
        val noUser = getTranslation(context, "NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val intercomDeleted = getTranslation(context, "INTERCOM_WAS_DELETED") ?: context.getString(R.string.intercom_deleted)
        setTextViewText(
            R.id.widgetIntercom0EmptyText,
            when {
                // The first false flag wins. For example, network present, no login and no
                // permission shows the login message.
                !hasNetwork    -> noInternet
                !hasLogin      -> noLogin
                !hasPermission -> noPermissionIntercom
                !isThisUser    -> noUser
                else           -> intercomDeleted
            }
        )
        // The image only tells offline apart from every other empty state.
        setImageViewResource(R.id.widgetIntercom0EmptyImage, if (!hasNetwork) R.drawable.no_internet else R.drawable.no_intercom)
        setupVisibility(false)
        // The body tap is still wired in the empty state, so tapping opens the intercom list.
        setShowIntercomsListIntent(context, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, this)
    }

    private fun RemoteViews.setupVisibility(showContent: Boolean, showIntercomOpen: Boolean = false) {
        setViewVisibility(R.id.widgetIntercom0Title, if (showContent) View.VISIBLE else View.GONE)
        setViewVisibility(R.id.widgetIntercomOpen, if (showIntercomOpen) View.VISIBLE else View.GONE)
        setViewVisibility(R.id.widgetIntercom0Empty, if (showContent) View.GONE else View.VISIBLE)
    }

    // Request codes: widgetId * 13 for the list intent, widgetId * 13 + 1 for the unlock intent
    private fun RemoteViews.setShowIntercomsListIntent(context: Context, widgetId: Int) {
        val intent = Intent(context, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and removes the activities above
        // it rather than stacking a new copy.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("WIDGET_EXTRA_SHOW_INTERCOMS_LIST", true)
        // Widget 7 gets request code 91 here and 92 for unlock, so widgets do not overwrite each
        // other's PendingIntents. FLAG_UPDATE_CURRENT replaces the extras of a matching one, and
        // Android 12 and later require an explicit mutability flag.
        val pendingIntent =
            PendingIntent.getActivity(context, widgetId * 13, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        setOnClickPendingIntent(R.id.widgetIntercom0, pendingIntent)
    }

    private fun RemoteViews.setOpenIntercomIntent(context: Context, widgetId: Int, intercom: WidgetIntercom) {
        // The explicit component sends the broadcast to this provider, where onReceive matches the
        // action.
        val intent = Intent(context, WidgetIntercom0::class.java)
        intent.action = "WIDGET_ACTION_INTERCOM_UNLOCK"
        intent.putExtra("WIDGET_EXTRA_INTERCOM_ID", intercom.id.toString())
        intent.putExtra(WIDGET_EXTRA_SENDER_TOKEN, widgetSenderToken(context))
        val pendingIntent =
            PendingIntent.getBroadcast(context, widgetId * 13 + 1, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        setOnClickPendingIntent(R.id.widgetIntercomOpen, pendingIntent)
    }
}
