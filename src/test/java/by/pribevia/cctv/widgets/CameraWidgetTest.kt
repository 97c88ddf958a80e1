package by.pribevia.cctv.widgets

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.widgets.camera.CameraWidget
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.userStorage
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAppWidgetManager

/** Shown text of a widget's view, or null while it is hidden. */
internal fun ShadowAppWidgetManager.shown(id: Int, viewId: Int) =
    getViewFor(id).findViewById<TextView>(viewId).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

/**
 * The system's update of a placed widget, as it reaches the widget's own provider (Robolectric would hand an
 * explicit update broadcast to every widget provider of the app).
 */
internal fun ShadowAppWidgetManager.update(id: Int) = getAppWidgetProviderFor(id).onReceive(RuntimeEnvironment.getApplication(),
    Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))

/** The camera widget: placed, configured on its screen, drawn from the server's data. */
class CameraWidgetTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    private fun shown(id: Int, viewId: Int) = widgets.shown(id, viewId)

    /** The camera's name, and its preview once it has loaded. */
    private fun drawn(id: Int) = waitFor {
        shown(id, R.id.widgetCameraName)?.takeIf { widgets.getViewFor(id).findViewById<ImageView>(R.id.widgetCameraImage).drawable is BitmapDrawable }
    }

    /** Places the widget; the host opens its configure activity, where the user picks the dark theme and a camera. */
    private fun place(): Int {
        signIn()
        val id = widgets.createWidget(CameraWidget::class.java, R.layout.widget_app_camera)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val next = waitFor { shadowOf(splash).nextStartedActivityForResult }
        val screen = Robolectric.buildActivity(CameraWidgetActivity::class.java, next.intent).setup().get()
        val list = waitFor { screen.findViewById<RecyclerView>(R.id.rv_list_f)?.findViewHolderForAdapterPosition(1) }
        idle()
        screen.findViewById<View>(R.id.widgetCameraSettingsDarkTheme).performClick()
        list.itemView.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        return id
    }

    @Test
    fun chosenFavouriteCameraIsDrawnInTheChosenTheme() {
        val id = place()
        assertEquals("Парковка", drawn(id))
        assertEquals(app.getColor(R.color.white), widgets.getViewFor(id).findViewById<TextView>(R.id.widgetCameraName).currentTextColor)
    }

    @Test
    fun widgetShowsNoNetworkLoggedOutAndDeletedCamera() {
        val id = place()
        drawn(id)
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val info = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        widgets.update(id)
        waitFor { shown(id, R.id.widgetCameraEmpty) == app.getString(R.string.widget_no_network) }

        network.setActiveNetworkInfo(info)
        val token = userStorage.token
        // What the manifest's FirebaseInitProvider does on a device (Robolectric starts no providers); logout drops the push token.
        FirebaseApp.initializeApp(app)!!.setDataCollectionDefaultEnabled(false)
        userStorage.logout()
        widgets.update(id)
        waitFor { shown(id, R.id.widgetCameraEmpty) == app.getString(R.string.widget_no_login) }

        userStorage.token = token
        // The camera leaves the favourites on another device.
        api("DELETE", "cameras/3/favorites")
        widgets.update(id)
        waitFor { shown(id, R.id.widgetCameraEmpty) == app.getString(R.string.camera_deleted) }
    }
}
