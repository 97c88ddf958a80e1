/*
 * Shows one group of screenshot files as a grid of thumbnails, each cell sized from the column
 * count and loaded through Glide. Every cell finds its file's index in the full screenshot list by
 * absolute path, so a plain tap passes the full list and that index to the listener. When a
 * selection flag is given, cells show check marks read from ScreenshotFragment.checkedFiles, and a
 * tap toggles the mark and reports the group list, position and new state. A Boolean payload
 * switches already bound cells between modes through rebind without reloading the image.
 */
package by.pribevia.cctv.ui.screenshots.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.screenshots.ScreenshotFragment
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.setViewHeightByWith
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import java.io.File

/**
 * A null isCheck means plain browsing; any non-null value, true or false, makes bind show check
 * marks.
 */
class ScreenshotSingleGridAdapter(
    val listGroupScreenshots: ArrayList<File>,
    val listAllScreenshots: ArrayList<File>,
    private val itemClick: Listener,
    private val itemLongClick: Listener,
    private val activity: Activity,
    private val columns: Int,
    private val isCheck: Boolean? = null,
) : RecyclerView.Adapter<ScreenshotSingleGridAdapter.GridViewHolder>() {

    /**
     * One interface type serves both taps and long presses; add stays null for opening a file,
     * true when a file is checked and false when it is unchecked.
     */
    interface Listener {
        fun onItemClick(list: ArrayList<File>, position: Int, add: Boolean? = null)
        fun onItemLongClick(file: File)
    }

    inner class GridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView? = itemView.findViewById(R.id.img_screenshot)
        private val checkOn: ImageView = itemView.findViewById(R.id.check_on)
        private val checkOff: ImageView = itemView.findViewById(R.id.check_off)

        /**
         * The check icon is chosen once per holder from isExternalBrand, so recycled holders keep
         * it across binds.
         */
        init {
            if (!isExternalBrand()) {
                checkOn.setImageDrawable(activity.getDrawable(R.drawable.icon_check_on_nsc))
            } else {
                checkOn.setImageDrawable(activity.getDrawable(R.drawable.icon_check_on))
            }
        }

        fun bind(list: ArrayList<File>, listAllScreenshots: ArrayList<File>, itemClick: Listener, itemLongClick: Listener, position: Int, isCheck: Boolean?) {
            image?.layoutParams?.height = setViewHeightByWith(activity, columns)
            // Linear search over the full list where the last path match wins; if nothing matches
            // the index stays 0. For example, a group file at full-list index 7 yields
            // positionAllList 7.
            var positionAllList = 0
            listAllScreenshots.forEachIndexed { index, file ->
                if (file.absolutePath == list[position].absolutePath ) {
                    positionAllList = index
                }
            }
            if (isCheck == null) {
                checkOn.isGone(true)
                checkOff.isGone(true)
                itemView.setSafeOnClickListener {
                    itemClick.onItemClick(listAllScreenshots, positionAllList)
                }
            } else {
                // Checked state comes from the shared set in ScreenshotFragment rather than from
                // the holder, so a recycled view shows the mark of its new file.
                if (ScreenshotFragment.checkedFiles.contains(list[position].absoluteFile)) {
                    checkOn.isGone(false)
                    checkOff.isGone(true)
                } else {
                    checkOff.isGone(false)
                    checkOn.isGone(true)
                }
                itemView.setOnClickListener {
                    // The toggle reads the current visibility of checkOn, so the visible mark and
                    // the add flag sent to the listener must stay in step.
                    if (checkOn.visibility == View.GONE) {
                        checkOn.isGone(false)
                        checkOff.isGone(true)
                        itemClick.onItemClick(list, position, true)
                    } else {
                        checkOn.isGone(true)
                        checkOff.isGone(false)
                        itemClick.onItemClick(list, position, false)
                    }
                }
            }
            // Outside check mode a long press shows the mark and reports the file; inside it, it
            // acts as a tap. Returning true consumes the event so no click follows.
            itemView.setOnLongClickListener {
                if(!ScreenshotFragment.isCheckEnabled) {
                    checkOn.isGone(false)
                    itemLongClick.onItemLongClick(list[position])
                } else {
                    itemView.performClick()
                }
                true
            }
        }

        /**
         * Used for Boolean payloads; it keeps the image and current marks and only swaps the click
         * behaviour for the new mode.
         */
        fun rebind(list: ArrayList<File>, listAllScreenshots: ArrayList<File>, itemClick: Listener, position: Int, isCheckMode: Boolean) {

            var positionAllList = 0
            listAllScreenshots.forEachIndexed { index, file ->
                if (file.absolutePath == list[position].absolutePath ) {
                    positionAllList = index
                }
            }
            // The old listener is cleared first so the handler from the previous mode cannot fire.
            itemView.setOnClickListener(null)
            if (isCheckMode) {
                // On entering check mode only unchecked cells get the empty mark; cells already
                // showing checkOn keep it.
                if (checkOn.visibility == View.GONE) {
                    checkOff.isGone(false)
                }
                itemView.setOnClickListener {
                    if (checkOn.visibility == View.GONE) {
                        checkOn.isGone(false)
                        checkOff.isGone(true)
                        itemClick.onItemClick(list, position, true)
                    } else {
                        checkOn.isGone(true)
                        checkOff.isGone(false)
                        itemClick.onItemClick(list, position, false)
                    }
                }
            } else {
                // Leaving check mode hides both marks whatever was selected.
                checkOn.isGone(true)
                checkOff.isGone(true)
                itemView.setSafeOnClickListener {
                    itemClick.onItemClick(listAllScreenshots, positionAllList)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return GridViewHolder(inflater.inflate(R.layout.item_screenshot_grid, parent, false))
    }

    override fun getItemCount() = listGroupScreenshots.size

    override fun onBindViewHolder(holder: GridViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            // Each Boolean payload triggers a rebind; payloads of other types are skipped and no
            // full bind happens for them.
            payloads.forEach {
                if (it is Boolean) {
                    holder.rebind(listGroupScreenshots, listAllScreenshots, itemClick, position, it)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        try {
            val file = listGroupScreenshots[position]
            // Loading and binding happen only while a MainActivity is alive; otherwise the holder
            // keeps whatever it showed before.
            if (activity != null && !activity.isDestroyed && !activity.isFinishing && activity is MainActivity) {
                loadImage(file, holder)
                holder.bind(listGroupScreenshots, listAllScreenshots, itemClick, itemLongClick, position, isCheck)
            }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun loadImage(
        url: File,
        holder: GridViewHolder
    ) {
        // The File itself is the cache signature, so the same file reuses cached results under
        // every strategy level of DiskCacheStrategy.ALL.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(ObjectKey(url))
        if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
            when (activity) {
                is MainActivity ->
                    Glide.with(activity as FragmentActivity)
                        .setDefaultRequestOptions(options)
                        .load(url)
                        .apply {
                            // If the layout has no image view, the request is built but never
                            // started.
                            holder.image?.let {
                                override(-1073741824, -1073741824)
                                    .into(it)
                            }
                        }
                else -> Unit
            }
        }
    }
}
