/*
 * Builds an AlertDialog whose texts come from LocalData keys. The settings button asks the hosting
 * MainActivity to open the Wi-Fi settings screen; the continue button runs a callback the caller
 * supplies.
 */
package by.pribevia.cctv.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.manager.LocalData

/**
 * Warns that video is about to play over mobile data. The first button opens the Wi-Fi warning
 * settings, the second one goes on.
 */
class SettingsDialogFragment : DialogFragment() {

    /**
     * Held only by this instance. When it is null, for example after the system recreates the
     * dialog, continue just closes it.
     */
    private var onClickSecondButton: (() -> Unit)? = null

    fun setOnClickSecondButton(action: () -> Unit) {
        onClickSecondButton = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
            .setTitle(LocalData.getStringForLayoutByKey("wifi_settings_text"))
            .setMessage(LocalData.getStringForLayoutByKey("wifi_dialog_text"))
            .setNegativeButton(LocalData.getStringForLayoutByKey("title_settings")) { _, _ ->
                (activity as? MainActivity)?.openWiFiSettingsFragment()
            }
            .setPositiveButton(LocalData.getStringForLayoutByKey("continue")) { _, _ ->
                onClickSecondButton?.invoke()
            }
            .create()
}
