/*
 * Configuration screen for a camera home-screen widget, built on MainActivity's layout with the
 * search view and bottom navigation hidden. onCreate reads the widget id from the launching
 * intent, presets a cancelled result and opens the camera-choosing fragment with the camera and
 * theme already stored for that id. saveWidget stores the user's choice, refreshes the widget and
 * finishes with RESULT_OK. The network helpers report back through callbacks, and the companion
 * functions let other code read stored widget data and request previews or camera lists.
 */
package by.pribevia.cctv.ui.widgets.camera

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import by.pribevia.cctv.R
import by.pribevia.cctv.di.NetworkModule
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.ui.widgets.getCameraWidgetData
import by.pribevia.cctv.ui.widgets.getWidgetTheme
import by.pribevia.cctv.ui.widgets.saveCameraWidgetToPrefs
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import io.reactivex.disposables.CompositeDisposable

class CameraWidgetActivity : MainActivity() {

    /**
     * Widget being configured; it stays 0 when the intent has no EXTRA_APPWIDGET_ID, and every
     * prefs read and write here uses it.
     */
    private var appWidgetId: Int = 0
    /**
     * Collects this instance's network subscriptions so onDestroy can dispose them in one call.
     */
    private val compositeDisposable = CompositeDisposable()
    private var gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isWidgetScreen = true
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)

        // Preset so that leaving by any path other than saveWidget reports cancellation to the
        // widget host.
        setResult(RESULT_CANCELED)

        findViewById<View>(R.id.toolbar)?.isGone(false)
        findViewById<ImageView>(R.id.iv_back_toolbar)?.setSafeOnClickListener { super.onBackPressed() }

        findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.text = getStringForLayoutByKey("choose_camera")
        hideMainViews()

        // The pair holds the stored camera, null when none is saved, and the stored theme flag.
        openWidgetCameraFragment(
            Pair(
                loadWidgetCameraData(this, appWidgetId),
                loadWidgetTheme(this, appWidgetId)
            )
        )
    }

    private fun hideMainViews() {
        findViewById<View>(R.id.id_view_search)?.isGone(true)
        findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
    }

    /**
     * Hides the main views again each time the activity comes back from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()

        hideMainViews()
    }

    /**
     * Success passes it.preview to action, and failure prints the trace and passes null; if
     * createServiceClient returns null, action is never called.
     */
    fun getPreviewForWidget(id: String, action: (encodedPreview: String?) -> Unit) {
        NetworkModule().createServiceClient()
            ?.getCamerasPreview(id)
            ?.subsIoObsMain()
            ?.subscribe({
                action(it.preview)
            }, {
                action(null)
                it.printStackTrace()
            })
            ?.addTo(compositeDisposable)
    }

    /**
     * Prefs are written before the widget update is triggered; RESULT_OK then replaces the
     * cancelled preset and the activity closes.
     */
    fun saveWidget(camera: VideocontrolCamera, isLight: Boolean) {
        saveCameraWidgetToPrefs(this, appWidgetId, camera, isLight)

        val appWidgetManager = AppWidgetManager.getInstance(this)
        CameraWidget().updateAppWidget(applicationContext, appWidgetManager, appWidgetId)

        setResult(RESULT_OK)
        finish()
    }

    /**
     * Wraps the single id in a one-element list for the request; any failure calls actionError and
     * drops the error.
     */
    fun getExistedCameras(
        currentCameraId: Int,
        action: (listWithUrls: ArrayList<VideocontrolCamera>) -> Unit,
        actionError: () -> Unit
    ) {
        NetworkModule().createServiceClient()?.getExistedCameras(arrayListOf(currentCameraId))
            ?.subsIoObsMain()
            ?.subscribe({
                action(it)
            }, {
                actionError()
            })
            ?.addTo(compositeDisposable)
    }

    /**
     * Clearing disposes pending requests so their callbacks do not run after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    companion object {

        @JvmStatic
        fun loadWidgetTheme(context: Context, appWidgetId: Int): Boolean =
            getWidgetTheme(context, appWidgetId)

        @JvmStatic
        fun loadWidgetCameraData(context: Context, appWidgetId: Int): VideocontrolCamera? =
            getCameraWidgetData(context, appWidgetId)

        @JvmStatic
        fun getPreview(camera: VideocontrolCamera?, action: (encodedPreview: String?) -> Unit) {
            // For example, a camera with status "inactive" or user_status "blocked" gets
            // action(null) without a request, while any other status with id 42 requests the
            // preview for "42".
            if (camera == null
                || camera.user_status == "blocked"
                || camera.status == "inactive"
                || camera.status == "empty"
                || camera.status == "initial"
            )
                action(null)
            else
                CameraWidgetActivity().getPreviewForWidget(camera.id.toString(), action)
        }

        @JvmStatic
        fun getWidgetExistedCameras(
            currentCameraId: Int,
            action: (listWithUrls: ArrayList<VideocontrolCamera>) -> Unit,
            actionError: () -> Unit
        ) {
            CameraWidgetActivity().getExistedCameras(currentCameraId, action, actionError)
        }
    }
}
