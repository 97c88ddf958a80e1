/*
 * Shows the welcome screen for a user who has no profile yet, with a text and an icon that both
 * open the new-profile screen through the router. Local data is saved when the view is created and
 * again on every resume. Each resume also switches the status and navigation bars to the primary
 * style. The three screen texts are set in code from localized keys rather than from the layout.
 */
package by.pribevia.cctv.ui.auth.central

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.network.isCentralApp
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.changeNavigationBarByKey
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import logcat.logcat

class WelcomeFragment : BaseFragment() {
    val TAG = "WelcomeFragment"
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Saving happens before inflation and is repeated in setConfigs on every resume.
        localData.saveDataLocal(authActivity)
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /** создать профиль **/
        requireView().findViewById<LocalizedTextView>(R.id.tv_create_profile).setSafeOnClickListener { openScreenCreateProfile() }
        requireView().findViewById<ImageView>(R.id.iv_create_profile).setSafeOnClickListener { openScreenCreateProfile() }
        authActivity.passDataToScreen()
        requireView().findViewById<LocalizedTextView>(R.id.tv_main).text =
            this.getStringForLayoutByKey("welcome_to")
        requireView().findViewById<LocalizedTextView>(R.id.localizedTextView2).text =
            this.getStringForLayoutByKey("error_no_profile")
        requireView().findViewById<LocalizedTextView>(R.id.tv_create_profile).text =
            this.getStringForLayoutByKey("create_profile")

        // SRC_ATOP tints the logo's opaque pixels white whatever their original colour and keeps
        // transparent areas clear.
        requireView().findViewById<ImageView>(R.id.logoWelcome).setColorFilter(
            ContextCompat.getColor(authActivity, R.color.white), PorterDuff.Mode.SRC_ATOP)
    }

    override fun onResume() {
        super.onResume()
        logcat { "onResume" }
        // Runs each time the screen comes back, so bar styles changed by other screens, such as
        // QRCameraFragment's, are reset.
        setConfigs()
    }

    private fun setConfigs(){
        localData.saveDataLocal(authActivity)
        try {
            // Its result is ignored; if it throws, both bar changes are skipped and the exception
            // is swallowed.
            isCentralApp()
            authActivity.changeStatusBarByKey("KEY_PRIMARY")
            changeNavigationBarByKey(authActivity, "KEY_PRIMARY")
        } catch (e: Exception){
            e.message
        }
    }

    private fun openScreenCreateProfile(){
        // The screen key is a string that the router resolves, so it must match the key registered
        // for the new-profile screen.
        authActivity.router.navigateTo("SCREEN_CENTRAL_PROFILE_NEW")
    }
}
