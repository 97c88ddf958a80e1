/*
 * Backs a three-row quality picker: row 0 is a header with a title and an HD or SD badge, and rows
 * 1 and 2 are the high and low options. The selection is held in innerQuality, which starts as the
 * constructor value. Each row's label is compared with it, ignoring case, to place the check mark.
 * Clicking an option updates innerQuality, moves the check mark from previousItemView to that row,
 * swaps the badge on firstItemView and reports the label through onClick. Each holder copies
 * onClick when it is created, so the callback must be set before the list creates its rows.
 */
package by.pribevia.cctv.ui.player.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class QualityAdapter(private val context: Context, private val quality: String) : RecyclerView.Adapter<QualityAdapter.ViewHolder>() {

    var onClick: ((String) -> Unit)? = null
    /**
     * Current selection; after a click it holds the clicked row's label from list rather than the
     * original constructor value.
     */
    var innerQuality = quality
    val list = arrayOf(
            LocalData.getStringForLayoutByKey("more_live_quality"),
            context.resources!!.getString(R.string.high),
            context.resources!!.getString(R.string.low)
    )
    /**
     * Row that currently shows the check mark, so the next click can hide it; firstItemView is the
     * header row whose badge gets swapped.
     */
    var previousItemView: View? = null
    var firstItemView: View? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_quality, parent, false)
        return ViewHolder(itemView).apply {
            onClick = this@QualityAdapter.onClick
        }
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var onClick: ((String) -> Unit)? = null

        fun bind(name: String, position: Int) {

            try {
                itemView.setSafeOnClickListener {
                    // Taps on the header or on the option already selected do nothing, so onClick
                    // fires only on a real change.
                    if (position == 0 || name.equals(innerQuality, true)) return@setSafeOnClickListener

                    innerQuality = name

                    onClick?.invoke(name)
                    itemView.findViewById<ImageView?>(R.id.iv_check_quality)?.visibility = View.VISIBLE
                    previousItemView?.findViewById<ImageView?>(R.id.iv_check_quality)?.visibility = View.INVISIBLE
                    previousItemView = itemView

                    // Row 1 is the high option, so choosing it shows the HD badge, while choosing
                    // row 2 shows SD.
                    firstItemView?.findViewById<ImageView?>(R.id.lnr_quality_item)?.setImageResource(
                            if (adapterPosition == 1) {
                                R.drawable.ic_hd
                            } else {
                                R.drawable.ic_sd
                            }
                    )
                }

                if (position == 0) {
                    itemView.findViewById<ImageView>(R.id.lnr_quality_item)
                            .setImageResource(
                                    if (quality.equals("high", true)) {
                                        R.drawable.ic_hd
                                    } else {
                                        R.drawable.ic_sd
                                    }
                            )
                    itemView.findViewById<LocalizedTextView>(R.id.tv_name_item_quality).text = name
                    firstItemView = itemView
                } else {
                    itemView.findViewById<LocalizedTextView>(R.id.tv_name_item_quality).setTypeface(null, Typeface.NORMAL)
                    itemView.findViewById<ImageView>(R.id.lnr_quality_item).isGone(true)
                    itemView.findViewById<ImageView>(R.id.iv_check_quality).visibility = View.INVISIBLE
                }


                if (name.equals(innerQuality, true)) {
                    itemView.findViewById<ImageView>(R.id.iv_check_quality).isGone(false)
                    previousItemView = itemView
                }

                // Rows 1 and 2 swap the resource label for localized display text, but clicks and
                // the check-mark test still compare the label taken from list.
                when (position) {
                    1 -> {
                        itemView.findViewById<LocalizedTextView>(R.id.tv_name_item_quality).text = LocalData.getStringForLayoutByKey("camera_hd")
                    }
                    2 -> {
                        itemView.findViewById<LocalizedTextView>(R.id.tv_name_item_quality).text = LocalData.getStringForLayoutByKey("camera_sd")
                    }
                }

            } catch (e: Exception) {
                e.message
            }
        }
    }

}
