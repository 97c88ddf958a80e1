/*
 * Shows camera groups as expandable rows in a RecyclerView, with a four-image preview, a camera
 * count and an inner list and grid of the group's cameras. Lists go in through submitList into the
 * AsyncListDiffer; onBindViewHolder passes each group to ViewHolder.bind, which calls the
 * presenter to load previews and switches between the preview table and the empty card from its
 * Boolean reply. The adapter's position fields, lastGroupId and lastChildFrameLayout track which
 * row is expanded, and listHasCameraInGroupByPositionMap keeps chooser ticks per group id. The
 * presenter is injected and attached in onCreateViewHolder, and the click callbacks are copied
 * into each holder there, so they must be set before the first holders are created. Partial
 * updates with ParentUpdateModelData payloads change favorite flags or names in the inner adapters
 * without a full rebind.
 */
package by.pribevia.cctv.ui.cameras.parentadapter

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TableLayout
import androidx.cardview.widget.CardView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ParentUpdateModelData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.BaseActivity
import by.pribevia.cctv.ui.cameras.childadaptergrid.CamerasGridAdapter
import by.pribevia.cctv.ui.cameras.childadapterlist.CamerasListAdapter
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.collapseAlpha
import by.pribevia.cctv.ui.utils.expandAlpha
import by.pribevia.cctv.ui.utils.getInch
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setCamerasCount
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sysanex.aipixmobilesdk.models.UrlPreviewResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import javax.inject.Inject

/**
 * clickedPosition and lastGroupId choose which row is drawn expanded, idCamera is matched against
 * camera ids in chooser mode, and permissionsList sets the group-options flags when holders are
 * created.
 */
