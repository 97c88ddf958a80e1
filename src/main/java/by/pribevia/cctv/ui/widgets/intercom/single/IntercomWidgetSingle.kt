/*
 * Draws the single-intercom home-screen widget and handles the broadcasts its taps send back.
 * updateAppWidget runs its checks in order: network, login token, then the saved intercom list.
 * Each failure draws a message screen whose tap sends a matching action. Otherwise it asks whether
 * the first saved intercom still exists, and if so fills in the name, the preview and two pending
 * intents. onReceive turns those actions into starting the splash screen, an unlock call or an
 * intercom choice, and refreshes the widget when the device is unlocked; onDeleted clears
 * per-widget data.
 */
package by.pribevia.cctv.ui.widgets.intercom.single

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.isNetworkAvailable
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.ui.widgets.clearWidgetData
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_ACTION_INTERCOM_CHOOSE
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_ACTION_INTERCOM_CLICK
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_ACTION_INTERCOM_NO_LOGIN
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_ACTION_INTERCOM_NO_NETWORK
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_ACTION_INTERCOM_UNLOCK
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOM
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOM_CLICKED
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOM_UNLOCK
import by.pribevia.cctv.ui.widgets.saveCreatingWidgetType
import by.pribevia.cctv.ui.widgets.WIDGET_TYPE_INTERCOM_SINGLE
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.vms.widgets.WIDGET_EXTRA_SENDER_TOKEN
import by.pribevia.cctv.vms.widgets.isFromOwnWidget
import by.pribevia.cctv.vms.widgets.widgetSenderToken
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

/**
 * Home-screen widget with the first saved intercom: its camera preview, its name and an unlock
 * button. Taps come back here as broadcasts, as in the camera and plural intercom widgets.
 */
