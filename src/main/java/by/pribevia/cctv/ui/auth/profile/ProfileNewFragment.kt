/*
 * Lets the user create, edit or delete a server profile made of a name and an API URL, entered by
 * hand or filled from a scanned QR code. The adapter's callbacks set three flags (fields valid,
 * URL checked, URL looks like a web address), and these decide whether the one bottom button
 * checks the URL with getStaticBasic or saves with saveProfile. isRedacting and profileUser must
 * be set before onViewCreated runs, since only that method reads them to choose the mode. Saving
 * or deleting writes the list to profileStorage, then restarts the app when at most one profile is
 * left or leaves the screen otherwise.
 */
package by.pribevia.cctv.ui.auth.profile

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ObjectQR
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.di.NetworkModule
import by.pribevia.cctv.prefs
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.ui.auth.central.NewProfileAdapter
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.changeNavigationBarByKey
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isInvisible
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.ui.utils.triggerRebirth
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable

class ProfileNewFragment : BaseFragment() {
    var adapter: NewProfileAdapter? = null
    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    var textQRResult: String = ""
    var profileUser: ProfileUser? = null
    /**
     * Read only in onViewCreated, so it must be set before the view is created; when true,
     * profileUser must be non-null or the edit branch throws.
     */
    var isRedacting: Boolean = false
    var isFieldsValidated: Boolean = false
    /**
     * Becomes true only after a successful server check of the URL still in the field, and returns
     * to false on every URL edit or failed check.
     */
    var isUrlChecked: Boolean = false
    /**
     * Holds the adapter's latest report on whether the URL text looks like a web address.
     */
    var isWebUrl: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        changeStatusBarByKey(authActivity, "KEY_HIDDEN")
        changeNavigationBarByKey(authActivity, "WHITE")

        requireView().findViewById<ImageView>(R.id.iv_back_toolbar).setSafeOnClickListener {
            // Pushes an empty value into qrLine before leaving; the subscriber below ignores empty
            // values.
            authActivity.qrLine.onNext("")
            Thread.sleep(200L)
            authActivity.router.exit()
        }

