/*
 * Draws a home-screen widget that shows one saved camera's preview and name, or a message when
 * there is no network, no login, or the camera is gone. onUpdate runs updateAppWidget for each
 * widget id. That method checks the network, then the login token, then the saved camera, and
 * builds a RemoteViews. It then asks for the current camera list and loads the preview through
 * Glide. Clicks are sent as broadcasts back to this provider with custom actions, and onReceive
 * turns each one into a launch of SplashScreenActivity. onDeleted drops the stored data of removed
 * widgets.
 */
package by.pribevia.cctv.ui.widgets.camera

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews

import androidx.core.content.ContextCompat

import by.pribevia.cctv.R
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.isNetworkAvailable
import by.pribevia.cctv.ui.widgets.clearWidgetData
import by.pribevia.cctv.ui.widgets.saveCreatingWidgetType

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

class CameraWidget : AppWidgetProvider() {

    /**
     * Holds the first id seen in the latest broadcast handled by onReceive. updateAppWidget and
     * the setup methods take their own appWidgetId parameter, which shadows this field.
     */
    private var appWidgetId = 0

    /**
     * Each widget id is built and pushed on its own, so one widget failing its checks does not
     * affect the others.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        for (id in appWidgetIds) {
            updateAppWidget(context, appWidgetManager, id)
        }
    }

    /**
     * The custom click actions are handled here and not passed to super. Only the final else
     * branch and the unlock branch forward to super, which lets standard widget broadcasts still
     * reach onUpdate and onDeleted.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Refresh installed camera widgets once the device is unlocked
        if (ViewUtils.widgetsCameraInstalled(context) != 0 && intent.action != null &&
            intent.action == "android.intent.action.USER_PRESENT") {
            ViewUtils.updateCameraWidget(context)
            super.onReceive(context, intent)
            return
        }
        val array = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        // Id 0 is AppWidgetManager.INVALID_APPWIDGET_ID, so only a real first id with no saved
        // camera marks this as a camera widget being created.
        if (array != null && array.isNotEmpty() && array[0] != 0) {
            appWidgetId = array[0]
            // A null result means no camera is stored for this id yet, so the widget is recorded
            // as a camera widget being created.
            if (CameraWidgetActivity.loadWidgetCameraData(context, appWidgetId) == null) {
                saveCreatingWidgetType(context, "WIDGET_TYPE_CAMERA")
            }
        }
        // The ignoreCase equals accepts a null action and returns false for it, so a broadcast
        // without an action falls through to super.
        if (intent.action.equals("WIDGET_ACTION_CAMERA_CLICK", true)) {
            val camera = intent.getParcelableExtra<VideocontrolCamera>("WIDGET_EXTRA_CAMERA")
            val intentActivity = Intent(context, SplashScreenActivity::class.java)
            intentActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intentActivity.putExtra("WIDGET_EXTRA_CAMERA", camera)
            context.startActivity(intentActivity)
        } else if (intent.action.equals("WIDGET_ACTION_CAMERA_CHOOSE", true)) {
            // The default of 0 stands for a missing id. A click with no id launches nothing.
            val safeAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            if (safeAppWidgetId != 0) {
                saveCreatingWidgetType(context, "WIDGET_TYPE_CAMERA")
                val intentActivity = Intent(context, SplashScreenActivity::class.java)
                intentActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                intentActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, safeAppWidgetId)
                context.startActivity(intentActivity)
            }
        } else if (intent.action.equals("WIDGET_ACTION_CAMERA_NO_NETWORK", true) ||
            intent.action.equals("WIDGET_ACTION_CAMERA_NO_LOGIN", true)){
            val intentActivity = Intent(context, SplashScreenActivity::class.java)
            intentActivity.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intentActivity)
        } else {
            super.onReceive(context, intent)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            clearWidgetData(context, it)
        }
    }

    /**
     * The checks run in a fixed order: network, then login, then saved camera. Each failed check
     * pushes the empty screen and returns, so a later check never overrides an earlier message.
     */
    @SuppressLint("WrongConstant")
    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

        val remoteView = RemoteViews(context.packageName, R.layout.widget_app_camera)

        val isLight = CameraWidgetActivity.loadWidgetTheme(context, appWidgetId)
        setBackground(context, remoteView, isLight)

        val isNetworkAvailable = isNetworkAvailable(context)
        if (!isNetworkAvailable) {
            setupEmptyScreen(context, remoteView, appWidgetManager, appWidgetId, false, false)
            return
        }
        // The user counts as logged in whenever the stored token is non-empty.
        val isLogin = userStorage.token.isNotEmpty()
        if (!isLogin){
            setupEmptyScreen(context, remoteView, appWidgetManager, appWidgetId, true, false)
            return
        }

