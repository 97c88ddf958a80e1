/*
 * Shows intercoms in a RecyclerView whose index 0 is a header row, so real intercoms start at
 * index 1 and the list always holds at least one entry. In single mode the chosen intercom is
 * tracked by lastCheckedItem, lastChosenPosition and previousItemView, and a click moves the check
 * mark between rows. In multi mode clicks add intercoms to listCheckedItems. Only resetCheckedItem
 * removes a selection. Each click that makes a new selection calls onClick.
 */
package by.pribevia.cctv.ui.intercom.add_visitor

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isInvisible
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

class IntercomNameAdapter(private val isSingleType: Boolean) : RecyclerView.Adapter<IntercomNameAdapter.NameViewHolder>(
) {
    /**
     * Selected intercoms in multi mode; single mode uses lastCheckedItem instead.
     */
    val listCheckedItems = arrayListOf<VideocontrolIntercom>()
    // The first row is a placeholder for the "choose intercom" header
    val list = arrayListOf<VideocontrolIntercom?>(VideocontrolIntercom())
    /**
     * Copied into each holder only when the holder is created, so it must be set before the
     * RecyclerView creates holders. A later assignment never reaches holders that already exist.
     */
    var onClick: ((item: VideocontrolIntercom) -> Unit)? = null
    var lastCheckedItem: VideocontrolIntercom? = null
    /**
     * 0 means nothing is chosen, since position 0 is the header and clicks on it are ignored.
     */
    var lastChosenPosition = 0
    var previousItemView: View? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NameViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_name_intercom, parent, false)
        return NameViewHolder(view).apply {
            this.onClick = this@IntercomNameAdapter.onClick
        }
    }

    fun isIntercomsListEmpty(): Boolean {
        // A size of 1 means only the header row is present.
        return list.size == 1
    }

    fun getFirstIntercom(): VideocontrolIntercom? {
        if (list.size > 1) {
            // Index 1 is the first real intercom after the header.
            return list[1]
        }
        return null

    }

    /**
     * In multi mode this removes the entry with this id and rebinds its row, so the mark
     * disappears on the next bind. In single mode the id is ignored and the current choice is
     * cleared.
     */
    fun resetCheckedItem(id: Int) {
        if (!isSingleType) {
            for ((index, item) in listCheckedItems.withIndex()) {
                if (item.id == id) {
                    listCheckedItems.removeAt(index)
                    // Stopping right after removeAt keeps the loop from advancing the iterator of
                    // a list that was just changed.
                    break
                }
            }
            list.forEachIndexed { index, item ->
                if (item != null && item.id == id) {
                    notifyItemChanged(index)
                    // forEachIndexed is inline, so this returns from resetCheckedItem after the
                    // first matching row.
                    return
                }
            }
        } else{
            lastCheckedItem = null
            previousItemView?.findViewById<ImageView>(R.id.ivCheckName)?.visibility = View.INVISIBLE
            previousItemView = null
            // Reset to 0 so a click on any real row counts as a new choice.
            lastChosenPosition = 0
        }
    }
    override fun onBindViewHolder(holder: NameViewHolder, position: Int) {
        holder.bind(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class NameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((item: VideocontrolIntercom) -> Unit)? = null
        fun bind(item: VideocontrolIntercom?) {
            try {
                // The header row shows the localized prompt in a medium typeface and gets no check
                // mark handling.
                if (absoluteAdapterPosition == 0) {
                    itemView.findViewById<LocalizedTextView>(R.id.tvNameItem).text = LocalData.getStringForLayoutByKey("choose_intercom")
                    itemView.findViewById<LocalizedTextView>(R.id.tvNameItem).typeface =
                        Typeface.create("sans-serif-medium", Typeface.NORMAL)
                } else {
                    itemView.findViewById<LocalizedTextView>(R.id.tvNameItem).text = item?.title
                    itemView.findViewById<LocalizedTextView>(R.id.tvNameItem).typeface =
                        Typeface.create("sans-serif", Typeface.NORMAL)
                    // Hidden first because holders are reused, so a recycled view could still
                    // carry an old mark; only checked items show it again below.
                    itemView.findViewById<ImageView>(R.id.ivCheckName).isInvisible(true)
                    // A null item is looked up as id 0.
                    if (isItemChecked(item?.id ?: 0)) {
                        // Binding a checked row points previousItemView and lastChosenPosition at
                        // the view now showing the mark, so the next choice hides the right one.
                        previousItemView = itemView
                        lastChosenPosition = absoluteAdapterPosition
                        itemView.findViewById<ImageView>(R.id.ivCheckName).isInvisible(false)
                    }
                }

                itemView.setSafeOnClickListener {
                    if (item == null)
                        return@setSafeOnClickListener
                    if (absoluteAdapterPosition == 0)
                        return@setSafeOnClickListener
                    if (isSingleType) {
                        // Clicking the row that is already chosen does nothing, so onClick fires
                        // only when the choice changes.
                        if (absoluteAdapterPosition != lastChosenPosition) {
                            itemView.findViewById<ImageView>(R.id.ivCheckName).isInvisible(false)
                            previousItemView?.findViewById<ImageView>(R.id.ivCheckName)?.visibility =
                                View.INVISIBLE

                            previousItemView = itemView
                            lastChosenPosition = absoluteAdapterPosition
                            lastCheckedItem = item
                            onClick?.invoke(item)
                        }
                    } else {
                        // Already checked intercoms ignore clicks; unchecking happens only through
                        // resetCheckedItem.
                        if (!isItemChecked(item.id)) {
                            itemView.findViewById<ImageView>(R.id.ivCheckName).isInvisible(false)
                            listCheckedItems.add(item)
                            onClick?.invoke(item)
                        }
                    }
                }
            } catch (e: Exception) {
                e.message
            }
        }

        /**
         * Single mode compares the id with lastCheckedItem; multi mode looks for a matching id in
         * listCheckedItems.
         */
        private fun isItemChecked(id: Int): Boolean {
            if (isSingleType) {
                if (lastCheckedItem != null && lastCheckedItem!!.id == id) {
                    return true
                }
                return false
            } else {
                listCheckedItems.forEach {
                    if (it.id == id)
                        return true
                }
            }
            return false
        }
    }
}
