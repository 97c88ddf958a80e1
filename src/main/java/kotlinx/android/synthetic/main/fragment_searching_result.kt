// Views of layout fragment_searching_result by id, as the retired Kotlin Android Extensions plug-in provided them.
package kotlinx.android.synthetic.main.fragment_searching_result

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R

val Fragment.rv_search_recent: RecyclerView get() = view!!.findViewById(R.id.rv_search_recent)
