/*
 * Builds and shows AlertDialogs for the screens. The private builder makes a non-cancelable dialog
 * with localized retry and cancel buttons in the primary colour, and showOkDialog shows it.
 * showSimpleAlertDialog builds a plain dialog with caller-supplied texts and actions. Both public
 * methods show nothing once the activity is finishing or destroyed.
 */
package by.pribevia.cctv.ui.dialogs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import androidx.core.content.ContextCompat

import by.pribevia.cctv.R
import by.pribevia.cctv.localData

class DialogInternetUtils {
    /**
     * Each button is added only when its listener is non-null, and its label comes from the
     * localized "retry" or "cancel" key. The dialog is returned unshown.
     */
    private fun showDialog(activityContext: Context, message: String?,
                           listenerPositiveButton: DialogInterface.OnClickListener?,
                           listenerNegativeButton: DialogInterface.OnClickListener?): AlertDialog {
        val builder = AlertDialog.Builder(activityContext, R.style.AlertDialogStyle)
        builder.setTitle("")
        if (message != null) {
            builder.setMessage(message)
        }
        builder.setCancelable(false)
        if (listenerPositiveButton != null) {
            builder.setPositiveButton(
                localData.getStringForLayoutByKey("retry"),
                listenerPositiveButton
            )
        }
        if (listenerNegativeButton != null) {
            builder.setNegativeButton(
                localData.getStringForLayoutByKey("cancel"),
                listenerNegativeButton
            )
        }
        val dialog = builder.create()
        // The button colours are set in the show listener because the buttons are only reachable
        // after the dialog is shown.
        dialog.setOnShowListener { _ ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    activityContext,
                    R.color.colorPrimary
                )
            )
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(
                    activityContext,
                    R.color.colorPrimary
                )
            )
        }
        try {
            // Cancel-on-outside-touch stays off, so setCancelable(false) above keeps holding and
            // back does not dismiss the dialog.
            dialog.setCanceledOnTouchOutside(false)
        } catch (e: Exception) {
            e.message
        }
        return dialog
    }

    fun showOkDialog(
        activityContext: Context, message: String,
        listener: DialogInterface.OnClickListener
    ) {
        try {
            // The same listener handles both buttons, so the callback must tell retry from cancel
            // by the clicked button index it receives.
            val dialog = showDialog(activityContext, message, listener, listener).apply {
                setCanceledOnTouchOutside(false)
            }
            // If the context is not an Activity, the cast throws and the catch below swallows it,
            // so no dialog appears.
            if ((activityContext as Activity).isFinishing || activityContext.isDestroyed) return
            dialog.show()
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The negative button is added only when cancelText is non-null, and cancelAction may still be
     * null. The builder is returned whether or not it was shown.
     */
    fun showSimpleAlertDialog(
        activity: Activity,
        title: String,
        message: String,
        okText: String,
        okAction: () -> Unit,
        cancelText: String? = null,
        cancelAction: (() -> Unit)? = null
    ): AlertDialog.Builder {
        val builder = AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText) { di, _ ->
                okAction.invoke()
                di.dismiss()
            }
        cancelText?.let {
            builder.setNegativeButton(it) { di, _ ->
                cancelAction?.invoke()
                di.dismiss()
            }
        }
        if (!activity.isFinishing && !activity.isDestroyed) {
            // Builder.show() creates a new dialog on each call, so calling show() again on the
            // returned builder opens a second dialog.
            builder.show()
        }
        return builder
    }
}