        val widgetCamera = CameraWidgetActivity.loadWidgetCameraData(context, appWidgetId)
        if (widgetCamera != null) {
            // The first lambda receives the list of cameras matching the saved id. The second
            // lambda pushes remoteView as built so far, which holds only the theme background and
            // colors.
            CameraWidgetActivity.getWidgetExistedCameras(
                widgetCamera.id,
                { existedCameras ->
                    if (existedCameras.isEmpty() || existedCameras[0].is_favorite != true){
                        setupEmptyScreen(context, remoteView, appWidgetManager, appWidgetId, true, true)
                    } else {
                        remoteView.setTextViewText(R.id.widgetCameraName, existedCameras[0].name)
                        // The target writes the loaded bitmap into widgetCameraImage of this
                        // widget id once Glide finishes.
                        val targetView = AppWidgetTarget(context, R.id.widgetCameraImage, remoteView, appWidgetId)
                        CameraWidgetActivity.getPreview(
                            existedCameras[0],
                            { previewLink ->
                                try {
                                    // A null link loads the theme placeholder instead: blue on
                                    // light, dark on dark. The error drawable uses the same
                                    // mapping, so a failed load looks the same as having no
                                    // preview.
                                    Glide.with(context)
                                        .asBitmap()
                                        .load(if (previewLink == null) {
                                            if (isLight) R.drawable.bg_linear_camera_blue_active_round
                                            else R.drawable.bg_linear_camera_dark_active_round
                                        } else previewLink)
                                        .apply(RequestOptions.circleCropTransform())
                                        .error(if (!isLight) R.drawable.bg_linear_camera_dark_active_round
                                            else R.drawable.bg_linear_camera_blue_active_round)
                                        .into(targetView)
                                } catch (e: Exception) {
                                    // Any exception is swallowed. The widget keeps its name and
                                    // click action and just lacks the image.
                                    e.message
                                }
                            }
                        )
                        // This runs as soon as getPreview returns. Name, visibility and click are
                        // pushed here, and the image arrives separately through targetView.
                        setupContent(context, remoteView, appWidgetManager, appWidgetId, existedCameras[0])
                    }
                },
                {
                    appWidgetManager.updateAppWidget(appWidgetId, remoteView)
                }
            )
        }
    }

    /**
     * Light theme gives a light background with text color 212121. Dark theme gives a dark
     * background with white text. The name and the empty text are styled alike.
     */
    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean){
        rv.setInt(R.id.widgetCamera,
            "setBackgroundResource", if (isLight) R.drawable.bg_widget_light_not_selected
            else R.drawable.bg_widget_dark_not_selected)
        rv.setTextColor(R.id.widgetCameraName,
            ContextCompat.getColor(context,
                if (isLight) R.color._212121
                else R.color.white))
        rv.setTextColor(R.id.widgetCameraEmpty,
            ContextCompat.getColor(context,
                if (!isLight) R.color.white
                else R.color._212121))
    }

    /**
     * Shows the image and name, hides the empty text, sets the click and pushes the views to the
     * widget.
     */
    @SuppressLint("WrongConstant")
    internal fun setupContent(context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager,
                              appWidgetId: Int, camera: VideocontrolCamera) {
        setupVisibility(rv, true)
        setContentClicks(context, rv,appWidgetId, camera)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * The two flags map as follows: network false gives no_network with NO_NETWORK; network true
     * and login false gives no_login with NO_LOGIN; both true gives camera_deleted with CHOOSE.
     * The message and the action use the same precedence so they always match.
     */
    @SuppressLint("WrongConstant")
    internal fun setupEmptyScreen(context: Context,rv: RemoteViews, appWidgetManager: AppWidgetManager,
                                  appWidgetId: Int, isNetworkAvailable: Boolean, isLogin: Boolean) {
        rv.setTextViewText(R.id.widgetCameraEmpty,
            context.getString(
                if (!isNetworkAvailable) R.string.widget_no_network
                 else if (!isLogin) R.string.widget_no_login else R.string.camera_deleted))
        setupVisibility(rv, false)

        val actionOnClick =
            if (!isNetworkAvailable) "WIDGET_ACTION_CAMERA_NO_NETWORK"
            else if (!isLogin) "WIDGET_ACTION_CAMERA_NO_LOGIN"
            else "WIDGET_ACTION_CAMERA_CHOOSE"

        setEmptyClicks(context, rv,appWidgetId, actionOnClick)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * Image and name are shown or hidden together, and the empty text always takes the opposite
     * state.
     */
    private fun setupVisibility(rv: RemoteViews, hasCamera: Boolean){
        rv.setViewVisibility(R.id.widgetCameraImage,
            if (hasCamera) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCameraName,
            if (hasCamera) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCameraEmpty,
            if (hasCamera) View.GONE else View.VISIBLE)
    }

    /**
     * The whole widget root is clickable. Using appWidgetId as the request code gives each widget
     * its own PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the latest camera.
     */
    private fun setContentClicks(context: Context, rv: RemoteViews, appWidgetId: Int, camera: VideocontrolCamera) {
        val intent = Intent(context, CameraWidget::class.java)
        intent.action = "WIDGET_ACTION_CAMERA_CLICK"
        intent.putExtra("WIDGET_EXTRA_CAMERA", camera)
        // From Android S on, a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there.
        rv.setOnClickPendingIntent(R.id.widgetCamera,
            PendingIntent.getBroadcast(context, appWidgetId, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT))
    }

    /**
     * Only CHOOSE carries the widget id, because onReceive's CHOOSE branch is the only one that
     * reads it and it ignores clicks without one.
     */
    private fun setEmptyClicks(context: Context, rv: RemoteViews, appWidgetId: Int, actionOnClick: String) {
        val intent = Intent(context, CameraWidget::class.java)
        intent.action = actionOnClick
        if (actionOnClick == "WIDGET_ACTION_CAMERA_CHOOSE"){
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        }
        rv.setOnClickPendingIntent(R.id.widgetCamera,
            PendingIntent.getBroadcast(context, appWidgetId, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT))
    }
}
