/*
 * A base class for fragments that reaches the hosting activity through cast accessors and
 * publishes camera, group and event lists by calling onNext on that activity's shared fields. The
 * baseActivity, mainActivity and authActivity accessors use hard casts, so they throw if the
 * fragment is detached or hosted elsewhere. The widget accessors use safe casts and return null
 * instead. The three event setters catch those failures and only print them, but the camera and
 * group setters let them propagate.
 */
package by.pribevia.cctv.ui.navigation

import androidx.fragment.app.Fragment

import by.pribevia.cctv.localData
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity

import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

open class BaseFragment : Fragment() {

    /**
     * This is re-evaluated on every access, so the cast is checked each time and fails when
     * activity is null or of another type.
     */
    val baseActivity : BaseActivity
        get(){
            return activity as BaseActivity
        }

    val mainActivity : MainActivity
        get(){
            return activity as MainActivity
        }

    val authActivity : AuthActivity
        get(){
            return activity as AuthActivity
        }

    /**
     * A safe cast, so this is null when the host is not a CameraWidgetActivity.
     */
    protected val cameraWidgetActivity : CameraWidgetActivity?
        get(){
            return activity as? CameraWidgetActivity
        }

    protected val intercomWidgetActivity : IntercomWidgetActivity?
        get(){
            return activity as? IntercomWidgetActivity
        }


    /**
     * These setters have no try/catch, so a non-BaseActivity host makes them throw to the caller.
     */
    protected fun setCamerasAll(newTree: ArrayList<VideocontrolCamera>) {
        baseActivity.camerasListAll.onNext(newTree)
    }

    protected fun setAllTreeCameras(allTree: ArrayList<VideocontrolChildCamera>) {
        baseActivity.camerasAll.onNext(allTree)
    }

    protected fun setFavorite(newFavorite: ArrayList<VideocontrolCamera>) {
        baseActivity.camerasFavorite.onNext(newFavorite)
    }

    fun setGroups(newGroups: ArrayList<VideocontrolChildCamera>) {
        baseActivity.camerasGroups.onNext(newGroups)
    }

    /**
     * The stored list is the same instance that was passed in, while subscribers get a shallow
     * ArrayList copy. The emission happens only when needSetSubject is true, so by default only
     * the field changes.
     */
    protected fun setMarksAll(newMarksAll: ArrayList<VideocontrolEvent>, needSetSubject: Boolean = false) {
        try {
            mainActivity.listAllEventsCustom = newMarksAll
            if (needSetSubject) mainActivity.subjectEventsCustom.onNext(ArrayList(newMarksAll))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun setEventsAll(newMarksAll: ArrayList<VideocontrolEvent>, needSetSubject: Boolean = false) {
        try {
            mainActivity.listAllEventsSystem = newMarksAll
            if (needSetSubject) mainActivity.subjectEventsSystem.onNext(ArrayList(newMarksAll))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun setEventsAnalyticAll(newMarksAll: ArrayList<VideocontrolEvent>, needSetSubject: Boolean = false) {
        try {
            mainActivity.listAllEventsAnalytic = newMarksAll
            if (needSetSubject) mainActivity.subjectEventsAnalytic.onNext(ArrayList(newMarksAll))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getStringForLayoutByKey(key: String): String {
        return localData.getStringForLayoutByKey(key)
    }
}
