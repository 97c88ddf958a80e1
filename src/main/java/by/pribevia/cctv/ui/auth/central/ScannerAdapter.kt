/*
 * Builds the list shown after a QR scan, with one row per entry of the array_scanner string
 * resource. Row 0 is a prompt that can't be clicked and names the scanned title. Row 1 shows the
 * install text, and row 2 shows the cancel text with a close icon. All texts come from LocalData
 * by key rather than from the array, so the array only sets the row count. onClick must be
 * assigned before the holders are created, because each holder copies the adapter's callback once.
 */
package by.pribevia.cctv.ui.auth.central

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

class ScannerAdapter(
    private val context: Context,
    private val title: String
) : RecyclerView.Adapter<ScannerAdapter.ViewHolder>(){
    /**
     * Receives the adapter position of the tapped row; QRCameraFragment acts on positions 1 and 2.
     */
    var onClick: ((position: Int) -> Unit)? = null
    /**
     * Only its size is used, as the row count.
     */
    val list = context.resources!!.getStringArray(R.array.array_scanner)

    /**
     * The callback is copied when the holder is created, so changing onClick afterwards doesn't
     * reach holders that already exist.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_scanner, parent, false)
    ).apply { onClick = this@ScannerAdapter.onClick }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var onClick: ((position: Int) -> Unit)? = null

        fun bind() {
            try {
                with(itemView) {
                    // Position 0 never invokes the callback, so the prompt row can't be chosen.
                    itemView.setSafeOnClickListener { if (adapterPosition != 0) onClick?.invoke(adapterPosition) }
                    // Positions beyond 2 keep the layout's default text.
                    when (adapterPosition) {
                        0 -> findViewById<LocalizedTextView>(R.id.tv_name_item_scanner).text =
                            LocalData.getStringForLayoutByKey("scan_detected") + " " +  title + ".\n" + LocalData.getStringForLayoutByKey("install") + "?"
                        1 -> findViewById<LocalizedTextView>(R.id.tv_name_item_scanner).text =
                            LocalData.getStringForLayoutByKey("install")
                        2 -> {
                            findViewById<LocalizedTextView>(R.id.tv_name_item_scanner).text =
                                LocalData.getStringForLayoutByKey("cancel")
                            findViewById<ImageView>(R.id.iv_check_scanner).setImageResource(R.drawable.icon_check_close)
                            findViewById<ImageView>(R.id.iv_check_scanner).setColorFilter(
                                ContextCompat.getColor(this@ScannerAdapter.context, R.color.txt_black),
                                PorterDuff.Mode.MULTIPLY
                            )
                        }
                    }
                    // Every row except the prompt shows the check icon and uses a normal typeface;
                    // the prompt keeps the layout defaults.
                    if (adapterPosition != 0) {
                        findViewById<ImageView>(R.id.iv_check_scanner).isGone(false)
                        findViewById<LocalizedTextView>(R.id.tv_name_item_scanner).setTypeface(
                            null,
                            Typeface.NORMAL
                        )
                    }
                }
            } catch (e: Exception){
                // A failure while binding is swallowed, which can leave the row only partly
                // filled.
                e.message
            }

        }
    }

}
