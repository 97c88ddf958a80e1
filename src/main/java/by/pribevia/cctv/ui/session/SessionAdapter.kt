/*
 * Shows each VideocontrolSession in the given list as a row inflated from item_session, with the
 * title, user agent, IP and online status taken from the session and from localized LocalData
 * strings. The adapter's onClick is handed to each view holder when the holder is created. The
 * holder keeps the last session bound to it, so a tap reports that session. The list is held by
 * reference, so changes to it still need the usual adapter notifications before they show.
 */
package by.pribevia.cctv.ui.session

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.capitalized
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.sysanex.aipixmobilesdk.models.VideocontrolSession

class SessionAdapter(
    val list: ArrayList<VideocontrolSession>,
    val context: Context
) :
    RecyclerView.Adapter<SessionAdapter.SessionViewHolder>() {

    /**
     * Set this before the RecyclerView creates its holders, because it is copied once into each
     * holder in onCreateViewHolder and later changes do not reach rows that already exist.
     */
    var onClick: ((VideocontrolSession) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_session, parent, false);
        return SessionViewHolder(view).apply { this.onClick = this@SessionAdapter.onClick }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        holder.bind(list.get(position))
    }

    inner class SessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * This is replaced on every bind, so a recycled row reports the session it currently shows
         * and not the one it was first created for.
         */
        var item: VideocontrolSession? = null
        var onClick: ((VideocontrolSession) -> Unit)? = null

        init {
            itemView.setSafeOnClickListener {
                item?.let { first -> onClick?.invoke(first) }
            }
        }

        fun bind(item: VideocontrolSession) {
            try {
                this.item = item

                // Title: "<app name> <for> <user agent><client>" or a placeholder for unknown clients
                val title = if (item.client != null)
                    "${if (isExternalBrand()) LocalData.getStringForLayoutByKey("title_main") else context.getString(
                        R.string.app_name
                    )} ${LocalData.getStringForLayoutByKey("for")} ${item.user_agent ?: ""}${
                        item.client?.capitalized()
                    }"
                else LocalData.getStringForLayoutByKey("unknown_device")

                // The user agent and the client are joined without a space, so user_agent "X"
                // gives "for X" followed directly by the capitalized client. A session with no
                // client shows only the unknown_device text.
                itemView.findViewById<LocalizedTextView>(R.id.tv_session_title).text =
                    title

                val agent = itemView.findViewById<LocalizedTextView>(R.id.tv_session_client)
                agent.text = item.user_agent ?: ""

                val location = itemView.findViewById<LocalizedTextView>(R.id.tv_session_location)
                location.text = item.ip ?: ""

                val isOnline = item.online

                val status = itemView.findViewById<LocalizedTextView>(R.id.tv_session_status)
                // The status text depends only on the online flag: session_active when it is true,
                // otherwise session_inactive.
                status.text = LocalData.getStringForLayoutByKey(
                    if (isOnline) "session_active" else "session_inactive"
                )
            } catch (e: Exception) {
                e.message
            }
        }

    }
}
