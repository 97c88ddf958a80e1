/*
 * Settings screen for intercom home-screen widgets, built on MainActivity's layout with the search
 * view and bottom navigation hidden. onCreate reads the widget id, presets a cancelled result and
 * opens the settings fragment with the intercom list and theme already stored for that id.
 * saveWidget stores the list, the theme and the single-or-plural choice, refreshes the matching
 * widget type and finishes with RESULT_OK. Network helpers fetch intercom lists and open doors,
 * and the companion functions expose them and the stored data to other callers.
 */
package by.pribevia.cctv.ui.widgets.intercom

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import by.pribevia.cctv.R
import by.pribevia.cctv.di.NetworkModule
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import by.pribevia.cctv.ui.widgets.getIntercomWidgetData
import by.pribevia.cctv.ui.widgets.getWidgetTheme
import by.pribevia.cctv.ui.widgets.saveIntercomWidgetToPrefs
import by.pribevia.cctv.ui.widgets.intercom.plural.IntercomWidgetPlural
import by.pribevia.cctv.ui.widgets.intercom.single.IntercomWidgetSingle
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import io.reactivex.disposables.CompositeDisposable

class IntercomWidgetActivity : MainActivity() {


    /**
     * Widget being configured; it stays 0 when the intent lacks EXTRA_APPWIDGET_ID and keys all
     * prefs access.
     */
    private var appWidgetId: Int = 0
    /**
     * Holds this instance's network subscriptions until onDestroy clears them.
     */
    private val compositeDisposable = CompositeDisposable()
    private var gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isWidgetScreen = true

        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)

        // Preset so that backing out without saveWidget reports cancellation to the widget host.
        setResult(RESULT_CANCELED)

        findViewById<View>(R.id.toolbar)?.isGone(false)
        findViewById<ImageView>(R.id.iv_back_toolbar)?.setSafeOnClickListener { super.onBackPressed() }

        findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.text = getStringForLayoutByKey("widget_settings")
        hideMainViews()

        // The pair holds the stored intercom list, null when nothing is saved, and the theme flag.
        openWidgetSettingsFragment(
            Pair(
                loadWidgetIntercomData(this, appWidgetId),
                getWidgetTheme(this, appWidgetId)
            )
        )
    }

    private fun hideMainViews() {
        findViewById<View>(R.id.id_view_search)?.isGone(true)
        findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
    }

    /**
     * Hides the main views again whenever the activity returns from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()

        hideMainViews()
    }

    /**
     * listCurrent is sent unchanged; any failure calls actionError and drops the error.
     */
    fun getExistedIntercoms(
        listCurrent: ArrayList<Int>,
        action: (listWithUrls: ArrayList<VideocontrolIntercom>) -> Unit,
        actionError: () -> Unit
    ) {
        NetworkModule().createServiceClient()?.getExistedIntercoms(listCurrent)
            ?.subsIoObsMain()
            ?.subscribe({
                action(it)
            }, {
                actionError()
            })
            ?.addTo(compositeDisposable)
    }

    /**
     * Only a response with isSuccessful logs the analytics event and shows the door-opened toast;
     * an unsuccessful response gives no feedback.
     */
    fun unlockIntercom(
        context: Context,
        id: String
    ) {
        NetworkModule().createServiceClient()?.openDoor(id)
            ?.subsIoObsMain()
            ?.subscribe({
                if (it.isSuccessful) {
                    FirebaseAnalyticsManager.logEvent(null, "INTERCOM_DOOR_OPEN_BY_WIDGET")
                    UtilsSaveScreenshot.showToast(context.getString(R.string.door_opened), context)
                }
            }, {
                // errors are ignored
            })
            ?.addTo(compositeDisposable)
    }

    /**
     * isSingle is stored with the list and also picks which widget type is refreshed: the single
     * type through a new IntercomWidgetSingle instance, the plural type through
     * IntercomWidgetPlural directly.
     */
    fun saveWidget(isSingle: Boolean, list: ArrayList<VideocontrolIntercom>, isLight: Boolean) {
        saveIntercomWidgetToPrefs(this, appWidgetId, list, isLight, isSingle)

        val appWidgetManager = AppWidgetManager.getInstance(this)

        if (isSingle) {
            IntercomWidgetSingle().updateAppWidget(applicationContext, appWidgetManager, appWidgetId)
        } else {
            IntercomWidgetPlural.updateAppWidget(applicationContext, appWidgetManager, appWidgetId)
        }

        setResult(RESULT_OK)
        finish()
    }

    /**
     * Clearing disposes pending requests so no callback runs after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    companion object {

        fun loadWidgetIntercomData(context: Context, appWidgetId: Int): ArrayList<VideocontrolIntercom>? =
            getIntercomWidgetData(context, appWidgetId)

        @JvmStatic
        fun getWidgetExistedIntercoms(
            listCurrent: ArrayList<Int>,
            action: (listWithUrls: ArrayList<VideocontrolIntercom>) -> Unit,
            actionError: () -> Unit
        ) {
            // A newly constructed activity instance serves only as a carrier for the request.
            IntercomWidgetActivity().getExistedIntercoms(listCurrent, action, actionError)
        }

        @JvmStatic
        fun unlockWidgetIntercom(context: Context, id: String) {
            // Runs the door request through a new instance, so it needs no existing screen.
            IntercomWidgetActivity().unlockIntercom(context, id)
        }
    }
}
