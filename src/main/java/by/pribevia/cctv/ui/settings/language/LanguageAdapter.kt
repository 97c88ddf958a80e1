/*
 * Shows a list of (title, language code) pairs as radio-button rows and reports taps by adapter
 * position. The adapter's onClick and saveLastPosition must be set before the RecyclerView creates
 * holders, because onCreateViewHolder copies them into each holder only once. A full bind checks
 * the row whose code equals localData.chosenLanguage and reports that row's position through
 * saveLastPosition. A partial update with a Boolean payload only changes the row's check state.
 */
package by.pribevia.cctv.ui.settings.language

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.localData

/**
 * In each pair, first is the text shown on the radio button and second is the code compared with
 * localData.chosenLanguage.
 */
class LanguageAdapter(val list: ArrayList<Pair<String, String>>) :
        RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    var onClick: ((position: Int) -> Unit) ? = null
    var saveLastPosition: ((position: Int) -> Unit) ? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_language, parent, false)
        // Callbacks are copied at creation time, so reassigning them on the adapter later does not
        // reach holders that already exist.
        return ViewHolder(view).apply {
            onClick = this@LanguageAdapter.onClick
            saveLastPosition = this@LanguageAdapter.saveLastPosition
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * An empty payload list falls back to a full bind. Otherwise only Boolean payloads are
     * applied: for example, notifyItemChanged(2, true) checks row 2 without calling bind, so
     * saveLastPosition is not invoked again.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach { payload ->
                if (payload is Boolean)
                    holder.rebindItem(payload)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position].first, list[position].second)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var onClick: ((position: Int) -> Unit) ? = null
        var saveLastPosition: ((position: Int) -> Unit) ? = null

        fun bind(title: String, language: String) {
            try {
                itemView.findViewById<RadioButton>(R.id.radio_language).text = title

                val isChecked = language == localData.chosenLanguage
                itemView.findViewById<RadioButton>(R.id.radio_language).isChecked = isChecked

                if (isChecked) saveLastPosition?.invoke(adapterPosition)

                // adapterPosition is read when the tap happens, not when the row is bound, so the
                // reported index matches the row's current place in the list.
                itemView.setOnClickListener {
                    onClick?.invoke(adapterPosition)
                }
            } catch (e: Exception) {
                e.message
            }
        }

        fun rebindItem(needShow: Boolean) {
            try {
                itemView.findViewById<RadioButton>(R.id.radio_language).isChecked = needShow
            } catch (e: Exception) {
                e.message
            }
        }
    }
}