class IntercomWidgetSingle : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        for (id in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, id)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // This applies only while at least one such widget is installed. On device unlock the
        // widget is refreshed, the default handling runs and the rest is skipped.
        if (ViewUtils.widgetsIntercomSingleInstalled(context) != 0 && intent.action == Intent.ACTION_USER_PRESENT) {
            ViewUtils.updateIntercomSingleWidget(context)
            super.onReceive(context, intent)
            return
        }
        // Any broadcast carrying a valid widget id list records this widget type before its action
        // is handled.
        intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.let {
            if (it.isNotEmpty() && it[0] != AppWidgetManager.INVALID_APPWIDGET_ID) {
                saveCreatingWidgetType(context, WIDGET_TYPE_INTERCOM_SINGLE)
            }
        }
        when (intent.action) {
            // A row tap opens the splash screen with the intercom as an extra.
            WIDGET_ACTION_INTERCOM_CLICK ->
                intent.getParcelableExtra<VideocontrolIntercom>(WIDGET_EXTRA_INTERCOM_CLICKED)?.let {
                    context.startActivity(splashIntent(context).putExtra(WIDGET_EXTRA_INTERCOM, it as Parcelable))
                }
            WIDGET_ACTION_INTERCOM_UNLOCK ->
                if (intent.isFromOwnWidget(context)) intent.getParcelableExtra<VideocontrolIntercom>(WIDGET_EXTRA_INTERCOM_UNLOCK)?.let {
                    IntercomWidgetActivity.unlockWidgetIntercom(context, it.id.toString())
                }
            WIDGET_ACTION_INTERCOM_CHOOSE -> {
                // Sent by the deleted-intercom screen; the widget id is passed on to the splash
                // screen so it knows which widget the choice is for.
                val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    saveCreatingWidgetType(context, WIDGET_TYPE_INTERCOM_SINGLE)
                    context.startActivity(splashIntent(context).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
                }
            }
            // Both message screens open the splash screen with no extras.
            WIDGET_ACTION_INTERCOM_NO_NETWORK, WIDGET_ACTION_INTERCOM_NO_LOGIN ->
                context.startActivity(splashIntent(context))
            else -> super.onReceive(context, intent)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Removes the stored data of each removed widget by its id.
        appWidgetIds.forEach {
            clearWidgetData(context, it)
        }
    }

    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        val rv = RemoteViews(context.packageName, R.layout.widget_app_single_intercom)

        // Each widget id has its own theme, loaded from the camera widget's store.
        val isLight = CameraWidgetActivity.loadWidgetTheme(context, appWidgetId)
        // Theming happens before any early return, so the message screens use the widget's theme
        // too.
        setBackground(context, rv, isLight)

        // Network is checked before login, so with neither, the no-network message is the one
        // shown.
        if (!isNetworkAvailable(context)) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, false, false)
            return
        }
        if (userStorage.token.isEmpty()) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, false)
            return
        }

        val intercoms = IntercomWidgetActivity.loadWidgetIntercomData(context, appWidgetId)
        // With no stored data for this widget, the themed layout is pushed as it is, with no
        // message and no tap action.
        if (intercoms == null) {
            appWidgetManager.updateAppWidget(appWidgetId, rv)
            return
        }
        // An empty saved list is shown the same way as a deleted intercom.
        if (intercoms.isEmpty()) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true)
            return
        }
        // Only the first saved intercom's id is checked; the success callback receives whichever
        // of the ids still exist.
        IntercomWidgetActivity.getWidgetExistedIntercoms(
            arrayListOf(intercoms[0].id),
            { existed ->
                if (existed.isEmpty()) {
                    setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true)
                } else {
                    // The returned intercom is used from here on, so its title and camera come
                    // from the existence check rather than the saved data.
                    val intercom = existed[0]
                    rv.setTextViewText(R.id.widgetSingleIntercomName, intercom.title)
                    // AppWidgetTarget pushes the image into the widget by itself when the bitmap
                    // arrives, so it can land after the update below.
                    val target = AppWidgetTarget(context, R.id.widgetSingleIntercomImage, rv, appWidgetId)
                    // A null preview link loads the placeholder through the same circle crop; a
                    // failed load also falls back to the placeholder.
                    CameraWidgetActivity.getPreview(intercom.camera) { previewLink ->
                        val placeholder = if (isLight) R.drawable.bg_linear_camera_blue_active_round
                            else R.drawable.bg_linear_camera_dark_active_round
                        try {
                            Glide.with(context)
                                .asBitmap()
                                .load(previewLink ?: placeholder)
                                .apply(RequestOptions.circleCropTransform())
                                .error(placeholder)
                                .into(target)
                        } catch (e: Exception) {
                            e.message
                        }
                    }
                    // Shows the image, name and unlock button and hides the message.
                    setupVisibility(rv, true)
                    rv.setOnClickPendingIntent(R.id.widgetSingleIntercom, broadcast(context, appWidgetId,
                        Intent(context, IntercomWidgetSingle::class.java).setAction(WIDGET_ACTION_INTERCOM_CLICK)
                            .putExtra(WIDGET_EXTRA_INTERCOM_CLICKED, intercom as Parcelable)))
                    // The sender token travels with the unlock extra, so onReceive can check it.
                    rv.setOnClickPendingIntent(R.id.widgetSingleIntercomUnlock, broadcast(context, appWidgetId,
                        Intent(context, IntercomWidgetSingle::class.java).setAction(WIDGET_ACTION_INTERCOM_UNLOCK)
                            .putExtra(WIDGET_EXTRA_INTERCOM_UNLOCK, intercom as Parcelable)
                            .putExtra(WIDGET_EXTRA_SENDER_TOKEN, widgetSenderToken(context))))
                    appWidgetManager.updateAppWidget(appWidgetId, rv)
                }
            },
            {
                // If the existence check fails, the themed layout is pushed as it is.
                appWidgetManager.updateAppWidget(appWidgetId, rv)
            }
        )
    }

    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean) {
        rv.setInt(R.id.widgetSingleIntercom, "setBackgroundResource",
            if (isLight) R.drawable.bg_widget_light_not_selected else R.drawable.bg_widget_dark_not_selected)
        val textColor = ContextCompat.getColor(context, if (isLight) R.color._212121 else R.color.white)
        // The name and the message text share one colour, picked by the theme.
        rv.setTextColor(R.id.widgetSingleIntercomName, textColor)
        rv.setTextColor(R.id.widgetSingleIntercomEmpty, textColor)
    }

    /**
     * The flags mean "check passed", as in the camera widget: (false, false) is no network,
     * (true, false) is no login and (true, true) is a deleted intercom.
     */
    private fun setupEmptyScreen(context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager,
                                 appWidgetId: Int, hasNetwork: Boolean, hasLogin: Boolean) {
        // For example, (true, false) shows widget_no_login and sets the NO_LOGIN action below.
        rv.setTextViewText(R.id.widgetSingleIntercomEmpty, context.getString(
            if (!hasNetwork) R.string.widget_no_network
            else if (!hasLogin) R.string.widget_no_login else R.string.intercom_deleted))
        setupVisibility(rv, false)

        val intent = Intent(context, IntercomWidgetSingle::class.java)
        intent.action = if (!hasNetwork) WIDGET_ACTION_INTERCOM_NO_NETWORK
            else if (!hasLogin) WIDGET_ACTION_INTERCOM_NO_LOGIN
            else WIDGET_ACTION_INTERCOM_CHOOSE
        // Only the choose action needs the widget id, which onReceive reads back.
        if (intent.action == WIDGET_ACTION_INTERCOM_CHOOSE) {
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        // The whole widget is the tap target of a message screen.
        rv.setOnClickPendingIntent(R.id.widgetSingleIntercom, broadcast(context, appWidgetId, intent))
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    private fun setupVisibility(rv: RemoteViews, hasIntercom: Boolean) {
        // Content views and the message are always toggled opposite to each other, so exactly one
        // state is visible.
        val content = if (hasIntercom) View.VISIBLE else View.GONE
        rv.setViewVisibility(R.id.widgetSingleIntercomImage, content)
        rv.setViewVisibility(R.id.widgetSingleIntercomName, content)
        rv.setViewVisibility(R.id.widgetSingleIntercomUnlock, content)
        rv.setViewVisibility(R.id.widgetSingleIntercomEmpty, if (hasIntercom) View.GONE else View.VISIBLE)
    }

    /**
     * Keyed by widget id, so each widget keeps its own extras; the click and unlock intents differ
     * by action.
     */
    private fun broadcast(context: Context, appWidgetId: Int, intent: Intent): PendingIntent =
        PendingIntent.getBroadcast(context, appWidgetId, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT)

    /**
     * NEW_TASK is needed because a broadcast receiver's context is not an activity; with
     * CLEAR_TASK, the splash screen starts as the only activity of a fresh task.
     */
    private fun splashIntent(context: Context) = Intent(context, SplashScreenActivity::class.java).apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }
}
