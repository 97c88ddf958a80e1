/*
 * Displays a list of marks as rows, each showing a title, a camera name, a start time and a
 * preview image. Binding fills the text and click handlers through the view holder, then picks the
 * preview. If the camera's start_at is later than the mark's from, a fixed out-of-date drawable is
 * shown. Otherwise a locally saved screenshot is loaded, or the preview is fetched from the
 * network. Each network subscription is kept in one shared container, which is cleared when the
 * adapter is detached from its RecyclerView.
 */
package by.pribevia.cctv.ui.marks.adapters

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.models.Mark
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setCurrentDateAndTimeMark
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.item_mark.view.*

import javax.inject.Inject

class MarksChildAdapter(
        var list: ArrayList<Mark>,
        private val itemClick: Listener,
        private val activity: Activity
) : RecyclerView.Adapter<MarksChildAdapter.ViewHolder>() {

    /**
     * Injected in onCreateViewHolder, which runs before any holder is bound, so it is set by the
     * time loadImg uses it; injection repeats for every new holder.
     */
    @Inject
    lateinit var apiManager: NetworkManager

    /**
     * Holds every pending preview request so that detaching can dispose of them together.
     */
    private var compositeDisposable = CompositeDisposable()

    interface Listener {
        fun onItemClick(mark: Mark)
        fun onOptionClick(mark: Mark)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        App.appComponent.inject(this)
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.item_mark,
                        parent, false
                )
        )
    }

    override fun getItemCount() = list.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Any exception is logged and swallowed, so one faulty mark leaves its row as it was
        // instead of crashing the list.
        try {
            holder.bind(list[position], itemClick, activity)
            loadImg(holder, list[position])
        } catch (e: Exception) {
            Log.e("MarksChildAdapter", "Failed to bind mark at position $position", e)
        }
    }

    private fun loadImg(holder: ViewHolder, mark: Mark) {
        // When either from or camera is null, nothing is loaded and the image view keeps its
        // current drawable.
        mark.from?.let { from ->
            mark.camera?.let { camera ->
                if (setCalendarByDateServer(camera.start_at)
                        .after(setCalendarByDateServer(from))
                ) {
                    // For example, start_at 10:00 and from 09:30 gives the out-of-date drawable,
                    // with no file or network lookup.
                    holder.image.setImageDrawable(
                            activity.getDrawable(R.drawable.bg_out_of_date_mark_preview)
                    )

                } else {
                    // The cache file is found by camera id plus the mark's from value, so each
                    // camera and time pair maps to one file.
                    val imgFile = UtilsSaveScreenshot.getTempDirMarkWithFileName(
                            activity as Context,
                            camera.id.toString(),
                            from
                    )


                    if (UtilsSaveScreenshot.checkFileExist(imgFile)) {
                        // Glide.with refuses a destroyed activity, so the load is skipped once the
                        // activity is finishing or destroyed.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            Glide.with(activity)
                                    .load(imgFile)
                                    .placeholder(R.drawable.bg_empty_mark_preview)
                                    .error(R.drawable.bg_empty_mark_preview)
                                    .priority(Priority.IMMEDIATE)
                                    .override(300)
                                    .into(holder.image)
                        }
                    } else {
                        // Used only when no cached file exists; the response supplies a preview
                        // address for Glide to load.
                        val disposable = apiManager.getArchivePreview(
                                camera.id.toString(),
                                from
                        ).subsIoObsMain()
                                .subscribe(
                                        { it ->

                                            val options = RequestOptions()
                                                    .dontAnimate()
                                                    .placeholder(R.drawable.bg_empty_mark_preview)
                                                    .error(R.drawable.bg_empty_mark_preview)


                                            // Checked again here because the response arrives
                                            // later, and the activity may have closed in the
                                            // meantime.
                                            if (!activity.isFinishing && !activity.isDestroyed) {
                                                Glide.with(activity)
                                                        .setDefaultRequestOptions(options)
                                                        .load(it.preview)
                                                        .priority(Priority.IMMEDIATE)
                                                        .override(300)
                                                        .into(holder.image)
                                            }
                                        },
                                        {
                                            // On a failed request, the empty-preview drawable
                                            // replaces whatever the recycled row showed.
                                            holder.image.setImageDrawable(
                                                    activity.getDrawable(R.drawable.bg_empty_mark_preview)
                                            )

                                        })
                        disposable.addTo(compositeDisposable)
                    }
                }
            }
        }
    }


    /**
     * clear() disposes the requests but keeps the container usable, so the adapter can add new
     * requests if it is attached again.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        compositeDisposable.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }


    /**
     * Ids equal positions, so an id follows the slot rather than the mark in it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only at the same
     * position and creates one holder per position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        /**
         * Exposed so loadImg can set the preview outside bind.
         */
        val image: ImageView = itemView.img_mark_preview

        fun bind(item: Mark, itemClick: Listener, activity: Activity) {

            with(itemView) {

                //set name
                this.tv_child_mark_name?.let {
                    // A null title falls back to the localized "stub_mark" text.
                    it.text = item.title ?: LocalData.getStringForLayoutByKey("stub_mark")
                }

                //set cam name
                this.tv_child_mark_camera_name?.let {
                    it.text = item.camera?.name ?: LocalData.getStringForLayoutByKey("stub_camera")
                }

                //set start date & time
                this.tv_child_mark_start?.let {
                    // The server date string is parsed to a calendar and then formatted; a null
                    // from shows the "stub_time" text.
                    it.text = item.from?.let { from ->
                        setCurrentDateAndTimeMark(
                                setCalendarByDateServer(from)
                        )
                    } ?: LocalData.getStringForLayoutByKey("stub_time")
                }


                //click listeners
                this.setSafeOnClickListener {
                    // A tap anywhere on the row opens the mark, while the options icon below has
                    // its own handler.
                    itemClick.onItemClick(item)
                }

                // The options icon is optional in the layout, so the listener is attached only
                // when it exists.
                this.iv_mark_options?.setSafeOnClickListener {
                    itemClick.onOptionClick(item)
                }
            }

        }
    }
}
