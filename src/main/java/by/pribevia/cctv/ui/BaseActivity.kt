/*
 * Base activity that ties Cicerone navigation to the screen lifecycle and holds state shared by
 * its fragments. A BaseNavigator is built in onCreate and set on the navigator holder only between
 * onResumeFragments and onPause, so router commands are not applied by it while paused. Back
 * presses go first to the fragment in containerID, which may intercept them, and otherwise to
 * router.exit. The fields hold screen state, pagination counters and Rx subjects that fragments
 * reach through this activity.
 */
package by.pribevia.cctv.ui

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.data.ChildUpdateModelData
import by.pribevia.cctv.data.ParentUpdateModelData
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment
import by.pribevia.cctv.ui.main.ActionsCameraAdapter
import by.pribevia.cctv.ui.main.ActionsGroupAdapter
import by.pribevia.cctv.ui.navigation.BaseNavigator
import by.pribevia.cctv.ui.navigation.NavigationResolver
import by.pribevia.cctv.ui.navigation.OnBackInterceptCallback
import by.pribevia.cctv.ui.utils.LocalizedTextView
import com.google.android.material.snackbar.Snackbar
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import ru.terrakok.cicerone.Cicerone
import ru.terrakok.cicerone.NavigatorHolder
import ru.terrakok.cicerone.Router

@Suppress("LeakingThis")
abstract class BaseActivity : AppCompatActivity(),
        NavigationResolver {

    var addedContractId: String = ""
    private lateinit var navigator: BaseNavigator
    /**
     * router and navigatorHolder come from this one Cicerone instance, so commands sent through
     * router reach whichever navigator is currently set on the holder.
     */
    private val cicerone: Cicerone<Router> = Cicerone.create()
    private val navigatorHolder: NavigatorHolder = cicerone.getNavigatorHolder()
    override val router: Router = cicerone.getRouter()
    private val fragmentManager: FragmentManager = supportFragmentManager
    override val fragmentManager2: FragmentManager
        get() = fragmentManager

    //OTHER SCREEN--------------------------------------------------------------------------------------------
    var camerasFragment: CamerasFragment? = null
    var chooseCameraFragment: ChooseCameraFragment? = null
    var savedRecyclerState: Parcelable? = null
    var clickedParentPosition: Int? = null
    var clickedGroupId: Int? = null
    var adapterActions: ActionsCameraAdapter? = null
    var adapterActionsGroup: ActionsGroupAdapter? = null
    var needRestoreAll: Boolean = false
    var needRestoreMarks: Boolean = false
    var needRestoreFavorite: Boolean = false
    var needRestoreGroup: Boolean = false
    var isWidgetScreen: Boolean = false

    //PAGINATION -----------------------------------------------------------------------------------------------
    var nextLoadPageGroup: Int = 1
    var currentLoadPageGroup: Int = 1
    var nextLoadPageMarks: Int = 1
    var currentLoadPageMarks: Int = 1
    var nextLoadPageEventSystem: Int = 1
    var currentLoadPageEventSystem: Int = 1
    var nextLoadPageEventAnalytic: Int = 1
    var currentLoadPageEventAnalytic: Int = 1

    //RX SUBJECTS----------------------------------------------------------------------------------------------
    val camerasListAll: BehaviorSubject<ArrayList<VideocontrolCamera>> = BehaviorSubject.create()
    val camerasAll: BehaviorSubject<ArrayList<VideocontrolChildCamera>> = BehaviorSubject.create()
    val camerasAllUpdate: PublishSubject<ParentUpdateModelData> = PublishSubject.create()
    val camerasFavorite: BehaviorSubject<ArrayList<VideocontrolCamera>> = BehaviorSubject.create()
    val camerasFavoriteUpdate: PublishSubject<ChildUpdateModelData> = PublishSubject.create()
    val camerasGroups: BehaviorSubject<ArrayList<VideocontrolChildCamera>> = BehaviorSubject.create()
    val camerasGroupsUpdate: PublishSubject<ParentUpdateModelData> = PublishSubject.create()
    val permissionsList: BehaviorSubject<ArrayList<String>> = BehaviorSubject.create()

//--------------------------------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navigator is lateinit, so it must exist before onResumeFragments sets it on the holder;
        // reading it earlier throws.
        navigator = BaseNavigator(this)
    }

    override fun showSystemMessage(message: String?) {
        // A null message falls back to the localized "empty_message" string.
        Toast.makeText(this, message ?: getStringForLayoutByKey("empty_message"), Toast.LENGTH_SHORT).show()
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        navigatorHolder.setNavigator(navigator)
    }

    override fun onPause() {
        // Detached before super.onPause, so router commands are applied only while fragments are
        // resumed.
        navigatorHolder.removeNavigator()
        super.onPause()
    }

    override fun onBackPressed() {
        // A null result is not an OnBackInterceptCallback, so it falls through to router.exit;
        // when the fragment reports isBackActionIntercept, the press is consumed and router.exit
        // is skipped.
        fragmentManager2.findFragmentById(containerID)
                .let { fragment ->
                    if (fragment is OnBackInterceptCallback && fragment.isBackActionIntercept) {
                        return
                    } else {
                        router.exit()
                    }
                }
    }

    override fun exit() {
        // finishAffinity closes this activity and every activity below it in the current task with
        // the same affinity.
        finishAffinity()
    }

    private fun useTitle(): Boolean {
        // Always true here, so onStart sets the title whenever an action bar exists.
        return true
    }

    override fun onStart() {
        super.onStart()
        if (supportActionBar != null && useTitle()) {
            // The activity title, with null replaced by an empty string, is copied to the action
            // bar.
            var title = title
            if (title == null) {
                title = ""
            }
            supportActionBar?.title = title
        }
    }

    fun getStringForLayoutByKey(key: String): String {
        // Delegates to the shared localData lookup, so strings follow its current localization.
        return localData.getStringForLayoutByKey(key)
    }

    fun showSnackBar(view: View, message: String) {
        // An empty message shows nothing.
        if (TextUtils.isEmpty(message)) return
        val bar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        bar.view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))

        val snackbarText = bar.view.findViewById<LocalizedTextView>(R.id.snackbar_text)
        // White text on the primary-color background, with up to 8 lines so long messages are not
        // cut short.
        snackbarText.setTextColor(Color.WHITE)
        snackbarText.maxLines = 8
        bar.show()
    }
}
