/*
 * Backs a playback speed picker whose first row is a header with a title and the current speed,
 * followed by one selectable row per rate. setList fills the list with a placeholder 1f for the
 * header plus the rates from localData.videoRates, and it must run before the list is shown or
 * there are no rows. The current speed lives in innerSpeedX, and binding marks the row that
 * matches it. A click moves the check via previousItemView, rewrites the header through
 * firstItemView and reports the rate through onClick. Each holder copies onClick when created, so
 * the callback must be assigned first.
 */
package by.pribevia.cctv.ui.player.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.localData
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.getSpeedText
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class SpeedAdapter(private val speedX: Float) : RecyclerView.Adapter<SpeedAdapter.SpeedViewHolder>() {

    var onClick: ((Float) -> Unit)? = null
    var innerSpeedX = speedX
    val list = ArrayList<Float>()
    var previousItemView: View? = null
    var firstItemView: View? = null

    /**
     * Clearing first lets repeated calls rebuild the list without duplicates; nothing here
     * notifies the adapter that the data changed.
     */
    fun setList() {
        list.clear()

        // Index 0 is only a placeholder for the header row and is never offered as an option; for
        // example, rates [0.5, 1, 2] give [1, 0.5, 1, 2], and row 2 is labeled as normal speed.
        list.add(1f)
        list.addAll(localData.videoRates.map { it.toFloat() })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_speeds, parent, false)
        return SpeedViewHolder(itemView).apply {
            onClick = this@SpeedAdapter.onClick
        }
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: SpeedViewHolder, position: Int) {
        holder.bind(list[position], position)
    }

    inner class SpeedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var onClick: ((Float) -> Unit)? = null

        fun bind(speed: Float, position: Int) {

            try {
                val speedText = getSpeedText(speed)
                // A rate of exactly 1 shows the localized normal-speed text instead of the
                // formatted number.
                val text = if (speed == 1f) {
                    LocalData.getStringForLayoutByKey("speeds_normal")
                } else {
                    speedText
                }

                if (position == 0) {
                    firstItemView = itemView
                    itemView.findViewById<LocalizedTextView>(R.id.tv_name_item).text = LocalData.getStringForLayoutByKey("speeds_title")
                    // The header shows the current speed when bound; clicks later update it to the
                    // chosen speed.
                    itemView.findViewById<TextView>(R.id.tv_speed_current).text = getSpeedText(innerSpeedX)
                } else {
                    itemView.findViewById<LocalizedTextView>(R.id.tv_name_item).text = text
                    itemView.findViewById<LocalizedTextView>(R.id.tv_name_item).setTypeface(null, Typeface.NORMAL)
                    itemView.findViewById<FrameLayout>(R.id.lnr_speed_item).isGone(true)
                    itemView.findViewById<ImageView>(R.id.iv_check_speed).visibility = View.INVISIBLE

                    // The check mark uses the current speed (innerSpeedX) with exact float equality.
                    if (speed == innerSpeedX) {
                        previousItemView = itemView
                        itemView.findViewById<ImageView>(R.id.iv_check_speed).isGone(false)
                    }
                }

                itemView.setSafeOnClickListener {
                    // Ignores the header and the rate already in effect, so the callback fires
                    // only on a change; the header then shows the formatted speedText, even for 1,
                    // rather than the normal label.
                    if (position == 0 || innerSpeedX == speed) return@setSafeOnClickListener

                    itemView.findViewById<ImageView?>(R.id.iv_check_speed)?.visibility = View.VISIBLE
                    previousItemView?.findViewById<ImageView?>(R.id.iv_check_speed)?.visibility = View.INVISIBLE
                    firstItemView?.findViewById<TextView?>(R.id.tv_speed_current)?.text = speedText
                    previousItemView = itemView
                    innerSpeedX = speed
                    onClick?.invoke(speed)
                }

            } catch (e: Exception) {
                e.message
            }
        }
    }

}
