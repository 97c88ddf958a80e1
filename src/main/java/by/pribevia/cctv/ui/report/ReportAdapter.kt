/*
 * Shows camera issues as single-choice rows, where only the chosen row shows a check icon. Each
 * holder copies the adapter's click callback when it is created. A click hides the check on the
 * previously recorded row view, shows it on the clicked one and stores the clicked position.
 * Binding then uses that stored position to decide whether a row's check is visible.
 */
package by.pribevia.cctv.ui.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

import com.sysanex.aipixmobilesdk.models.CameraIssue

class ReportAdapter(private val list: List<CameraIssue>) :
    RecyclerView.Adapter<ReportAdapter.ViewHolder>() {
    /**
     * Set this before the RecyclerView creates its holders, because onCreateViewHolder copies the
     * current value and later changes do not reach existing holders.
     */
    var onClick: ((CameraIssue) -> Unit)? = null
    /**
     * All holders share this view, which currently shows the check, so that a click on any row can
     * clear the previous one.
     */
    var lastClickItemView: View? = null
    /**
     * Index of the checked row. It starts at 0, so the first row is checked on its first bind.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_report, parent, false)
        return ViewHolder(view).apply {
            onClick = this@ReportAdapter.onClick
        }
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(list[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var onClick: ((CameraIssue) -> Unit)? = null

        fun bind(
            cameraIssue: CameraIssue
        ) {
            try {
                with(itemView) {
                    // For example, with row 0 checked, tapping row 2 hides row 0's icon, shows row
                    // 2's icon and sets selectedPosition to 2, so a later rebind keeps row 2
                    // checked.
                    setSafeOnClickListener {
                        onClick?.invoke(cameraIssue)
                        lastClickItemView?.findViewById<ImageView>(R.id.iv_check)?.isGone(true)
                        lastClickItemView = itemView
                        lastClickItemView?.findViewById<ImageView>(R.id.iv_check)?.isGone(false)
                        selectedPosition = adapterPosition
                    }
                    // Only the selected row is checked; position 0 starts selected, matching the
                    // fragment's default of the first issue.
                    findViewById<ImageView>(R.id.iv_check).isGone(adapterPosition != selectedPosition)
                    // Recording the bound selected row here lets the first click clear the
                    // initially checked row even though that row was never tapped.
                    if (adapterPosition == selectedPosition) {
                        lastClickItemView = itemView
                    }
                    findViewById<LocalizedTextView>(R.id.tv_item)
                        .text = cameraIssue.title
                }
            } catch (e: Exception) {
                e.message
            }
        }
    }
}
