// Views of layout fragment_cameras_groups by id, as the retired Kotlin Android Extensions plug-in provided them.
package kotlinx.android.synthetic.main.fragment_cameras_groups

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * These getters read through view!!, so they throw NullPointerException before onCreateView has
 * returned a view and after onDestroyView. Call them only while the fragment's view exists. Each
 * read searches the view tree again.
 */
val Fragment.empty_picture: ImageView get() = view!!.findViewById(R.id.empty_picture)
val Fragment.empty_screen: LinearLayout get() = view!!.findViewById(R.id.empty_screen)
val Fragment.empty_mes: LocalizedTextView get() = view!!.findViewById(R.id.empty_mes)
val Fragment.rv_list_group_g: RecyclerView get() = view!!.findViewById(R.id.rv_list_group_g)
val Fragment.fab_add_group: FloatingActionButton get() = view!!.findViewById(R.id.fab_add_group)
/**
 * Has the same name as the nullable getter in the fragment_events_page_analytics package. The
 * import decides which one a fragment gets, and this one never returns null.
 */
val Fragment.refresh_progress_bar: SwipeRefreshLayout get() = view!!.findViewById(R.id.refresh_progress_bar)
val Fragment.lnr_save: LinearLayout get() = view!!.findViewById(R.id.lnr_save)
val Fragment.line: View get() = view!!.findViewById(R.id.line)
val Fragment.tv_cancel_choose: LocalizedTextView get() = view!!.findViewById(R.id.tv_cancel_choose)
val Fragment.tv_save_choose: LocalizedTextView get() = view!!.findViewById(R.id.tv_save_choose)
/**
 * Typed as a plain View, so callers get no subclass methods without a cast.
 */
val Fragment.topBar: View get() = view!!.findViewById(R.id.topBar)
