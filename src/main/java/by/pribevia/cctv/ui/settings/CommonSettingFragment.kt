/*
 * Shows the general settings screen, with a toolbar that has a back arrow and a localized title,
 * and a list of four localized entries. Taps on the entries are routed by position to the main
 * activity. The order of the list and the when branches must stay in step.
 */
package by.pribevia.cctv.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.openAppGooglePlay
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class CommonSettingFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_common_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?): Unit = view.run {
        super.onViewCreated(view, savedInstanceState)

        // Calling onBackPressed on the main activity makes the toolbar arrow act like the system
        // back action.
        requireView().findViewById<ImageView>(R.id.iv_back_toolbar).setSafeOnClickListener {
            mainActivity.onBackPressed()
        }
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
            .setText(getStringForLayoutByKey("title_settings"))

        // The order here sets the positions handled below: 0 is Wi-Fi, 1 is language, 2 is
        // vibration and 3 is version.
        val list = ArrayList<String>().apply {
            add(LocalData.getStringForLayoutByKey("wifi_settings_text"))
            add(LocalData.getStringForLayoutByKey("language"))
            add(LocalData.getStringForLayoutByKey("vibration"))
            add(LocalData.getStringForLayoutByKey("version"))
        }

        val adapter = CommonSettingsAdapter(
            list
        ).apply {
            // Positions follow the list above; "version" opens the store page
            setOnClick { number ->
                when (number) {
                    0 -> {
                        mainActivity.openWiFiSettingsFragment()
                    }

                    1 -> {
                        mainActivity.openLanguageSettingsFragment()
                    }

                    // Position 2, vibration, has no branch, so tapping that row does nothing.
                    3 -> {
                        mainActivity.openAppGooglePlay()
                    }
                }
            }
        }

        // The safe call skips list setup if the layout has no rv_common_settings view.
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the
        // adapter's contents.
        requireView().findViewById<RecyclerView>(R.id.rv_common_settings)?.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mainActivity)
            this.adapter = adapter
        }
    }
}
