/*
 * Shows camera groups as selectable rows. Each row has the group name, up to four preview images
 * or a locked card, a counter or check mark, and a nested list of its cameras that expands on tap.
 * Selection lives in the shared listIdCamerasForGroup collection. Each row's counter is computed
 * from that collection, and a tap on the counter adds or removes every camera of the group.
 * Preview loading goes to the injected presenter through a lambda built in onBindViewHolder; the
 * presenter is injected and attached when holders are created and released when the adapter leaves
 * its RecyclerView.
 */
package by.pribevia.cctv.ui.cameras.choose

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TableLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.cameras.childadaptergrid.CamerasGridAdapter
import by.pribevia.cctv.ui.cameras.childadapterlist.CamerasListAdapter
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment.Companion.listIdCamerasForGroup
import by.pribevia.cctv.ui.cameras.parentadapter.AdapterParentContract
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.collapseAlpha
import by.pribevia.cctv.ui.utils.expandAlpha
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCamerasCount
import by.pribevia.cctv.ui.utils.showToast
import com.sysanex.aipixmobilesdk.models.UrlPreviewResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import javax.inject.Inject

/**
 * Adapter over the child camera groups; it also acts as the presenter's view, which only uses it
 * for toasts.
 */
class ChooseCamerasAdapter(private var list: ArrayList<VideocontrolChildCamera>,
                           private val activity: MainActivity
) : RecyclerView.Adapter<ChooseCamerasAdapter.ViewHolder>(), AdapterParentContract.View {

    /**
     * Assigned on each row click to that row's inner list frame.
     */
    var lastChildFrameLayout: FrameLayout? = null
    /**
     * Compared with lastClickedPosition on a row click: when they differ, the fragment is asked to
     * hide the previously opened row.
     */
    var currentClickedPosition: Int? = null
    var lastClickedPosition: Int? = null
    /**
     * Both callbacks are copied into each holder in onCreateViewHolder, so they must be set before
     * holders are created; later changes do not reach existing holders.
     */
    var onClickItem: ((ArrayList<VideocontrolCamera>, Int) -> Unit)? = null
    var onClickOption: ((VideocontrolCamera) -> Unit)? = null
    /**
     * Filled in onCreateViewHolder, not at construction, so it is not initialized before the first
     * holder exists.
     */
    @Inject
    lateinit var presenter: AdapterParentContract.Presenter

    /**
     * Skips the toast once the activity is destroyed or finishing.
     */
    override fun showToast(text: String) {
        if (!activity.isDestroyed && !activity.isFinishing) {
            showToast(text, activity)
        }
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        CamerasListAdapter.Listener, CamerasGridAdapter.Listener {
        /**
         * The four preview slots, handed to the image loader in this order.
         */
        private val image1: ImageView = itemView.findViewById(R.id.iv_linear_group1)
        private val image2: ImageView = itemView.findViewById(R.id.iv_linear_group2)
        private val image3: ImageView = itemView.findViewById(R.id.iv_linear_group3)
        private val image4: ImageView = itemView.findViewById(R.id.iv_linear_group4)
        val table: TableLayout = itemView.findViewById(R.id.table_views)
        val cardEmpty: CardView = itemView.findViewById(R.id.card_empty_all_preview)
        private val ivEmptyPreview: ImageView = itemView.findViewById(R.id.iv_empty_all_preview)
        private val ivLockedPreview: ImageView = itemView.findViewById(R.id.iv_locked_all_preview)
        /**
         * Reused across binds of this holder: cleared and refilled from the item's previews each
         * time.
         */
        private val tempList = ArrayList<UrlPreviewResponse>()


        var onClickItem: ((ArrayList<VideocontrolCamera>, Int) -> Unit)? = null
        var onClickOption: ((VideocontrolCamera) -> Unit)? = null
        private var listAdapter: CamerasListAdapter? = null
        /**
         * Fills the row from one group; imageLoader is invoked only when previews exist and are
         * not all blocked.
         */
        fun bind(
            main: VideocontrolChildCamera,
            imageLoader: (
                ArrayList<VideocontrolCamera>,
                ArrayList<UrlPreviewResponse>,
                ArrayList<ImageView>
            ) -> Unit
        ) {

            itemView.findViewById<LocalizedTextView>(R.id.tv_item_linear_camera_name_group)
                ?.text = main.main_name
            itemView.findViewById<ImageView>(R.id.iv_chooser)?.isGone(false)

            // Nothing below runs when the group's camera list is null, so such a row keeps
            // whatever a previous bind left.
            main.cameras?.let { listCameras ->

                val previews = main.previews
                if (previews != null) {
                    if (tempList.isNotEmpty())
                        tempList.clear()
                    tempList.addAll(previews)

                    val listImagesPreview: ArrayList<ImageView> =
                        arrayListOf(image1, image2, image3, image4)

                    // Falls back to the preview count; a null items_count with three previews
                    // shows 3.
                    val itemsCount = main.items_count ?: previews.size

                    itemView.findViewById<LocalizedTextView>(R.id.tv_list_info_group)?.text = setCamerasCount(activity,itemsCount.toString().toInt())

                    // Counts previews whose status is "blocked".
                    var counter = 0
                    for (i in tempList) {
                        if (i.status == "blocked") counter++
                    }

                    // Locked card only when every preview is blocked, e.g. 4 of 4. An empty
                    // preview list does not count as locked and goes to the loader.
                    if (counter == tempList.size && tempList.size != 0) {
                        table.isGone(true)
                        cardEmpty.isGone(false)
                        ivEmptyPreview.isGone(true)
                        ivLockedPreview.isGone(false)
                    } else {
                        //Запуск метода загрузки большого списка превью камер
                        imageLoader.invoke(listCameras, tempList, listImagesPreview)
                    }
                }

                val frameRecycler = itemView.findViewById<FrameLayout>(R.id.fr_recycler_list)
                val recyclerList = itemView.findViewById<RecyclerView>(R.id.rv_list_inner)
                val emptyListLabel = itemView.findViewById<LocalizedTextView>(R.id.empty_list_item)
                // The "empty" label is visible only when the group has no cameras.
                emptyListLabel.isGone(listCameras.isNotEmpty())
                var listSize = 0

                // Counts this group's cameras already in the shared selection, matched by id; with
                // 2 of 5 selected the counter shows 2.
                for (i in listCameras) {
                    if (listIdCamerasForGroup.find { it.id == i.id } != null)
                        listSize++
                }

                setDrawableOrText(listCameras, this, listSize)

                // The nested adapter gets a copy of the camera list; its callback passes the new
                // selected count so the check mark stays in step.
                listAdapter = CamerasListAdapter(ArrayList(main.cameras!!), this, activity, true) {
                    //нужно для того, чтобы картинка чекнутая была, если все элементы в подгруппе выбраны:
                    setDrawableOrText(listCameras, this, it)
                }

                recyclerList.apply {
                    layoutManager = LinearLayoutManager(context)
                    adapter = listAdapter
                    setHasFixedSize(true)
                }

                itemView.apply {
                    setOnClickListener {
                        recyclerList.isGone(false)
                        // adapterPosition is read at click time, so it reflects the row's current
                        // position rather than the bind-time one.
                        currentClickedPosition = adapterPosition

                        if (lastClickedPosition != null && currentClickedPosition != lastClickedPosition) {
                            activity.chooseCameraFragment?.hideLastElement()
                        }

                        lastClickedPosition = adapterPosition

                        lastChildFrameLayout = itemView.findViewById(R.id.fr_recycler_list)

                        // A collapsed (GONE) frame expands; a visible one collapses.
                        val flag = frameRecycler.visibility == View.GONE
                        if (flag) frameRecycler.expandAlpha() else frameRecycler.collapseAlpha()

                        //После раскрытия списка прокручиваем к текущему элементу
                        if (flag) {
                            // The scroll runs 200 ms later and only while the activity is alive;
                            // it uses the position at that moment.
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (!activity.isDestroyed && !activity.isFinishing) {
                                    activity.chooseCameraFragment?.scrollRecyclerTop(adapterPosition)
                                }
                            }, 200)
                        }

                    }
                }
                itemView.findViewById<FrameLayout>(R.id.fr_counter).setOnClickListener {
                    // setDrawableOrText clears the image unless all cameras are selected, so an
                    // empty drawable means "select all", otherwise "deselect all". The payload
                    // strings tell the nested adapter which check state to redraw.
                    if (itemView.findViewById<ImageView>(R.id.iv_chooser).drawable == null) {
                        setDrawableOrText(listCameras, this, main.cameras!!.size)
                        addOrRemoveAllGroupIds(listCameras, this, true)
                        listAdapter?.list?.let { listAdapter?.notifyItemRangeChanged(0, it.size, "UPDATE_CHECKED_CAMERA") }
                    } else {
                        setDrawableOrText(listCameras, this, 0)
                        addOrRemoveAllGroupIds(listCameras, this, false)
                        listAdapter?.list?.let { listAdapter?.notifyItemRangeChanged(0, it.size, "UPDATE_UNCHECKED_CAMERA") }
                    }
                }
            }
        }

        /**
         * With all cameras selected it hides the counter and shows the check icon; otherwise it
         * shows the count and clears the image. Example: 5 cameras and 5 selected gives the check,
         * 3 selected gives "3". A group with no cameras and a count of 0 also gets the check.
         */
        private fun setDrawableOrText(
            listCameras: ArrayList<VideocontrolCamera>,
            holder: ViewHolder,
            listSize: Int
        ) {
            if (listSize == listCameras.size) {
                holder.itemView.findViewById<LocalizedTextView>(R.id.tv_counter).isGone(true)
                (holder.itemView.findViewById<ImageView>(R.id.iv_chooser)).setImageResource(R.drawable.ic_check_speed)
            } else {
                holder.itemView.findViewById<LocalizedTextView>(R.id.tv_counter).isGone(false)
                holder.itemView.findViewById<LocalizedTextView>(R.id.tv_counter).text =
                    listSize.toString()
                (holder.itemView.findViewById<ImageView>(R.id.iv_chooser)).setImageResource(0)
            }
        }


        /**
         * Removal drops every entry with a matching id. Adding skips ids already present, so no
         * duplicates appear. Either way the nested adapter's per-id map is set to the flag, and
         * the !! throws if that map is null.
         */
        private fun addOrRemoveAllGroupIds(
            listCameras: ArrayList<VideocontrolCamera>,
            holder: ViewHolder,
            flag: Boolean
        ) {
            if (!flag) {
                for (i in listCameras) {
                    listIdCamerasForGroup.removeAll { it.id == i.id }
                    holder.listAdapter?.listHasCameraInGroupByPositionMap!!.put(i.id, flag)
                }
            } else {
                for (i in listCameras) {
                    if (listIdCamerasForGroup.none { it.id == i.id })
                        listIdCamerasForGroup.add(i)
                    holder.listAdapter?.listHasCameraInGroupByPositionMap!!.put(i.id, flag)
                }
            }
        }

        /**
         * Forwards the nested list's option click to the callback copied at creation.
         */
        override fun onOptionClick(camera: VideocontrolCamera) {
            onClickOption?.invoke(camera)
        }

        override fun onItemClick(list: ArrayList<VideocontrolCamera>, position: Int) {
            onClickItem?.invoke(list, position)
        }

    }

    /**
     * Injection and attach happen on every holder creation, not once per adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        App.appComponent?.inject(this)
        presenter.attachView(this)
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_parent_list, parent, false)
        )
        holder.onClickOption = onClickOption
        holder.onClickItem = onClickItem
        return holder
    }

    override fun getItemCount(): Int {
        return list.count()
    }

    /**
     * The lambda hands preview loading to the presenter, whose result swaps between the preview
     * table and the empty card. Any exception during binding is caught and discarded.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val item = list[position]
            holder.bind(item) { listCameras, previews, listImages ->
                presenter.getCamerasPreview(position, listCameras, previews, listImages, activity) { preview_is_empty ->
                    holder.table.isGone(!preview_is_empty)
                    holder.cardEmpty.isGone(preview_is_empty)
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Ids are positions, so they change if the list order changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so a holder is only recycled for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Guarded because no holder may have been created, leaving the presenter uninjected.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (this::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
