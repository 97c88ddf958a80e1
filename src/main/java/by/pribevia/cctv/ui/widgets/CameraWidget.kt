/*
 * Home-screen widget that shows one chosen camera's name and circular preview. The camera is kept
 * as JSON in shared preferences under PREF_WIDGET_CAMERA plus the widget ID: CameraWidgetActivity
 * writes it and loadWidgetModelData reads it. updateAppWidget draws the name, wires taps through
 * setOpenContract and fetches the preview through CameraWidgetActivity.getPreview. A tap returns
 * to onReceive as a broadcast with no action and starts SplashScreenActivity with the stored
 * camera. onDeleted drops the entries of removed widgets.
 */
package by.pribevia.cctv.ui.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.TypedValue
import android.widget.RemoteViews

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.network.models.Camera
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.updateWidgetsSingleContract
import by.pribevia.cctv.ui.utils.widgetsInstalled

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.AppWidgetTarget
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

/**
 * Implementation of App Widget functionality.
 */
class CameraWidget : AppWidgetProvider() {

    /**
     * onUpdate sets this widget ID on each loop pass, and onReceive takes it from the first ID in
     * the extras. Otherwise it stays 0, so the lookup uses the key ending in 0.
     */
    private var appWidgetId = 0

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // There may be multiple widgets active, so update all of them
        for (i in appWidgetIds.indices) {
            appWidgetId = appWidgetIds[i]
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // When the user unlocks the device and at least one widget exists, every widget is
        // refreshed and the tap handling below is skipped.
        if (widgetsInstalled(context) != 0 && intent.action != null && intent.action == Intent.ACTION_USER_PRESENT) {
            updateWidgetsSingleContract(context)
            super.onReceive(context, intent)
            return
        }
        // Tap intents from setOpenContract carry a one-element array holding the tapped widget's
        // ID.
        intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.let { appWidgetIds ->
            if (appWidgetIds.isNotEmpty() && appWidgetIds[0] != AppWidgetManager.INVALID_APPWIDGET_ID) {
                appWidgetId = appWidgetIds[0]
                Log.d("TAGG", "appWidgetId onReceive = $appWidgetId")
            }
        }

        App.userStorage!!.token
        val model = loadWidgetModelData(context, appWidgetId)

        // Only taps arrive without an action, because the tap intent is built without one. A
        // stored camera with id 0 counts as unconfigured and falls through to normal handling.
        if (model != null && model.id != 0 && intent.action == null) {
            val intentWithActivity = Intent(context, SplashScreenActivity::class.java)
            with(intentWithActivity) {
                // NEW_TASK is needed to start an activity from a receiver context, and the clear
                // flags make the splash screen the only activity in a fresh task.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra(EXTRA_WIDGET_CAMERA, model)
            }
            context.startActivity(intentWithActivity)
            return
        }

        super.onReceive(context, intent)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach { widgetId ->
            val prefs = context.getSharedPreferences(CameraWidgetActivity.PREFS_NAME, 0).edit()
            prefs.remove(CameraWidgetActivity.PREF_WIDGET_CAMERA + widgetId)
            prefs.apply()
        }

        if (EventBus.getDefault() != null) {
            EventBus.getDefault().unregister(this)
        }
    }


    companion object {

        const val EXTRA_WIDGET_CAMERA = "EXTRA_WIDGET_CAMERA"

        /**
         * A nonzero cameraId replaces the stored id for the preview request; for example,
         * saveWidget passes cam.id = 42, so the preview is fetched for "42". With cameraId 0 and a
         * stored id of 0, id becomes "0" and nothing is drawn.
         */
        fun updateAppWidget(
                context: Context,
                appWidgetManager: AppWidgetManager,
                appWidgetId: Int,
                cameraId: Int = 0
        ) {
            val views = RemoteViews(context.packageName, R.layout.widget_camera_app)
            val model = loadWidgetModelData(context, appWidgetId)
            val id = if (cameraId == 0) model.id.toString() else cameraId.toString()

            if (model != null && id != "0") {
                views.setTextViewTextSize(R.id.widget_camera_name, TypedValue.COMPLEX_UNIT_DIP, 13F)
                views.setTextViewText(R.id.widget_camera_name, model.name)
                setOpenContract(views, context, appWidgetId, model)

                val appWidgetTarget = object : AppWidgetTarget(context,
                        R.id.widget_camera_image, views, appWidgetId) {}

                // The preview arrives asynchronously, so the widget is first updated with only its
                // name and tap handlers. Glide later loads the circle-cropped image into the
                // AppWidgetTarget, which pushes the bitmap to the widget itself and falls back to
                // the launcher icon on a load error.
                CameraWidgetActivity.getPreview(id, context) {
                    try {
                        Glide
                                .with(context)
                                .asBitmap()
                                .load(it)
                                .apply(RequestOptions.circleCropTransform())
                                .error(R.mipmap.ic_launcher_widget)
                                .into(appWidgetTarget)
                    } catch (e: java.lang.Exception) {
                        e.message
                    }
                }

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetId, views)
            }
        }

        /**
         * For widget 17 the key is PREF_WIDGET_CAMERA17. A missing key hands an empty string to
         * Gson, and any exception while reading or parsing returns a new Camera().
         */
        fun loadWidgetModelData(context: Context, appWidgetId: Int): Camera {
            return try {
                val prefs = context.getSharedPreferences(CameraWidgetActivity.PREFS_NAME, 0)
                Gson().fromJson(
                        prefs.getString(CameraWidgetActivity.PREF_WIDGET_CAMERA + appWidgetId, ""),
                        Camera::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                Camera()
            }
        }


        /**
         * Using the widget ID as the request code keeps each widget's PendingIntent distinct.
         * Otherwise FLAG_UPDATE_CURRENT would overwrite the shared extras, and every widget would
         * open the last camera.
         */
        private fun setOpenContract(views: RemoteViews, context: Context, appWidgetId: Int, model: Camera) {
            // Here we set up a pending intent
            val intent = Intent(context, CameraWidget::class.java)
            // Add the app widget ID to the intent extras
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
            intent.putExtra(EXTRA_WIDGET_CAMERA, model)
            val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    appWidgetId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            )
            views.setOnClickPendingIntent(R.id.widget_camera_image, pendingIntent)
            views.setOnClickPendingIntent(R.id.mainContainerWidgetSingle, pendingIntent)
        }
    }
}
