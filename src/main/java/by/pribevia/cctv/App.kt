package by.pribevia.cctv

import android.app.Activity
import android.app.Application
import android.os.Bundle

import by.pribevia.cctv.di.AppComponent
import by.pribevia.cctv.di.AppModule
import by.pribevia.cctv.di.DaggerAppComponent
import by.pribevia.cctv.network.UtilsFlavors
import by.pribevia.cctv.network.baseUrl
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.manager.Prefs
import by.pribevia.cctv.ui.utils.manager.ProfileStorage
import by.pribevia.cctv.ui.utils.manager.UserStorage

import com.sysanex.aipixmobilesdk.AipixSDK

/**
 * The stores of the app, one each, made by App.onCreate.
 */
@get:JvmName("prefsValue")
val prefs: Prefs
    get() = App.prefs

@get:JvmName("userStorageValue")
val userStorage: UserStorage
    get() = App.userStorage

@get:JvmName("profileStorageValue")
val profileStorage: ProfileStorage
    get() = App.profileStorage

@get:JvmName("localDataValue")
val localData: LocalData
    get() = LocalData

fun getPrefs(): Prefs = prefs
fun getUserStorage(): UserStorage = userStorage
fun getProfileStorage(): ProfileStorage = profileStorage
fun getLocalData(): LocalData = localData

/**
 * The Application: creates the stores, the SDK facade and the Dagger graph, and keeps track of
 * the activity on screen.
 */
class App : Application(), Application.ActivityLifecycleCallbacks {

    var currentActivity: Activity? = null

    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        prefs = Prefs(this)
        userStorage = UserStorage(this)
        profileStorage = ProfileStorage(this)
        LocalData.setPrefs()
        AipixSDK.Builder(baseUrl, userStorage.token, userStorage.uuid, LocalData.chosenLanguage)
        buildDagger("0")
        registerActivityLifecycleCallbacks(this)
        UtilsFlavors.registerCloudMessaging(this)
    }

    /**
     * Builds the graph anew, e.g. after the server profile changed: every client made from it
     * then goes to the new base url. reason only tells the callers apart.
     */
    fun buildDagger(reason: String) {
        appComponent = DaggerAppComponent.builder().appModule(AppModule(this)).build()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    companion object {
        @get:JvmName("instanceValue")
        lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance

        lateinit var appComponent: AppComponent

        @JvmStatic
        lateinit var userStorage: UserStorage

        lateinit var prefs: Prefs

        lateinit var profileStorage: ProfileStorage

        /**
         * Set when an HTTP 401 restarts the app, so that it restarts once.
         */
        var isAlreadyReloadApp = false

        /**
         * True while an activity of the app is started (on screen).
         */
        @JvmStatic
        fun isVisible(): Boolean = instance.startedActivities > 0
    }
}
