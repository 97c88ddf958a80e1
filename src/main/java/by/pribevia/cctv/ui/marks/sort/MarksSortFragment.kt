/*
 * Lets the user pick a sort key for marks and, unless the screen was opened in camera-marks mode,
 * choose between all cameras and a chosen subset. The pending sort comes from the activity's
 * temporary sort if one is set, otherwise from prefs, and the saved camera ids are parsed from a
 * JSON string held on the activity. Opening the camera picker first stores the pending sort on the
 * activity, so it is restored when this view is rebuilt. Saving writes the sort to prefs and sets
 * activity flags that tell the marks screen whether to reload.
 */
package by.pribevia.cctv.ui.marks.sort

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.network.models.Camera
import by.pribevia.cctv.network.models.CamerasAndGroupWrapper
import by.pribevia.cctv.network.models.ChildCamera
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.navigation.Orderable
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson

class MarksSortFragment : BaseFragment(), Orderable {

    /**
     * Set only through newInstance; when true, onViewCreated hides all camera-filter controls.
     */
    private var isCameraMarks: Boolean = false
    override val order = 2
    /**
     * Pending sort key; it reaches prefs only when the user taps save.
     */
    private var currentSort: String = ""
    /**
     * Camera ids restored from the saved JSON; they become the picker's preselection, and their
     * count is compared on save.
     */
    private val arrayCamerasId: MutableSet<Int> = mutableSetOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Hides the bottom navigation while this screen is shown.
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
        return inflater.inflate(R.layout.fragment_marks_sort, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isCameraMarks) {
            requireView().findViewById<LocalizedTextView>(R.id.choose_cameras_title).isGone(true)
            requireView().findViewById<LocalizedTextView>(R.id.choose_all_cameras).isGone(true)
            requireView().findViewById<LocalizedTextView>(R.id.choose_cameras).isGone(true)
        }
        // The temporary sort wins because it holds the unsaved choice made before the camera
        // picker was opened.
        currentSort = if (mainActivity.chosenTemporarySort.isNotEmpty()) {
            mainActivity.chosenTemporarySort
        } else {
            prefs.chosenSortMarks
        }
        // Highlights the button that matches the restored sort.
        setResetSavedSort(true)
        // Captured by the click listeners below; true means no camera filter is applied.
        var isChooseAllCameras = true
        try {
            // Any parse failure, such as a null or malformed string, falls through to the catch,
            // which selects all cameras.
            val savedSet = (Gson().fromJson(mainActivity.chosenCamerasMarks, MutableSet::class.java) as MutableSet<Int>)
            // A non-empty saved set counts only if "all cameras" was not already picked earlier in
            // this session.
            if (savedSet.isNotEmpty() && !mainActivity.chosenTemporaryAllCameras) {
                isChooseAllCameras = false
                arrayCamerasId.addAll(ArrayList(savedSet))
                // Three saved ids, for example, give the chosen-cameras title followed by " (3)".
                setChosenCamerasText(savedSet.size)
                // Passing false for needSetEnabled keeps the button clickable so the picker can be
                // reopened.
                setTextViewBackground(requireView().findViewById(R.id.choose_cameras), true, false)
            } else setTextViewBackground(requireView().findViewById(R.id.choose_all_cameras), true)
        } catch (e: Exception) {
            setTextViewBackground(requireView().findViewById(R.id.choose_all_cameras), true)
            e.message
        }
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).text = getStringForLayoutByKey("sort_title")
        requireView().findViewById<ImageView>(R.id.iv_back_toolbar).setSafeOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
            mainActivity.onBackPressed()
        }
        // Each button passes the same key that setResetSavedSort maps back to that button.
        requireView().findViewById<LocalizedTextView>(R.id.sort_date_create).setSafeOnClickListener { onClickSort("created_at", requireView().findViewById(R.id.sort_date_create)) }
        requireView().findViewById<LocalizedTextView>(R.id.sort_date_mark).setSafeOnClickListener { onClickSort("from", requireView().findViewById(R.id.sort_date_mark)) }
        requireView().findViewById<LocalizedTextView>(R.id.sort_name_mark).setSafeOnClickListener { onClickSort("title", requireView().findViewById(R.id.sort_name_mark)) }
        requireView().findViewById<LocalizedTextView>(R.id.sort_name_camera).setSafeOnClickListener { onClickSort("camera_name", requireView().findViewById(R.id.sort_name_camera)) }

        requireView().findViewById<LocalizedTextView>(R.id.choose_all_cameras).setSafeOnClickListener {
            isChooseAllCameras = true
            // Kept on the activity so that, after the view is recreated, the check above ignores
            // the saved set.
            mainActivity.chosenTemporaryAllCameras = true
            // Calling with no count restores the default prompt label.
            setChosenCamerasText()
            setTextViewBackground(requireView().findViewById(R.id.choose_cameras), false, false)
            setTextViewBackground(requireView().findViewById(R.id.choose_all_cameras), true)
        }

        requireView().findViewById<LocalizedTextView>(R.id.choose_cameras).setSafeOnClickListener {
            // Lets onViewCreated restore the pending sort after returning from the picker.
            mainActivity.chosenTemporarySort = currentSort
            val cameras: MutableList<Camera> = mutableListOf()
            // Only Camera objects carrying an id are sent as the preselection, and none are sent
            // while all cameras is active.
            if (!isChooseAllCameras) arrayCamerasId.forEach {
                cameras.add(Camera(id = it))
            }
            val wrapper = CamerasAndGroupWrapper((baseActivity.camerasAll.value!! as ArrayList<Camera>), ChildCamera(cameras))
            mainActivity.openChooseCamerasFragment(wrapper)
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_cancel_choose)?.setSafeOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
            mainActivity.onBackPressed()
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_save_choose)?.setSafeOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.lnr_save)?.isGone(true)
            try {
                if (isChooseAllCameras) {
                    // An empty JSON set is what onViewCreated later reads as "all cameras".
                    mainActivity.chosenCamerasMarks = Gson().toJson(mutableSetOf<Int>(), MutableSet::class.java).toString()
                }
            } catch (_: Exception) {
            }
            // A reload is needed when the stored id count differs from the count loaded at start
            // or the sort changed. For example, starting with 2 ids and switching to all cameras
            // gives 0 against 2, so the result is true. A parse failure always forces a reload.
            mainActivity.needLoadMarksAfterChangeSort =
                try {
                    (Gson().fromJson(mainActivity.chosenCamerasMarks, MutableSet::class.java) as MutableSet<Int>).size !=
                            arrayCamerasId.size ||
                            prefs.chosenSortMarks != currentSort
                } catch (_: Exception) {
                    true
                }
            // A reload takes the place of restoring the previous marks.
            if (mainActivity.needLoadMarksAfterChangeSort) mainActivity.needRestoreMarks = false
            // Evaluated before prefs is updated, so it is true only when the sort key did not
            // change.
            mainActivity.canGetSavedCameraMarks = prefs.chosenSortMarks == currentSort
            prefs.chosenSortMarks = currentSort
            mainActivity.onBackPressed()
        }
    }

    /**
     * With false, it clears the highlight of the current sort button before a new one is chosen.
     * An unknown or empty key, such as the initial "", maps to the creation-date button.
     */
    private fun setResetSavedSort(isSet: Boolean) {
        when (currentSort) {
            "from" -> setTextViewBackground(requireView().findViewById(R.id.sort_date_mark), isSet)
            "title" -> setTextViewBackground(requireView().findViewById(R.id.sort_name_mark), isSet)
            "created_at" -> setTextViewBackground(requireView().findViewById(R.id.sort_date_create), isSet)
            "camera_name" -> setTextViewBackground(requireView().findViewById(R.id.sort_name_camera), isSet)
            else -> setTextViewBackground(requireView().findViewById(R.id.sort_date_create), isSet, true)
        }
    }

    /**
     * A selected view gets the selected background and black text, and when needSetEnabled is true
     * it is disabled, so tapping the active option does nothing. A null view is ignored.
     */
    private fun setTextViewBackground(textView: LocalizedTextView?, isSelected: Boolean, needSetEnabled: Boolean = true) {
        if (needSetEnabled) textView?.isEnabled = !isSelected
        textView?.background = resources.getDrawable(
            if (isSelected) R.drawable.bg_tv_selected
            else R.drawable.bg_tv_not_selected, null
        )
        textView?.setTextColor(
            resources.getColor(
                if (isSelected) R.color.txt_black
                else R.color.input, null
            )
        )
    }

    /**
     * Clears the old highlight first, so only one sort button stays highlighted.
     */
    private fun onClickSort(newSort: String, newTextView: LocalizedTextView) {
        setResetSavedSort(false)
        currentSort = newSort
        setTextViewBackground(newTextView, true)
    }

    /**
     * A null count shows the prompt title; any count shows the chosen title with the count in
     * parentheses.
     */
    private fun setChosenCamerasText(count: Int? = null) {
        val data =
            if (count != null) getStringForLayoutByKey("chosen_cameras_title") + " ($count)"
            else getStringForLayoutByKey("choose_cameras_title")
        requireView().findViewById<LocalizedTextView>(R.id.choose_cameras)?.text = data
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?) = MarksSortFragment().apply {
            // Only a Boolean argument sets camera-marks mode; null or any other type leaves it
            // false.
            if (data != null && data is Boolean) this.isCameraMarks = data
        }
    }
}
