/*
 * Prepares the translation dictionaries before the splash screen moves on. getDictionariesServer
 * marks the first launch as loaded and compares the chosen language with the displayed one. It
 * then requests translations newer than the stored revision, with a timeout. Results are handled
 * on the main thread: a non-empty JSON payload is saved as server data, otherwise fallback data is
 * stored, and the caller's action runs on both success and error. Subscriptions are collected in a
 * CompositeDisposable that destroy clears.
 */
package by.pribevia.cctv.ui.splash

import android.content.Context
import by.pribevia.cctv.localData
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.TIMEOUT_GET_LANGUAGE
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import by.pribevia.cctv.userStorage
import logcat.logcat

class SplashPresenter @Inject constructor() : SplashContract.Presenter {

    val TAG = "SplashPresenter"
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    var view: SplashContract.View? = null

    @Inject
    lateinit var apiManager: NetworkManager

    override fun detachView(view: SplashContract.View) {
        this.view = null
    }

    override fun attachView(view: SplashContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }


    override fun getDictionariesServer(context: Context, action: () -> Unit) {
        userStorage.firstLaunchLoaded()
        val language = localData.chosenLanguage
        val languageChanged = language != localData.displayedLanguage
        // A new language invalidates the stored revision and dictionaries
        if (languageChanged) {
            localData.revision = 0
            saveDictionariesLocal(context)
            localData.displayedLanguage = language
        }
        val revision = localData.revision
        logcat { "language = $language revision = $revision" }
        val obs = apiManager
            .getTranslations(language, revision)
            .timeout(TIMEOUT_GET_LANGUAGE, TimeUnit.MILLISECONDS)
        val disp = obs
            .subsIoObsMain()
            .subscribe({
                logcat { "result json: ${it.json}" }
                val json = it.json.toString()
                // Only a non-null revision from the response overwrites the stored one.
                if (it.revision != null) {
                    localData.revision = it.revision!!
                }
                if (it.json != null && it.json!!.toString() != "{}") {
                    saveDictionariesServer(json)
                } else {
                    if (languageChanged) saveDictionariesServer("{}")
                    else if (!localData.isDataPrefsExist()) saveDictionariesLocal(context)
                }
                action()
            }, {
                // A timeout or network failure takes the same fallback as an empty payload, and
                // action still runs so the caller proceeds without the server data.
                logcat { "JSONObject error $it" }
                if (languageChanged) saveDictionariesServer("{}")
                else if (!localData.isDataPrefsExist()) saveDictionariesLocal(context)
                action()
                it.message
            })
        disp.addTo(compositeDisposable)
    }

    /**
     * Loads the local dictionaries only when no data prefs are stored, then runs action; the work
     * is delegated to the private overload.
     */
    override fun saveDictionariesLocal(context: Context, action: () -> Unit) {
        if (!localData.isDataPrefsExist()) saveDictionariesLocal(context)
        action()
    }

    private fun saveDictionariesServer(json: String) {
        localData.saveDataServer(json)
        logcat { "saveDataServer" }
    }

    private fun saveDictionariesLocal(context: Context?) {
        localData.saveDataLocal(context)
        logcat { "saveDataLocal" }
    }
}
