/*
 * Shows a branded splash image, asks the presenter to load dictionaries, primes the pusher socket
 * credentials and then sends the user to the next screen. When the presenter's callback fires,
 * openNewScreen waits until the splash has been visible for at least minTimeToShowScreen. It then
 * picks MainActivity, a widget configuration activity or AuthActivity, based on the stored tokens.
 * On a widget launch the activity stays open, starts the target for a result and passes that
 * result back with the widget id, so onActivityResult is what finishes it. Camera and intercom
 * extras are forwarded unchanged to whichever screen is chosen.
 */
package by.pribevia.cctv.ui.splash

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.isCentralApp
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.tutorial.OnBoardingActivity
import by.pribevia.cctv.ui.utils.getIdFromBtk
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.widgets.getCreatingWidgetType
import by.pribevia.cctv.ui.widgets.getWidgetSavedType
import by.pribevia.cctv.ui.widgets.saveCreatingWidgetType
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.socket.PusherApi
import java.util.Calendar
import javax.inject.Inject
import logcat.logcat

class SplashScreenActivity : BaseActivity(), SplashContract.View {

    @Inject lateinit var apiManager: NetworkManager
    @Inject lateinit var presenter: SplashContract.Presenter

    /**
     * A zero container and a blank fragment meet BaseActivity's contract, since this screen hosts
     * no fragments.
     */
    override val containerID: Int = 0

    override fun createFragment(screenKey: String, data: Any?): Fragment = Fragment()

    override fun showToast(text: String) {
        if (!isDestroyed && !isFinishing) text.showToast(this)
    }

