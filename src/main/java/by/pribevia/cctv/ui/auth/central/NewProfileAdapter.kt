/*
 * Shows a two-row form where each row is built from a "label|hint" string: row 0 edits a profile
 * name and row 1 edits an API URL. Text watchers copy each edit into the adapter's name and url
 * fields and report progress through the two callbacks. validateFieldsProfile then normalizes the
 * URL, rejects names already in profileStorage and, on success, writes both values into profile.
 * setProfileToFields should run before binding so the rows are prefilled; otherwise bind creates a
 * new ProfileUser().
 */
package by.pribevia.cctv.ui.auth.central

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isWebUrlValid
import by.pribevia.cctv.ui.utils.manager.LocalData

class NewProfileAdapter(val list: Array<String>) : RecyclerView.Adapter<NewProfileAdapter.ActionsRecentViewHolder>() {
    /**
     * Filled in by validateFieldsProfile only after every check passes.
     */
    var profile: ProfileUser? = null
    /**
     * Holds the latest text of row 0, and url below holds row 1; validation reads these rather
     * than the views.
     */
    var name = ""
    var url = ""
    var context: Context? = null
    // Told on each edit whether both fields are filled, and on a URL edit whether it is a web URL.
    var actionFieldsValidated: (Boolean) -> Unit = {}
    var actionUrlChanged: (Boolean) -> Unit = {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionsRecentViewHolder {
        context = parent.context
        return ActionsRecentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_profile_new, parent, false)
        )
    }

    override fun getItemCount() = list.size

    inner class ActionsRecentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item_new_name = itemView.findViewById<EditText>(R.id.item_new_text)
        fun bind(item: String) {
            // item format: "label|hint"
            val data = item.split("|")
            itemView.findViewById<LocalizedTextView>(R.id.item_new_name).setText(data[0])
            itemView.findViewById<EditText>(R.id.item_new_text).hint = data[1]
            // The watcher is attached before the setText calls below, so prefilling a row also
            // updates name or url and fires both callbacks.
            itemView.findViewById<EditText>(R.id.item_new_text).addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Any position other than 0 or 1 changes no field and only repeats the
                    // both-filled check.
                    when (adapterPosition) {
                        0 -> {
                            name = s.toString()
                        }
                        1 -> {
                            url = s.toString()
                            // Requires isWebUrlValid plus an "http" prefix, which "https" also
                            // matches.
                            actionUrlChanged(url.isWebUrlValid() && url.startsWith("http"))
                        }
                    }
                    actionFieldsValidated(name.isNotEmpty() && url.isNotEmpty())
                }
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
            if (profile == null) profile = ProfileUser()
            profile?.let {
                when (adapterPosition) {
                    0 -> {
                        itemView.findViewById<EditText>(R.id.item_new_text).setText(it.name)
                    }
                    1 -> {
                        itemView.findViewById<EditText>(R.id.item_new_text).setText(it.api_url)
                    }
                }
            }
        }
    }

    /**
     * A String payload only rewrites the row's text from the stored name or url; any other
     * payload, or none, does a full bind.
     */
    override fun onBindViewHolder(holder: ActionsRecentViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            Log.d("payloads", "payloads = $payloads")
            for (item in payloads) {
                if (item is String) {
                    Log.d("item_new_name", "position=$position name =$name url=$url")
                    when (position) {
                        0 -> {
                            holder.item_new_name.setText(name)
                        }
                        1 -> {
                            holder.item_new_name.setText(url)
                        }
                    }
                } else {
                    onBindViewHolder(holder, position)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ActionsRecentViewHolder, position: Int) {
        try {
            // If an item lacks "|", data[1] throws and the exception is swallowed, leaving the row
            // unbound.
            holder.bind(list[position])
        } catch (e: Exception) {
            e.message
        }
    }

    fun validateFieldsProfile(isRedacting: Boolean = false, action: (String) -> Unit): Boolean {
        try {
            if (url.isNotEmpty() && !url.endsWith("/")) {
                url = "$url/"
            }
            val profiles: ArrayList<String?> = arrayListOf()
            profileStorage.getProfileData()?.map { profiles.add(it.name) }
            // When editing, the profile's own current name is removed once so keeping it unchanged
            // is not reported as a duplicate.
            if (isRedacting)
                profiles.remove(profile?.name)
            // Checks run in order (empty, duplicate name, URL); the first failure sends its
            // localized message to action and returns false.
            if (name.isEmpty() || url.isEmpty()
            ) {
                action.invoke(LocalData.getStringForLayoutByKey("error_empty_fields"))
                return false
            } else if (name in profiles) {
                action.invoke(LocalData.getStringForLayoutByKey("error_repeat_name"))
                return false
            } else if (!url.isWebUrlValid() || !url.startsWith("http")) {
                action.invoke(LocalData.getStringForLayoutByKey("error_profile_api"))
                return false
            }
        } catch (e: Exception) {
            action.invoke(LocalData.getStringForLayoutByKey("error_empty_fields"))
            e.message
            return false
        }
        // If profile is still null, these writes do nothing and true is still returned.
        profile?.name = name
        profile?.api_url = url
        return true
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Giving each position its own view type stops the name row's holder from being recycled into
     * the URL row.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    fun setProfileToFields(profileUser: ProfileUser) {
        // Only stores the profile; the fields show its values on the next bind.
        this.profile = profileUser
    }
}
