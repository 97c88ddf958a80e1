/*
 * Handles a tap on a mark by opening archive playback or the marks bottom sheet. Marks without a
 * from time or a camera do nothing, and users without the archives-show permission get only a
 * toast.
 */
package by.pribevia.cctv.ui.marks

import by.pribevia.cctv.network.models.Mark
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.userStorage

internal class MarkClickHandler(private val fragment: MarksFragment) : (Mark) -> Unit {
    override fun invoke(mark: Mark) {
        mark.from?.let { fromDate ->
            mark.camera?.let { camera ->
                val permissions = userStorage.getUserData()?.permissions ?: listOf()
                if (permissions.none { it.name == "archives-show" }) {
                    fragment.showToast(fragment.getStringForLayoutByKey("err_archive_permission_deny"))
                    return
                }
                // Archive playback is chosen only when both dates are non-empty and the camera's
                // start_at is not after the mark's from time; otherwise the mark is shown in the
                // bottom sheet.
                if (camera.start_at.isNotEmpty() && fromDate.isNotEmpty() &&  !setCalendarByDateServer(camera.start_at).after(setCalendarByDateServer(fromDate))) {
                    // Nothing happens if the fragment has no activity, or the activity is
                    // destroyed, finishing or not a MainActivity.
                    fragment.activity?.let { activity ->
                        if (!activity.isDestroyed && !fragment.activity!!.isFinishing && fragment.activity is MainActivity) {
                            // The pair's first value is the child camera list and its second,
                            // converted with toInt, is the initial camera for the Wi-Fi dialog.
                            fragment.mainActivity.getChildCamerasForShow(camera).let { cameras ->
                                showCheckWifiDialog(
                                    activity = fragment.baseActivity,
                                    mainActivity = fragment.mainActivity,
                                    time = fromDate,
                                    childCams = cameras.first,
                                    initialCam = cameras.second.toInt(),
                                    isFromMarks = fragment.modelData != null,
                                    isShowStream = {
                                        prefs.streamMarks = prefs.SHOW
                                        fragment.saveRecyclerState()
                                    })
                            }
                        }
                    }
                } else {
                    fragment.mainActivity.showHideBottomSheetMarks(true, mark)
                }
            }
        }
    }
}