        // The name label comes from the localized key lookup, while the URL label comes from
        // string resources and falls back to an empty string when the fragment has no context.
        adapter = NewProfileAdapter(
            arrayOf(
                getStringForLayoutByKey("array_new_profile_name"),
                context?.resources?.getString(R.string.array_new_profile_url) ?: ""
            )
        )
        if (!isRedacting)
            requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
                .text = getStringForLayoutByKey("new_profile")
        else {
            requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).text = profileUser?.name
            // In edit mode the adapter is filled from the stored profile, and the delete icon is
            // shown and tinted.
            adapter?.setProfileToFields(profileUser!!)
            requireView().findViewById<ImageView>(R.id.menu_item_1).isGone(false)
            requireView().findViewById<ImageView>(R.id.menu_item_1).setImageResource(R.drawable.icon_delete)
            requireView().findViewById<ImageView>(R.id.menu_item_1).setColorFilter(ContextCompat.getColor(authActivity, R.color.txt_black), PorterDuff.Mode.MULTIPLY)
            // Delete the edited profile; restart the app when at most one profile remains
            requireView().findViewById<ImageView>(R.id.menu_item_1).setSafeOnClickListener {
                try {
                    // Example: stored ids [1, 2, 3] and deleting 2 leave [1, 3]; two profiles
                    // remain, so there is no restart, and if 2 was active then 1 becomes active
                    // and the graph is rebuilt. Any exception in this block is caught and dropped.
                    val data = profileData().filter { it.id != profileUser?.id }
                    profileStorage.setProfileData(data.toMutableList() as ArrayList<ProfileUser>)
                    if (profileStorage.getProfileData()!!.isEmpty() || profileStorage.getProfileData()!!.size == 1) {
                        profileStorage.profile = null
                        triggerRebirth(authActivity)
                    } else {
                        if (profileStorage.profile?.id == profileUser?.id) {
                            profileStorage.profile = profileStorage.getProfileData()?.first()
                            App.instance.buildDagger("1")
                        }
                        authActivity.onBackPressed()
                    }
                } catch (e: Exception) { e.message }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_profiles).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.rv_profiles).layoutManager = LinearLayoutManager(authActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_profiles).adapter = adapter?.apply {

            // The button follows the flags: all three true gives an enabled Save; checked web URL
            // with invalid fields gives a grey, unclickable Save; an unchecked web URL gives an
            // enabled Check URL; otherwise Check URL is grey and unclickable.
            actionFieldsValidated = { success ->
                isFieldsValidated = success

                if (isFieldsValidated && isUrlChecked && isWebUrl) {
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).isClickable = true
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).text = getStringForLayoutByKey("save")
                } else if (!isFieldsValidated && isUrlChecked && isWebUrl) {
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).isClickable = false
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).setBackgroundResource(R.color.gray_text)
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).text = getStringForLayoutByKey("save")
                } else if (isWebUrl) {
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).isClickable = true
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).text = getStringForLayoutByKey("check_url")
                } else {
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).isClickable = false
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).setBackgroundResource(R.color.gray_text)
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).text = getStringForLayoutByKey("check_url")
                }
            }

            // Any URL change drops the earlier check, so the user has to check again before Save
            // can run.
            actionUrlChanged = { text ->
                isUrlChecked = false
                isWebUrl = text

                requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).text = getStringForLayoutByKey("check_url")
                if (text) {
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).isClickable = true
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).setBackgroundResource(R.color.colorPrimary)
                } else {
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).isClickable = false
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).setBackgroundResource(R.color.gray_text)
                }
            }
        }

        // Opens the camera screen; its result comes back as a string through qrLine, handled by
        // the subscriber below.
        requireView().findViewById<LinearLayout>(R.id.lnrQR).isGone(false)
        requireView().findViewById<LinearLayout>(R.id.lnrQR).setSafeOnClickListener {
            authActivity.router.navigateTo("SCREEN_QR_CAMERA")
        }

        requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).isGone(false)
        requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).setSafeOnClickListener {
            // With the flags false the click does nothing, which matches the grey, unclickable
            // states set above.
            if (isFieldsValidated && isUrlChecked && isWebUrl) {
                saveProfile()
            } else if (isWebUrl) {
                getStaticBasic()
            }
        }

        authActivity.qrLine
            .obsMain()
            .subscribe(
                {
                    // Skips the empty values pushed on back, save and destroy.
                    if (it.isNullOrEmpty()) return@subscribe

                    try {
                        // The scan is read as JSON into ObjectQR, and its title and api_url become
                        // the name and URL; the payload asks the first two rows to rebind. A parse
                        // failure shows the "scan again" toast.
                        val objectQR = Gson().fromJson(it, ObjectQR::class.java)
                        adapter?.apply {
                            name = objectQR.title
                            url = objectQR.api_url
                        }
                        adapter?.notifyItemRangeChanged(0, 2, "UPDATE_PROFILE")
                    } catch (e: Exception) {
                        e.message
                        showToast(getStringForLayoutByKey("scan_again"))
                    }
                },
                { error -> error.printStackTrace() })
            .addTo(compositeDisposable)
    }

    private fun saveProfile() {
        try {
            // The adapter validates the fields in the current mode and reports each problem as a
            // toast; nothing is saved unless it returns true.
            if (adapter?.validateFieldsProfile(isRedacting) { message -> showToast(message) } == true) {
                val cachedProfile = adapter?.profile
                var profiles = profileData()
                // With no stored profiles, the new one also becomes the active profile.
                if (profiles.isEmpty()) {
                    if (cachedProfile != null) {
                        profiles.add(cachedProfile)
                        profileStorage.profile = cachedProfile
                    }
                } else {
                    // Editing replaces the stored entry with the same id, and also replaces the
                    // active profile when the ids match.
                    if (isRedacting) {
                        if (cachedProfile?.id == profileStorage.profile?.id)
                            profileStorage.profile = cachedProfile

                        for ((index, item) in profiles.withIndex())
                            if (cachedProfile != null && cachedProfile.id == item.id) {
                                profiles[index] = cachedProfile
                                break
                            }
                    } else {
                        if (cachedProfile != null) {
                            // The new id is the last element's id plus one, not the largest id: a
                            // list ending in id 5 gives 6.
                            cachedProfile.id = profiles[profiles.size - 1].id
                            cachedProfile.id = cachedProfile.id + 1
                            profiles.add(cachedProfile)
                        }
                    }
                }

                // After writing the list, the dependency graph is rebuilt and qrLine cleared. A
                // single stored profile means this was the first one, so the app restarts instead
                // of returning.
                profileStorage.setProfileData(profiles)
                App.instance.buildDagger("2")
                authActivity.qrLine.onNext("")
                if (profileStorage.getProfileData()!!.size == 1)
                    triggerRebirth(authActivity)
                else
                    authActivity.router.exit()
            }
        } catch (e: Exception) { e.message }
    }

    /**
     * Calls the server at the URL currently in the field and shows the progress bar during the
     * request.
     */
    private fun getStaticBasic() {
        requireView().findViewById<ProgressBar>(R.id.progressBarProfile)?.isInvisible(false)
        // The URL is captured at request time, so a reply for text the user has since edited is
        // not taken as a check.
        val checkedUrl = adapter!!.url
        NetworkModule().createServiceClient(checkedUrl)
            ?.getStaticBasic()
            ?.subsIoObsMain()
            ?.subscribe({
                requireView().findViewById<ProgressBar>(R.id.progressBarProfile)?.isInvisible(true)
                showToast(getStringForLayoutByKey("url_correct"))
                // Example: checking "a" and then typing "b" before the reply leaves isUrlChecked
                // false, and the button stays on Check URL.
                if (adapter?.url == checkedUrl) {
                    isUrlChecked = true
                    requireView().findViewById<LocalizedTextView>(R.id.btCheckOrSaveProfile).text =
                        getStringForLayoutByKey("save")
                }

                // The server's captcha and external-auth settings are stored whether or not the
                // URL has changed in the meantime, and a missing value counts as false.
                prefs.isCaptchaAvailable = it.is_captcha_available == true
                prefs.isExternalAuthEnabled = it.is_external_auth_enabled == true
            },
            {
                requireView().findViewById<ProgressBar>(R.id.progressBarProfile)?.isInvisible(true)
                showToast(getStringForLayoutByKey("url_error"))
                // A failed request hides the progress bar, shows an error toast and keeps the URL
                // unchecked.
                isUrlChecked = false
            })
            ?.addTo(compositeDisposable)
    }

    override fun onDestroy() {
        // Clears any pending scan and disposes every subscription added by this fragment.
        authActivity.qrLine.onNext("")
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Returns the stored list, or a new empty list when storage has none, cast to ArrayList so
     * callers can change it in place.
     */
    fun profileData(): ArrayList<ProfileUser> = (profileStorage.getProfileData() ?: arrayListOf()) as ArrayList<ProfileUser>
    /**
     * Binds the shared toast helper to the hosting activity.
     */
    fun showToast(text: String) = showToast(text, authActivity)
}