class CamerasParentAdapter(
    private val activity: BaseActivity,
    var clickedPosition: Int? = null,
    var lastGroupId: Int? = null,
    private val isGroupFragment: Boolean = false,
    private val isGroupChooserFragment: Boolean = false,
    private val idCamera: String = "",
    private val permissionsList: ArrayList<String>? = null,
) : RecyclerView.Adapter<CamerasParentAdapter.ViewHolder>(), AdapterParentContract.View {

    /**
     * Set only inside onCreateViewHolder through App.appComponent, so it stays uninitialized until
     * the first holder is created; onDetachedFromRecyclerView checks for that.
     */
    @Inject
    lateinit var presenter: AdapterParentContract.Presenter

    /**
     * DiffCallback treats groups with the same id as one item and redraws a row only when the
     * group objects are not equal.
     */
    var differ: AsyncListDiffer<VideocontrolChildCamera> = AsyncListDiffer(this, DiffCallback())
    /**
     * Keyed by group id, not adapter position. The differ holds no list yet when this is built, so
     * the initial capacity is zero.
     */
    var listHasCameraInGroupByPositionMap =
        ArrayMap<Int, Boolean>(differ.currentList.size)

    /**
     * These three are copied into each ViewHolder as it is created, so assigning them later does
     * not reach holders that already exist.
     */
    var onClickItem: ((ArrayList<VideocontrolCamera>, Int) -> Unit)? = null
    var onClickOption: ((VideocontrolCamera) -> Unit)? = null
    var onClickOptionGroup: ((VideocontrolChildCamera) -> Unit)? = null
    /**
     * Position of the row just tapped. When it differs from lastClickedPosition, the fragment is
     * asked to hide the previously expanded row.
     */
    var currentClickedPosition: Int? = null
    var lastClickedPosition: Int? = null

    /**
     * In group mode, set to the view of the row bound at the last adapter position.
     */
    var lastParentLayout: View? = null

    /**
     * Container of the row that was last tapped or drawn expanded.
     */
    var lastChildFrameLayout: FrameLayout? = null

    /**
     * Set by showHideOptionsGroup: options show when any group edit permission is present, and
     * canCreateGroup brings back the add-group button when a row collapses.
     */
    var needShowOptionsGroup: Boolean = false
    var canCreateGroup: Boolean = false

    /**
     * Forwards taps from the inner list and grid adapters to the callbacks it was given at
     * creation.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        CamerasListAdapter.Listener, CamerasGridAdapter.Listener {

        /**
         * The four preview slots, handed to the presenter in this order.
         */
        private val image1 = itemView.findViewById<ImageView>(R.id.iv_linear_group1)
        private val image2 = itemView.findViewById<ImageView>(R.id.iv_linear_group2)
        private val image3 = itemView.findViewById<ImageView>(R.id.iv_linear_group3)
        private val image4 = itemView.findViewById<ImageView>(R.id.iv_linear_group4)

        val table = itemView.findViewById<TableLayout>(R.id.table_views)
        val cardEmpty = itemView.findViewById<CardView>(R.id.card_empty_all_preview)
        private val iv_empty_all_preview =
            itemView.findViewById<ImageView>(R.id.iv_empty_all_preview)
        private val iv_locked_all_preview =
            itemView.findViewById<ImageView>(R.id.iv_locked_all_preview)

        /**
         * Reused on every bind and cleared first, so previews from a recycled row do not carry
         * over.
         */
        private val tempList = ArrayList<UrlPreviewResponse>()
        private var listAdapter: CamerasListAdapter? = null
        private var gridAdapter: CamerasGridAdapter? = null

        var onClickItem: ((ArrayList<VideocontrolCamera>, Int) -> Unit)? = null
        var onClickOption: ((VideocontrolCamera) -> Unit)? = null
        var onClickOptionGroup: ((VideocontrolChildCamera) -> Unit)? = null

        /**
         * Fills the title, the options button, the count, the previews and both inner adapters,
         * then wires either chooser ticking or expand and collapse. The action lambda runs only
         * when not every preview is blocked.
         */
        fun bind(
            child: VideocontrolChildCamera,
            action: (list: ArrayList<VideocontrolCamera>, previews: ArrayList<UrlPreviewResponse>, images: ArrayList<ImageView>) -> Unit,
        ) {
            // Group screens show name, and other screens show main_name.
            itemView.findViewById<LocalizedTextView>(R.id.tv_item_linear_camera_name_group)?.text =
                if (!isGroupFragment) child.main_name else child.name

            // The options button is visible only on the group screen, outside chooser mode, and
            // only when needShowOptionsGroup is true.
            itemView.findViewById<ImageButton>(R.id.iv_group_options)?.isGone(
                !isGroupFragment || isGroupChooserFragment || !needShowOptionsGroup
            )

            itemView.findViewById<ImageButton>(R.id.iv_group_options)?.setSafeOnClickListener {
                onClickOptionGroup?.let { it(child) }
            }

            if (tempList.isNotEmpty()) tempList.clear()
            // When cameras is null the rest of bind is skipped. When only previews is null, the
            // count and preview part is skipped but the inner adapters are still built.
            child.cameras?.let { list ->
                child.previews?.let { ls ->
                    tempList.addAll(ls)
                    val imageList =
                        arrayListOf(image1, image2, image3, image4)

                    // The server count wins over the loaded list. For example, items_count 12 with
                    // 4 cameras in the list shows 12.
                    val itemsCount = if (child.items_count != null) {
                        child.items_count
                    } else {
                        list.size
                    }

                    itemView.findViewById<LocalizedTextView>(R.id.tv_list_info_group)?.text =
                        setCamerasCount(activity, itemsCount.toString().toInt())

                    val containRestrictedCount = tempList.filter {
                        it.status == "blocked"
                    }

                    // For example, 3 blocked previews out of 3 shows the lock card and skips the
                    // presenter, while 2 out of 3 goes to the presenter. An empty preview list
                    // also goes to the presenter, because of the size check.
                    if (containRestrictedCount.size == tempList.size
                        && tempList.size != 0
                    ) {
                        table.isGone(true)
                        cardEmpty.isGone(false)
                        iv_empty_all_preview.isGone(true)
                        iv_locked_all_preview.isGone(false)
                    } else {
                        action(
                            list,
                            tempList,
                            imageList
                        )
                    }
                }

                val layout = itemView.findViewById<FrameLayout>(R.id.fr_recycler_list)
                val rvListInner = itemView.findViewById<RecyclerView>(R.id.rv_list_inner)
                val rvGridInner = itemView.findViewById<RecyclerView>(R.id.rv_grid_inner)


                // Each inner adapter gets its own ArrayList, which is why updateFavorite and
                // updateCameraName change both lists.
                listAdapter = CamerasListAdapter(ArrayList(list), this@ViewHolder, activity)
                rvListInner.layoutManager = LinearLayoutManager(rvListInner.context)
                rvListInner.adapter = listAdapter
                rvListInner.setHasFixedSize(true)


                // Uses 3 columns when getInch reports more than 7 and 2 otherwise. The same value
                // goes to the adapter and to the GridLayoutManager.
                val span = if (getInch(activity) > 7) 3 else 2

                gridAdapter = CamerasGridAdapter(ArrayList(list), this@ViewHolder, activity, span)
                rvGridInner.layoutManager =
                    GridLayoutManager(rvGridInner.context, span)
                rvGridInner.adapter = gridAdapter
                rvGridInner.setHasFixedSize(true)

                // The empty-list label is shown only when the group has no cameras.
                itemView.findViewById<LocalizedTextView>(R.id.empty_list_item)
                    .isGone(list.isNotEmpty())

                itemView.findViewById<ImageView>(R.id.iv_chooser).isGone(
                    !isGroupChooserFragment
                )

                if (isGroupChooserFragment) {
                    // Mark groups that already contain the camera being assigned
                    val selectedCamera =
                        child.cameras?.filter { camera -> idCamera == camera.id.toString() }

                    // A value already stored for this group wins over the computed one, so a
                    // user's tick or untick survives scrolling and rebinding. On the first bind,
                    // the row is ticked when the group already holds idCamera.
                    val isSelected = listHasCameraInGroupByPositionMap[child.id]
                        ?: !selectedCamera.isNullOrEmpty()
                    itemView.findViewById<ImageView>(R.id.iv_chooser)
                        .setImageResource(if (isSelected) R.drawable.ic_check_speed else 0)

                    listHasCameraInGroupByPositionMap[child.id] = isSelected

                    // Setting resource 0 clears the image, so a null drawable means unticked. The
                    // click flips it and stores the new state by group id.
                    itemView.setOnClickListener {
                        if (itemView.findViewById<ImageView>(R.id.iv_chooser).drawable == null) {
                            itemView.findViewById<ImageView>(R.id.iv_chooser)
                                .setImageResource(R.drawable.ic_check_speed)
                        } else {
                            itemView.findViewById<ImageView>(R.id.iv_chooser).setImageResource(0)
                        }
                        listHasCameraInGroupByPositionMap[child.id] =
                            itemView.findViewById<ImageView>(R.id.iv_chooser).drawable != null
                    }
                } else {
                    val clickedCameraGroupId = lastGroupId

                    // The row opens when its position equals clickedPosition or its group id
                    // equals lastGroupId. For example, with lastGroupId 7 the group with id 7
                    // opens wherever it now sits.
                    if ((clickedPosition != null && clickedPosition == absoluteAdapterPosition)
                        || clickedCameraGroupId != null && clickedCameraGroupId == differ.currentList[absoluteAdapterPosition].id
                    ) {
                        layout.isGone(false)
                        // prefs.needTiles shows the grid and hides the list, and otherwise the
                        // reverse. It is read again on each tap so that a changed setting takes
                        // effect.
                        rvGridInner.isGone(!prefs.needTiles)
                        rvListInner.isGone(prefs.needTiles)
                        lastClickedPosition = absoluteAdapterPosition
                        currentClickedPosition = absoluteAdapterPosition
                        lastChildFrameLayout = itemView.findViewById<FrameLayout>(R.id.fr_recycler_list)
                    }

                    itemView.setOnClickListener {
                        rvGridInner.isGone(!prefs.needTiles)
                        rvListInner.isGone(prefs.needTiles)

                        currentClickedPosition = absoluteAdapterPosition

                        // On the first tap lastClickedPosition is null, so nothing is hidden.
                        // Tapping a different row asks the current fragment to collapse the
                        // previous one.
                        if (lastClickedPosition != null && (currentClickedPosition == null || currentClickedPosition != lastClickedPosition)) {
                            if (isGroupFragment) {
                                activity.camerasFragment?.fragmentGroup?.hideLastElement()
                            } else {
                                activity.camerasFragment?.fragmentAll?.hideLastElement()
                            }
                        }

                        lastClickedPosition = absoluteAdapterPosition
                        lastChildFrameLayout = itemView.findViewById<FrameLayout>(R.id.fr_recycler_list)

                        var onShown = false
                        // A gone container expands, and a visible one collapses. Only expanding
                        // schedules the scroll below.
                        if (layout.visibility == View.GONE) {
                            onShown = true
                            layout.expandAlpha()
                        } else {
                            onShown = false
                            layout.collapseAlpha()
                            // On collapse, the add-group button is shown again on the group screen
                            // when the user may create groups.
                            if (isGroupFragment && canCreateGroup) {
                                activity.camerasFragment?.fragmentGroup?.view?.findViewById<FloatingActionButton>(
                                    R.id.fab_add_group
                                )?.show()
                            }

                        }
                        // Scroll the expanded item to the top after a short delay
                        if (onShown) Handler(Looper.getMainLooper()).postDelayed({
                            // The 200 ms delay can outlive the activity, so the scroll is skipped
                            // once it is finishing or destroyed.
                            if (!activity.isDestroyed && !activity.isFinishing) {
                                if (isGroupFragment) {
                                    activity.camerasFragment?.fragmentGroup?.scrollRecyclerTop(
                                        absoluteAdapterPosition
                                    )
                                } else {
                                    activity.camerasFragment?.fragmentAll?.scrollRecyclerTop(
                                        absoluteAdapterPosition
                                    )
                                }
                            }
                        }, 200)
                    }
                    // Records the last row's view in group mode when it is bound.
                    if (isGroupFragment) {
                        if (absoluteAdapterPosition + 1 == differ.currentList.size) {
                            lastParentLayout = itemView
                        }
                    }
                }
            }
        }

        /**
         * Passes a camera tap from either inner adapter to the screen, with the camera list and
         * the tapped index.
         */
        override fun onItemClick(list: ArrayList<VideocontrolCamera>, position: Int) {
            onClickItem?.let { it(list, position) }
        }

        /**
         * Passes a camera options tap from either inner adapter to the screen.
         */
        override fun onOptionClick(camera: VideocontrolCamera) {
            onClickOption?.let { it(camera) }
        }

        /**
         * The action string goes to notifyItemChanged as a payload so that the inner adapters can
         * do a partial bind. The position must exist in both inner lists.
         */
        fun updateFavorite(position: Int, isAdd: Boolean) {
            val action = if (isAdd) "UPDATE_ADD_FAVORITE" else "UPDATE_DELETE_FAVORITE"
            listAdapter?.list?.let {
                it[position].is_favorite = isAdd
                listAdapter?.notifyItemChanged(position, action)
            }
            gridAdapter?.list?.let {
                it[position].is_favorite = isAdd
                gridAdapter?.notifyItemChanged(position, action)
            }
        }

        /**
         * A null name leaves both inner lists unchanged.
         */
        fun updateCameraName(position: Int, name: String?) {
            if (name == null) return
            val action = "UPDATE_RENAME_CAMERA"
            listAdapter?.list?.let {
                it[position].name = name
                listAdapter?.notifyItemChanged(position, action)
            }
            gridAdapter?.list?.let {
                it[position].name = name
                gridAdapter?.notifyItemChanged(position, action)
            }
        }

    }

    /**
     * Injection, presenter attachment and the permission check run again for each new holder. The
     * permission call does not notify, because binding follows anyway.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        App.appComponent?.inject(this@CamerasParentAdapter)
        presenter.attachView(this)
        if (permissionsList != null) {
            showHideOptionsGroup(permissionsList, false)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.item_parent_list, parent, false
            )
        val viewHolder = ViewHolder(view)
        viewHolder.onClickItem = onClickItem
        viewHolder.onClickOption = onClickOption
        viewHolder.onClickOptionGroup = onClickOptionGroup
        return viewHolder
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * A payload that is not ParentUpdateModelData causes a full rebind. An action string outside
     * the three handled ones does nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) onBindViewHolder(holder, position)
        else {
            for (obj in payloads) {
                if (obj !is ParentUpdateModelData) {
                    onBindViewHolder(holder, position)
                } else {
                    when (obj.action) {
                        "UPDATE_ADD_FAVORITE" -> holder.updateFavorite(obj.childPosition, true)
                        "UPDATE_DELETE_FAVORITE" -> holder.updateFavorite(obj.childPosition, false)
                        "UPDATE_RENAME_CAMERA" -> holder.updateCameraName(
                            obj.childPosition,
                            obj.camera.name
                        )
                    }
                }

            }
        }
    }

    /**
     * Any exception thrown while binding is logged and leaves the row as it is, instead of
     * crashing the list.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val child = differ.currentList[position]
            // The presenter reports whether previews can be shown: true shows the table and hides
            // the empty card, and false does the opposite.
            holder.bind(child) { list, previews, images ->
                presenter.getCamerasPreview(
                    position = position, list, previews, images, activity
                ) {
                    holder.table.isGone(!it)
                    holder.cardEmpty.isGone(it)
                }
            }
        } catch (e: Exception) {
            Log.e("CamerasParentAdapter", "Failed to bind group row", e)
        }
    }

    /**
     * Options show if the user may rename groups, attach cameras or delete groups. canCreateGroup
     * needs "groups-store". Pass needNotifyData when rows are already on screen.
     */
    fun showHideOptionsGroup(
        permissionsList: ArrayList<String>,
        needNotifyData: Boolean
    ) {
        val canUpdate = permissionsList.contains("groups-rename")
        val canAttach = permissionsList.contains("groups-cameras-attach")
        val canDelete = permissionsList.contains("groups-destroy")
        canCreateGroup = permissionsList.contains("groups-store")

        needShowOptionsGroup = canUpdate || canAttach || canDelete
        if (needNotifyData) notifyDataSetChanged()
    }

    /**
     * Ids and view types both equal the position, so every position has its own view type and
     * holders are pooled per position.
     */
    override fun getItemId(position: Int): Long = position.toLong()
    override fun getItemViewType(position: Int): Int = position

    /**
     * Progress reports from the presenter are ignored here.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {}

    /**
     * Skipped once the activity is finishing or destroyed.
     */
    override fun showToast(text: String) {
        if (!activity.isDestroyed && !activity.isFinishing) showToast(text, activity)
    }

    /**
     * Only detaches and destroys the presenter if a holder was ever created, since injection
     * happens only there.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

    private class DiffCallback : DiffUtil.ItemCallback<VideocontrolChildCamera>() {
        override fun areItemsTheSame(
            oldItem: VideocontrolChildCamera,
            newItem: VideocontrolChildCamera
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: VideocontrolChildCamera,
            newItem: VideocontrolChildCamera
        ): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * AsyncListDiffer works out the differences off the main thread and then notifies this
     * adapter. currentList returns a copy, so changing it does not touch the displayed list.
     */
    fun submitList(list: ArrayList<VideocontrolChildCamera>) = differ.submitList(list)
    fun currentList(): ArrayList<VideocontrolChildCamera> = ArrayList(differ.currentList)
}
