/*
 * Supplies a fixed language list and loads translation dictionaries. getDictionariesServer marks
 * the first launch as loaded and saves the local dictionaries. It then requests server
 * translations for the chosen language and stored revision, with a three-second timeout. On
 * success it stores the returned revision and JSON. On failure it stores localData.emptyObject. In
 * both cases action runs afterwards. Pending requests sit in compositeDisposable, which destroy
 * clears.
 */
package by.pribevia.cctv.ui.settings.language

import android.content.Context

import by.pribevia.cctv.localData
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.userStorage

import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class LanguageSettingsPresenter @Inject constructor() : LanguageSettingsContract.Presenter {

    @Inject
    lateinit var apiManager: NetworkManager
    private var view: LanguageSettingsContract.View? = null
    private var compositeDisposable = CompositeDisposable()

    /**
     * A new list is built on each call and delivered only if a view is attached. Its order fixes
     * the row positions: "ru" at 0 and "en" at 1.
     */
    override fun getLanguages() {
        arrayListOf<Pair<String, String>>(
            Pair("Русский", "ru"),
            Pair("English", "en")
        ).apply {
            view?.showLanguages(this)
        }
    }

    override fun getDictionariesServer(context: Context, action: () -> Unit) {

        userStorage.firstLaunchLoaded()

        val language = localData.chosenLanguage // chosen language for selected translation

        val revision = localData.revision //version of translation - int

        saveDictionariesLocal(context)// saving until server translation

        // A response slower than 3000 ms is treated as an error, so the error branch runs and
        // stores the empty object instead.
        apiManager.getTranslations(language, revision).timeout(3_000L, TimeUnit.MILLISECONDS)
            .subsIoObsMain()
            .subscribe({ response ->

                response.revision?.let {
                    // If the response carries no revision, the stored one is kept unchanged.
                    localData.revision = it
                }

                // A missing json field falls back to localData.emptyObject, so something is always
                // saved before action runs.
                saveDictionariesServer((response.json?.toString() ?: localData.emptyObject))

                action()

            }, {
                //action even on error, with an empty dictionary
                saveDictionariesServer(localData.emptyObject)

                action()

            }).addTo(compositeDisposable)
    }

    private fun saveDictionariesServer(json: String) {
        localData.saveDataServer(json)
    }

    private fun saveDictionariesLocal(context: Context) {
        localData.saveDataLocal(context)
    }

    override fun detachView(view: LanguageSettingsContract.View) {
        this.view = null
    }

    override fun attachView(view: LanguageSettingsContract.View) {
        this.view = view
    }

    override fun destroy() {
        // clear disposes any pending request, so its callbacks and action no longer run, and it
        // leaves the container usable for later subscriptions.
        compositeDisposable.clear()
    }

}
