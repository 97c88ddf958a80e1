/*
 * Builds an AlertDialog whose texts come from LocalData keys. The rate and write-to-support
 * buttons run callbacks that the caller sets before showing the dialog; "not now" only adds one to
 * a counter in prefs.
 */
package by.pribevia.cctv.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.utils.manager.LocalData

/**
 * Asks the user to rate the app: rate, write to support, or not now (counted in prefs; the
 * prompt stops after four of them).
 */
class RateAppDialogFragment : DialogFragment() {

    /**
     * The callbacks are held only by this instance and are not put in arguments. A dialog the
     * system recreates has them null, and those buttons then just close it.
     */
    private var onClickYes: (() -> Unit)? = null
    private var onClickWriteUs: (() -> Unit)? = null

    fun setOnClickYes(action: () -> Unit) {
        onClickYes = action
    }

    fun setOnClickWriteUs(action: () -> Unit) {
        onClickWriteUs = action
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.AlertDialogStyle)
            .setTitle(LocalData.getStringForLayoutByKey("rate_app_title"))
            .setMessage(LocalData.getStringForLayoutByKey("rate_app_text"))
            .setPositiveButton(LocalData.getStringForLayoutByKey("rate_app_yes")) { _, _ -> onClickYes?.invoke() }
            .setNeutralButton(LocalData.getStringForLayoutByKey("write_us")) { _, _ -> onClickWriteUs?.invoke() }
            .setNegativeButton(LocalData.getStringForLayoutByKey("not_now")) { _, _ -> prefs.countClickNotNow += 1 }
            .create()
}
