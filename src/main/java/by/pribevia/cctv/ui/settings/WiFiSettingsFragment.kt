/*
 * Lets the user choose between two Wi-Fi options stored in prefs.neverShowWifi, shown as a pair of
 * radio buttons. When the screen opens, both buttons are set from the stored value. Each choice
 * then goes through setWiFiCheckSetting, which writes the preference and sets both buttons again
 * so that exactly one stays checked.
 */
package by.pribevia.cctv.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton

import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

class WiFiSettingsFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wifi_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = view.run {
        super.onViewCreated(view, savedInstanceState)

        // The first button stands for neverShowWifi being true and the second for it being false.
        requireView().findViewById<RadioButton>(R.id.settings_choice_first).isChecked =
            prefs.neverShowWifi
        requireView().findViewById<RadioButton>(R.id.settings_choice_second).isChecked =
            !prefs.neverShowWifi

        // The first choice reacts to taps anywhere on its row layout, while the second reacts only
        // to taps on its radio button.
        requireView().findViewById<LinearLayout>(R.id.lnr_setting_first).setSafeOnClickListener {
            setWiFiCheckSetting(true)
        }

        requireView().findViewById<RadioButton>(R.id.settings_choice_first)
            .setText(getStringForLayoutByKey("wifi_settings_choice_first"))
        requireView().findViewById<RadioButton>(R.id.settings_choice_second)
            .setText(getStringForLayoutByKey("wifi_settings_choice_second"))

        requireView().findViewById<RadioButton>(R.id.settings_choice_second).setSafeOnClickListener {
            setWiFiCheckSetting(false)
        }

        requireView().findViewById<ImageView>(R.id.iv_back_toolbar).setSafeOnClickListener {
            mainActivity.onBackPressed()
        }
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
            .setText(getStringForLayoutByKey("wifi_settings_text"))
    }


    /**
     * The preference is written before the buttons are updated, and both buttons are set
     * explicitly. For example, value false checks the second button and unchecks the first.
     */
    private fun setWiFiCheckSetting(value: Boolean) {
        prefs.neverShowWifi = value
        requireView().findViewById<RadioButton>(R.id.settings_choice_first).isChecked = value
        requireView().findViewById<RadioButton>(R.id.settings_choice_second).isChecked = !value
    }
}
