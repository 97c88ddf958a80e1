/*
 * Widget configuration screen built on MainActivity. It turns on widget mode before the parent's
 * onCreate, hides search and bottom navigation, and shows a toolbar with a camera-choice title and
 * a back arrow. It reports RESULT_CANCELED until saveWidget stores the chosen camera as JSON under
 * PREF_WIDGET_CAMERA plus the widget ID, draws the widget once and returns RESULT_OK. The
 * companion holds the preference names shared with CameraWidget, plus static helpers for reading
 * the stored camera and fetching a preview URL.
 */
package by.pribevia.cctv.ui.widgets

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView

import by.pribevia.cctv.R
import by.pribevia.cctv.di.NetworkModule
import by.pribevia.cctv.network.models.Camera
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import kotlin.jvm.JvmStatic

class CameraWidgetActivity : MainActivity() {

    internal var appWidgetId = 0
    private var gson: Gson? = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        setWidgetScreen(true)
        super.onCreate(savedInstanceState)
        // If the ID extra is missing, this stays 0 and the camera is saved under the key ending in
        // 0.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        // This is set early so that leaving through back or the toolbar arrow tells the host to
        // drop the new widget.
        setResult(RESULT_CANCELED)

        hideMainViews()

        findViewById<View>(R.id.toolbar)?.isGone(false)
        findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.apply {
            text = getStringForLayoutByKey("choose_camera")
        }
        findViewById<ImageView>(R.id.iv_back_toolbar)?.setSafeOnClickListener {
            finish()
        }
    }

    private fun hideMainViews() {
        findViewById<View>(R.id.id_view_search)?.isGone(true)
        findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
    }

    override fun onRestart() {
        super.onRestart()
        hideMainViews()
    }

    /**
     * position must be a valid index into list. cam.id is passed so that updateAppWidget requests
     * the preview for the chosen camera directly.
     */
    fun saveWidget(list: ArrayList<Camera>, position: Int) {
        val cam = list[position]
        val prefs = getSharedPreferences(PREFS_NAME, 0).edit()
        prefs.putString(PREF_WIDGET_CAMERA + appWidgetId, gson?.toJson(cam)).apply()

        // It is the responsibility of the configuration activity to update the app widget
        val appWidgetManager = AppWidgetManager.getInstance(this)
        CameraWidget.updateAppWidget(applicationContext, appWidgetManager, appWidgetId, cam.id)

        setResult(RESULT_OK)
        finish()
    }

    /**
     * Requests the live archive preview for the camera id and passes its preview URL to action. On
     * error the trace is printed and action never runs, so the widget keeps only its name.
     */
    fun getPreviewForWidget(id: String, context: Context, action: (String) -> Unit) {
        Log.d("TAGG", "getPr not static id = $id")
        NetworkModule(context).createServiceClient()
                ?.getArchivePreviewLive(id)
                ?.subsIoObsMain()
                ?.subscribe({
                    action.invoke(it.preview)
                }, {
                    it.printStackTrace()
                })

    }


    companion object {
        @JvmField
        var PREFS_NAME = "by.pribevia.cctv.ui.widgets.CameraWidget"
        @JvmField
        var PREF_WIDGET_CAMERA = "PREF_WIDGET_CAMERA"

        @JvmStatic
        fun loadWidgetModelData(context: Context, appWidgetId: Int): Camera {
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            return try {
                val response = gson?.fromJson<Camera>(
                        context.getSharedPreferences(PREFS_NAME, 0).getString(PREF_WIDGET_CAMERA
                                + appWidgetId, null),
                        object : TypeToken<Camera>() {}.type
                )
                response ?: Camera()
            } catch (e: Exception) {
                e.printStackTrace()
                Camera()
            }

        }

        @JvmStatic
        fun getPreview(id: String, context: Context, action: (String) -> Unit) {
            Log.d("TAGG", "getPr static id = $id")
            // Builds an activity instance that is never started, only to reach
            // getPreviewForWidget, which uses just the passed context.
            CameraWidgetActivity().getPreviewForWidget(id, context, action)
        }
    }
}
