/*
 * Declares the two sides of the add-intercom screen. The presenter fetches an activation code and
 * saves the flat number. The view gets the code, the saved intercom, or an error text for the flat
 * dialog.
 */
package by.pribevia.cctv.ui.intercom.add_intercom

import android.content.Context
import by.pribevia.cctv.mvp.BasePresenter
import by.pribevia.cctv.mvp.BaseView
import com.sysanex.aipixmobilesdk.models.ActivationCode
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

interface AddIntercomContract {

    interface View : BaseView {

        fun showActivationCode(data: ActivationCode)

        fun successSetFlat(intercom: VideocontrolIntercom)

        fun errorSetFlat(message: String)
    }

    interface Presenter : BasePresenter<View> {

        fun getActivationCode(
            context: Context
        )

        fun setFlat(
            context: Context,
            idIntercom: String,
            flat: String
        )
    }
}
