/*
 * Shows a list of strings in a horizontal-ready RecyclerView, one item_code_intercom row per
 * string, with the string written into that row's text view. Rows are read by position on every
 * bind, so listCodes must be filled before the list is shown.
 */
package by.pribevia.cctv.ui.intercom.add_visitor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R

class VisitorCodeAdapter : RecyclerView.Adapter<VisitorCodeAdapter.CodeViewHolder>() {

    /**
     * Assigned by the owner before attaching; the item count follows its size directly.
     */
    var listCodes: List<String> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CodeViewHolder = CodeViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_code_intercom, parent, false))

    override fun getItemCount(): Int = listCodes.size

    override fun onBindViewHolder(holder: CodeViewHolder, position: Int) {
        holder.bind(listCodes[position])
    }

    inner class CodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: String) {
            itemView.findViewById<TextView>(R.id.tvCode).text = item
        }
    }

}
