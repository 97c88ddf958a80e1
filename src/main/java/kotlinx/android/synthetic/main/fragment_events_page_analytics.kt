// Views of layout fragment_events_page_analytics by id, as the retired Kotlin Android Extensions plug-in provided them.
package kotlinx.android.synthetic.main.fragment_events_page_analytics

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.pribevia.cctv.R

/**
 * These two throw through view!! when the fragment has no view.
 */
val Fragment.lnrFilters: LinearLayoutCompat get() = view!!.findViewById(R.id.lnrFilters)
val Fragment.icCloseFilter: AppCompatImageView get() = view!!.findViewById(R.id.icCloseFilter)
/**
 * These two use view?. instead, so they give null when the fragment has no view, for example when
 * a late callback arrives after onDestroyView.
 */
val Fragment.refresh_progress_bar: SwipeRefreshLayout? get() = view?.findViewById(R.id.refresh_progress_bar)
val Fragment.rv_list_events_analytics: RecyclerView? get() = view?.findViewById(R.id.rv_list_events_analytics)
