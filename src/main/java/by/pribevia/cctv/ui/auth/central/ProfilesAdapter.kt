/*
 * Binds ProfileUser entries to rows showing the name, the base API url and a radio button checked
 * for the profile held in profile storage. A row tap reports the profile through onClickEdit. A
 * radio tap on another row reports it through onClickCurrent and, using Boolean payloads, disables
 * the other radio buttons for a second. The adapter fields lastItemView and clickedPosition are
 * shared by all holders and link these steps.
 */
package by.pribevia.cctv.ui.auth.central

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.getProfileStorage
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.getBaseApi
import by.pribevia.cctv.ui.utils.setSafeOnClickListener

class ProfilesAdapter(private val list: List<ProfileUser>) :
    RecyclerView.Adapter<ProfilesAdapter.ActionsRecentViewHolder>() {

    /**
     * The row whose radio button is checked, set both in bind and on a radio tap; its button is
     * unchecked when another row is chosen.
     */
    var lastItemView: View? = null
    /**
     * Position of the last tapped radio button, which enableRadioButton leaves alone; it is 0
     * before any tap.
     */
    var clickedPosition: Int = 0

    var onClickEdit: ((ProfileUser) -> Unit)? = null
    var onClickCurrent: ((ProfileUser) -> Unit)? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionsRecentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_profile, parent, false)

        // The callbacks are copied when each holder is created, so they must be set on the adapter
        // before the list is first laid out.
        return ActionsRecentViewHolder(itemView).apply {
            onClickEdit = this@ProfilesAdapter.onClickEdit
            onClickCurrent = this@ProfilesAdapter.onClickCurrent
        }
    }

    override fun getItemCount() = list.size


    override fun onBindViewHolder(
        holder: ActionsRecentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payload false disables and true enables the radio buttons; any other payload, or none,
        // rebinds the whole row.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            for (payload in payloads) {
                if (payload is Boolean) {
                    if (payload == true) {
                        holder.enableRadioButton(true)
                    } else if (payload == false) {
                        holder.enableRadioButton(false)
                    }
                } else {
                    onBindViewHolder(holder, position)
                }
            }
        }
    }


    override fun onBindViewHolder(holder: ActionsRecentViewHolder, position: Int) {


        try {
            holder.bind(list[position])
        }catch (e:Exception){
            e.message
        }
    }

    override fun getItemId(position: Int) = position.toLong()
    /**
     * Each position has its own view type, so a holder is only reused at the position it was
     * created for.
     */
    override fun getItemViewType(position: Int) = position


    inner class ActionsRecentViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var onClickEdit: ((ProfileUser) -> Unit)? = null
        var onClickCurrent: ((ProfileUser) -> Unit)? = null

        fun bind(profileUser: ProfileUser) {
            itemView.setSafeOnClickListener {
                onClickEdit?.invoke(profileUser)


            }

            itemView.findViewById<RadioButton>(R.id.radio_bt)!!.setSafeOnClickListener {
                clickedPosition = adapterPosition
                // Tapping the already checked row does nothing. Example: with three profiles and
                // row 0 current, tapping row 2 unchecks row 0, disables rows 0 and 1, passes row
                // 2's profile to onClickCurrent, and after 1000 ms enables rows 0 and 1 again.
                if (lastItemView != itemView) {
                    lastItemView?.findViewById<RadioButton>(R.id.radio_bt)?.isChecked = false
                    notifyItemRangeChanged(0, list.size, false)
                    onClickCurrent?.invoke(profileUser)
                    lastItemView = itemView

                    // after a while enable all radio buttons once again
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        try {
                            notifyItemRangeChanged(0, list.size, true)
                        } catch (e: Exception) {
                            e.message
                        }
                    }, 1000)
                }

            }

            itemView.findViewById<LocalizedTextView>(R.id.item_new_name)?.text = profileUser.name
            itemView.findViewById<LocalizedTextView>(R.id.item_new_api_url)?.text =
                getBaseApi(profileUser.api_url)

            // The checked state is read from storage on each full bind.
            val currentUser = getProfileStorage().profile?.id

            if (currentUser != null && (currentUser == profileUser.id)) {
                itemView.findViewById<RadioButton>(R.id.radio_bt)?.isChecked = true
                lastItemView = itemView
            } else {
                itemView.findViewById<RadioButton>(R.id.radio_bt)?.isChecked = false
            }
        }

        // enable or disable the radio button of this item
        fun enableRadioButton(isEnabled: Boolean) {
            // we won't disable the radio button we have clicked
            if (adapterPosition != clickedPosition) {
                itemView.findViewById<RadioButton>(R.id.radio_bt)?.isEnabled = isEnabled
            }
        }
    }
    }
