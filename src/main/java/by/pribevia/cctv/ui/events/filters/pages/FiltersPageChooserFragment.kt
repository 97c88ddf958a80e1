/*
 * Shows one filter page for the category passed to newInstance, where the user ticks entries and
 * then applies them. The list comes from EventHelper.getListByType, and the adapter and this
 * fragment toggle isChosen on those same objects. The Apply button is shown only while at least
 * one entry is ticked. saveFilters builds a new VideocontrolEventFilters that replaces the one
 * slot matching type and copies the rest from localData. It then navigates back.
 */
package by.pribevia.cctv.ui.events.filters.pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import com.sysanex.aipixmobilesdk.models.EventType
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters

class FiltersPageChooserFragment : BaseFragment() {
    /**
     * This is set by newInstance before the view exists, and it picks the title, list, labels and
     * save slot.
     */
    private var type: String = ""

    var listChooser = arrayListOf<EventType>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_events_filter_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<LocalizedTextView>(R.id.tvTitleToolbar)?.apply {
            // The toolbar title is looked up using type as the key.
            text = getStringForLayoutByKey(type)
        }
        requireView().findViewById<ImageView>(R.id.ivBackToolbar)?.isGone(false)
        requireView().findViewById<ImageView>(R.id.ivBackToolbar)?.setSafeOnClickListener {
            mainActivity.onBackPressed()
        }
        requireView().findViewById<LocalizedTextView>(R.id.tvApplyFilterPage)?.setSafeOnClickListener {
            saveFilters()
        }
        // Pops back twice, leaving both this page and the screen beneath it.
        requireView().findViewById<ImageView>(R.id.menu_item_1).apply {
            setSafeOnClickListener {
                mainActivity.onBackPressed()
                mainActivity.onBackPressed()
            }
        }
        // The list is reloaded every time the view is created, so ticks made before applying
        // survive only if EventHelper returns the same objects.
        listChooser = EventHelper.getListByType(type)
        requireView().findViewById<RecyclerView>(R.id.rvFiltersPageChooser).apply {
            adapter = FiltersPageChooserAdapter(list = listChooser,type).apply {
                // The adapter has already set isChosen on this item; this sets it again and then
                // refreshes the Apply button.
                this.onClick = {position,isChecked ->
                    listChooser[position].also {
                        it.isChosen = isChecked
                    }
                    showHideButtonApply()
                }
            }
        }
        showHideButtonApply()
    }

    fun showHideButtonApply(){
        // isGone(true) when nothing is ticked. For example, with three entries all unchecked,
        // filter gives an empty list, any() is false, and the button hides.
        requireView().findViewById<LocalizedTextView>(R.id.tvApplyFilterPage).isGone(!listChooser.filter { it.isChosen }.any())
    }

    fun saveFilters(){
        // "analytics_types" replaces the types slot and "analytics_cases" replaces the cases slot.
        // Any other value, including "", replaces the events slot. The remaining slots and
        // analytic_cameras_analytics are copied from the current filters.
        localData.analyticFilters = when(type){
            "analytics_types" -> VideocontrolEventFilters(listChooser,localData.analyticFilters.analytic_cases,localData.analyticFilters.analytic_events,analytic_cameras_analytics = localData.analyticFilters.analytic_cameras_analytics)
            "analytics_cases" -> VideocontrolEventFilters(localData.analyticFilters.analytic_types,listChooser,localData.analyticFilters.analytic_events,analytic_cameras_analytics = localData.analyticFilters.analytic_cameras_analytics)
            else -> VideocontrolEventFilters(localData.analyticFilters.analytic_types,localData.analyticFilters.analytic_cases,listChooser,analytic_cameras_analytics = localData.analyticFilters.analytic_cameras_analytics)
        }
        mainActivity.onBackPressed()
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?): FiltersPageChooserFragment {
            return FiltersPageChooserFragment().apply {
                // A null or non-String argument leaves type as "", which saveFilters treats as the
                // events slot.
                type = data as? String?:""
            }
        }
    }
}
