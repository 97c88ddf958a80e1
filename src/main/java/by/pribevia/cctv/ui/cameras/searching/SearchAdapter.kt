/*
 * Shows recent search strings in a RecyclerView. The list is read once from the JSON list in
 * preferences and reversed, so the last saved entry comes first. Each holder copies the adapter's
 * onClick when it is created, so onClick must be set before holders are made. bind stores the
 * string for that callback and shows it with highlightWord marked in color.
 */
package by.pribevia.cctv.ui.cameras.searching

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.highlightWord
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

import com.google.gson.Gson

/**
 * Отображает пользователю недавно искавшиеся имена поиска
 */

class SearchAdapter : RecyclerView.Adapter<SearchAdapter.SearchingRecentViewHolder>() {

    var onClick: ((String)->Unit)? = null
    var list = ArrayList<String>()
    /**
     * This is read at bind time, so a new value only affects rows bound afterwards.
     */
    var highlightWord: String = ""
    val color = "#007dd5"

    init {
        // недавние запросы хранятся в настройках как JSON; новые показываются первыми
        list.addAll(try { Gson().fromJson(prefs.listSearch, ArrayList::class.java) as ArrayList<String> } catch (e: Exception) { ArrayList() } )
        list.reverse()
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchingRecentViewHolder {
        return SearchingRecentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_search_recent, parent, false)
        ).also { it.onClick = onClick }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SearchingRecentViewHolder, position: Int) {
        try {
            val item = list[position]
            // A lone empty entry hides its row instead of binding it; for example, a saved list
            // [""] shows nothing.
            if (list.size == 1 && item.isEmpty()) {
                holder.main.isGone(true)
            } else holder.bind(item)
        }catch (e: Exception) { e.message }
    }

    inner class SearchingRecentViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val main: FrameLayout = itemView.findViewById(R.id.item_main_recent)
        var item: String? = null
        var onClick: ((String)->Unit)? = null

        init {
            itemView.setSafeOnClickListener {
                // item stays null until bind, so taps on a row that was never bound do nothing.
                item?.run {
                   onClick?.invoke(this)
                }
            }
        }

        fun bind(name: String) {
            item = name
            itemView.findViewById<LocalizedTextView>(R.id.tv_recent_name).text = name
            itemView.findViewById<LocalizedTextView>(R.id.tv_recent_name).text = name.highlightWord(highlightWord, color)
        }
    }
}
