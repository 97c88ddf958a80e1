/*
 * Lists the stored profiles and lets the user pick the current one, open one for editing or add a
 * new one. On leaving, it decides whether the app must restart. The id of the profile that was
 * current when the screen opened is kept. ProfilesAdapter's onClickCurrent writes the chosen
 * profile straight into profile storage, and the back button compares the two ids.
 */
package by.pribevia.cctv.ui.auth.central

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.getProfileStorage
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.hideKeyboard
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.triggerRebirth

class ProfilesFragment(
) : BaseFragment() {
    var adapter: ProfilesAdapter? = null

    private val TAG = "ProfilesFragment"

    /**
     * Id of the profile that was current when the view was created, or 0 when none was set.
     */
    var oldIdUserProfile = 0
    var profileUser: ProfileUser? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_profile_list, container, false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        authActivity.hideKeyboard()
        oldIdUserProfile = getProfileStorage().profile?.id ?: 0
        profileUser = getProfileStorage().profile
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)?.text =
            getStringForLayoutByKey("profiles")

        // getProfileData must not return null here, or the !! throws; the adapter gets a copy of
        // the list.
        val list = ArrayList(getProfileStorage().getProfileData()!!)

        // The callbacks are set inside apply, before the adapter is attached, so every holder it
        // creates receives them.
        adapter = ProfilesAdapter(list).apply {
            onClickCurrent = { it: ProfileUser ->
                getProfileStorage().apply {
                    profile = it
                }

            }
            onClickEdit = { it: ProfileUser ->
                authActivity.router.navigateTo(
                    "SCREEN_CENTRAL_PROFILE_EDIT",
                    it
                )
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_profiles)?.setHasFixedSize(true)

        requireView().findViewById<RecyclerView>(R.id.rv_profiles)?.setLayoutManager(
            LinearLayoutManager(
                authActivity
            )
        )

        requireView().findViewById<RecyclerView>(R.id.rv_profiles)?.setAdapter(adapter)


        requireView().findViewById<ImageView>(R.id.menu_item_2).isGone(true)
        requireView().findViewById<ImageView>(R.id.menu_item_1).isGone(false)
        requireView().findViewById<ImageView>(R.id.menu_item_1)
            ?.setImageResource(R.drawable.ic_plus)
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.setSafeOnClickListener {
            authActivity.router.navigateTo(
                "SCREEN_CENTRAL_PROFILE_NEW"
            )

        }
        requireView().findViewById<ImageView>(R.id.iv_back_toolbar)?.setSafeOnClickListener {
            // If the profile is the same as on entry, this is a plain back. Otherwise buildDagger
            // is called with "3" and the app is restarted through triggerRebirth. With no profile
            // set now, null never equals the stored id, so even 0 on entry leads to a restart.
            if (getProfileStorage().profile?.id == oldIdUserProfile)
                authActivity.onBackPressed()
            else {
                App.getInstance().buildDagger("3")
                authActivity.triggerRebirth()
            }

        }

    }


}
