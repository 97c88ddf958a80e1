/*
 * Runs the language selection screen. When the view is created, the fragment injects and attaches
 * the presenter, sets up the toolbar, and asks for the language list. The presenter answers
 * through showLanguages, which builds the adapter. Tapping a different language stores it in
 * localData, swaps the checked rows, resets the translation revision, applies the locale and
 * restarts the activity. lastChosenPosition is shared by both adapter callbacks: binding the
 * checked row sets it, and each tap is compared against it.
 */
package by.pribevia.cctv.ui.settings.language

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.changeLocale
import by.pribevia.cctv.ui.utils.changeNavigationBarByKey
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.triggerRebirth

import javax.inject.Inject

import logcat.logcat

class LanguageSettingsFragment : BaseFragment(), LanguageSettingsContract.View {

    /**
     * Stays 0 until a bound row matches the chosen language. With the chosen code "en" at index 1,
     * binding sets it to 1, so a tap on 0 proceeds and a tap on 1 does nothing.
     */
    var lastChosenPosition: Int = 0

    @Inject
    lateinit var presenter: LanguageSettingsContract.Presenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_language_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection has to come before attachView, because presenter is a lateinit field that is
        // filled by this call.
        App.appComponent?.inject(this)

        presenter.attachView(this)

        requireView().findViewById<ImageView>(R.id.iv_back_toolbar).setSafeOnClickListener {
            mainActivity.onBackPressed()
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).text = getStringForLayoutByKey("language")

        // The presenter delivers the list only to an attached view, so this call must follow
        // attachView.
        presenter.getLanguages()
    }

    override fun showLanguages(list: ArrayList<Pair<String, String>>) {
        // The list is shown only while the fragment is visible and hosted by a MainActivity that
        // is not finishing or destroyed. Otherwise the list is dropped.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity && isVisible) {

            LanguageAdapter(list).apply {
                onClick = { clickPosition ->
                    if (clickPosition != lastChosenPosition) {

                        // The loading overlay covers the screen while the locale changes and the
                        // activity restarts.
                        showOrHideProgressBar(true)

                        logcat { "list[clickPosition].second = ${list[clickPosition].second}" }

                        localData.chosenLanguage = list[clickPosition].second

                        localData.displayedLanguage = list[clickPosition].second

                        notifyItemChanged(clickPosition, true) //only the newly selected language is checked
                        // The false payload unchecks the previously chosen row without rebinding
                        // it.
                        notifyItemChanged(lastChosenPosition, false)

                        lastChosenPosition = clickPosition

                        // The presenter passes localData.revision with its translation request, so
                        // resetting it to 0 makes the next request start from revision 0 for the
                        // new language.
                        localData.revision = 0

                        changeLocale(mainActivity)//change current language to chosen language

                        mainActivity.triggerRebirth()//restart with the new language
                    }
                }

                saveLastPosition = {
                    lastChosenPosition = it
                }
            }.also { adapterLanguage ->
                requireView().findViewById<RecyclerView>(R.id.rv_list_languages)?.setHasFixedSize(true)
                // The fixed-size flag and the linear layout manager are set before the adapter, so
                // the list is laid out as soon as the adapter is attached.
                requireView().findViewById<RecyclerView>(R.id.rv_list_languages)?.layoutManager =
                        LinearLayoutManager(mainActivity)
                requireView().findViewById<RecyclerView>(R.id.rv_list_languages)?.adapter = adapterLanguage
            }
        }
    }

    /**
     * Only a true value acts: it changes the bar colours and reveals the activity's loading frame.
     * A false value and screenNumber change nothing here.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        if (show) {

            mainActivity.changeStatusBarByKey("KEY_EXPANDED")

            // STATIC color for navigation bar
            changeNavigationBarByKey(mainActivity, "GRAY")

            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(false)
        }
    }

    override fun showToast(text: String) {
        context?.let { text.showToast(it) }
    }

    override fun onDestroy() {
        // onDestroy can run without onViewCreated having injected the presenter, so the presenter
        // is only touched once it is initialized.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }

        super.onDestroy()
    }
}