    /**
     * Taken from EXTRA_APPWIDGET_ID. 0, which equals INVALID_APPWIDGET_ID, marks a normal launch,
     * and any other value marks a widget launch.
     */
    private var appWidgetId = 0
    private var camera: VideocontrolCamera? = null
    private var intercom: VideocontrolIntercom? = null
    /**
     * Set to true just before the next screen is started.
     */
    private var isScreenOpen = false
    /**
     * Start time in milliseconds, recorded in onCreate and read back in openNewScreen to work out
     * the remaining delay.
     */
    private var timeOpenScreen = 0L
    private val minTimeToShowScreen = 800L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash_screen)

        camera = intent.getParcelableExtra(WIDGET_EXTRA_CAMERA)
        intercom = intent.getParcelableExtra(WIDGET_EXTRA_INTERCOM)
        val extras = intent.extras

        appWidgetId = extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: 0
        // Any launch that carries extras starts with RESULT_CANCELED, so backing out before a
        // result is passed on reports a cancel.
        if (extras != null) {
            setResult(RESULT_CANCELED)
        }
        timeOpenScreen = Calendar.getInstance().timeInMillis

        if (isCentralApp()) {
            findViewById<ImageView>(R.id.iv_splash)?.setImageDrawable(
                ResourcesCompat.getDrawable(resources, R.drawable.ic_welcome, null)
            )
            findViewById<ImageView>(R.id.iv_splash)?.setColorFilter(ContextCompat.getColor(this, R.color.white))
        } else {
            findViewById<ImageView>(R.id.iv_splash)?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    if (localData.getChosenLanguage() == "ru") R.drawable.ic_logo_btk_text_ru else R.drawable.ic_logo_btk_text_ru,
                    null
                )
            )
        }

        // This check comes before injection. If it returns early, presenter is never set, which is
        // why onDestroy checks isInitialized.
        if (!isTaskRoot && appWidgetId == 0) {
            //Activity was brought to front and not created,
            //Thus finishing this will get us to the last viewed activity
            finish()
            return
        }

        App.appComponent?.inject(this)

        presenter.attachView(this)

        // Null profile data counts as not loaded, the same as an empty profile.
        val isProfileLoaded = profileStorage.getProfileData()?.isNotEmpty() ?: false

        // Both branches end in openNewScreen through the callback; the only difference is whether
        // dictionaries are saved locally or fetched from the server.
        if (isCentralApp() && !isProfileLoaded) {
            presenter.saveDictionariesLocal(this) { openNewScreen() }
        } else {
            presenter.getDictionariesServer(this) { openNewScreen() }
        }

        App.prefs.neverShowWifiForCurrentSession = false

        logcat { "reconnect splash" }
        // Missing user data gives the user id "0" and an empty access token id.
        AipixSDK.pusherAipix = PusherApi
        AipixSDK.pusherAipix.userToken = App.userStorage.token
        AipixSDK.pusherAipix.userId = App.userStorage.userData?.id?.toString() ?: 0.toString()
        AipixSDK.pusherAipix.accessTokenId = App.userStorage.userData?.access_token_id ?: ""
        AipixSDK.pusherAipix.needReconnectSocket = true

        // This runs only once, because firstLaunchLoaded clears the flag. If the external brand
        // opens onboarding here, the openNewScreen callback still pending later sees the activity
        // finishing and does nothing.
        if (TextUtils.isEmpty(userStorage.token) && userStorage.isFirstLaunch) {
            userStorage.firstLaunchLoaded()
            if (isExternalBrand()) {
                startActivity(Intent(this, OnBoardingActivity::class.java))
                finish()
            }
        }
    }

    private fun openNewScreen() {
        // For example, if dictionaries arrive after 300 ms the delay is 500 ms, and if they arrive
        // after 1200 ms the delay is 0.
        val clearTime = Calendar.getInstance().timeInMillis - timeOpenScreen
        val delay = if (clearTime < minTimeToShowScreen) minTimeToShowScreen - clearTime else 0L

        Handler(Looper.getMainLooper()).postDelayed({
            // The activity may have been finished in the meantime, for example by onboarding or
            // the back key, so navigation is skipped in that case.
            if (!isDestroyed && !isFinishing) {
                App.isAlreadyReloadApp = false
                val isWidget = appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID

                logcat { "token present = ${userStorage.token.isNotEmpty()} \ntokenForLogout present = ${prefs.tokenForLogout.isNotEmpty()}" }

                // A user counts as signed in only when a token exists and no tokenForLogout is
                // pending; anything else leads to AuthActivity.
                val intent = if (userStorage.token.isNotEmpty() && prefs.tokenForLogout.isEmpty()) {
                    val screenIntent = if (isWidget) {
                        // If a type was saved for this widget id, it overwrites the creating type.
                        // The creating type then picks the activity: the camera string opens
                        // CameraWidgetActivity, and any other value, null included, opens
                        // IntercomWidgetActivity.
                        val widgetType = getWidgetSavedType(this, appWidgetId)
                        if (!widgetType.isNullOrEmpty()) {
                            saveCreatingWidgetType(this, widgetType)
                        }
                        when (getCreatingWidgetType(this)) {
                            "WIDGET_TYPE_CAMERA" -> Intent(this, CameraWidgetActivity::class.java)
                            else -> Intent(this, IntercomWidgetActivity::class.java)
                        }
                    } else
                        Intent(this, MainActivity::class.java)

                    // Forward the contract id only to the signed-in screens
                    val idFromBtk = getIdFromBtk(this)
                    if (!TextUtils.isEmpty(idFromBtk))
                        screenIntent.putExtra(CONTRACT_ID_EXTRA, idFromBtk)
                    screenIntent
                } else
                    Intent(this, AuthActivity::class.java)

                camera?.let {
                    intent.putExtra(WIDGET_EXTRA_CAMERA, it)
                }

                intercom?.let {
                    intent.putExtra(WIDGET_EXTRA_INTERCOM, it)
                }

                isScreenOpen = true

                // A widget launch keeps the splash open so it can pass the result on; a normal
                // launch finishes straight away.
                when {
                    isWidget -> {
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        startActivityForResult(intent, REQUEST_STATUS_OK)
                    }
                    else -> {
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }, delay)
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume: external brands get the "title_main" string, all
        // others an empty string.
        prefs.title = if (isExternalBrand()) getStringForLayoutByKey("title_main") else ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only replies to the widget request are handled. RESULT_OK is passed on with the widget
        // id attached, any other code becomes a cancel, and the activity finishes either way.
        if (requestCode == REQUEST_STATUS_OK) {
            when (resultCode) {
                RESULT_OK -> {
                    val resultValue = Intent()
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    setResult(RESULT_OK, resultValue)
                }
                else -> {
                    setResult(RESULT_CANCELED)
                }
            }

            finish()
        }
    }

    override fun onDestroy() {
        // The presenter is missing when onCreate returned early, so it is only detached and
        // destroyed if it was injected.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }

        super.onDestroy()
    }

    /**
     * This screen shows no progress indicator.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {}

    companion object {

        const val REQUEST_STATUS_OK = 1010
        const val CONTRACT_ID_EXTRA = "CONTRACT_ID_EXTRA"
        private const val WIDGET_EXTRA_INTERCOM = "WIDGET_EXTRA_INTERCOM"
        private const val WIDGET_EXTRA_CAMERA = "WIDGET_EXTRA_CAMERA"
    }
}
