/*
 * Shows a list of cameras as RecyclerView rows with preview thumbnails and works in one of two
 * modes. In browse mode a row opens the camera or its options, and a blocked camera only shows a
 * toast. In choose mode a tap toggles a checkmark, and the selection is kept in
 * ChooseCameraFragment.listIdCamerasForGroup. The presenter is injected and attached when view
 * holders are created, and binding asks it for the row's preview. loadImg and showToast are the
 * view-contract methods for drawing previews and messages. String payloads let single rows refresh
 * their favorite, name or check state without a full rebind.
 */
package by.pribevia.cctv.ui.cameras.childadapterlist

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.collection.ArrayMap
import androidx.core.graphics.drawable.toDrawable
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.cameras.choose.ChooseCameraFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import javax.inject.Inject
import kotlin.math.min

@SuppressLint("CheckResult")
class CamerasListAdapter(
        var list: ArrayList<VideocontrolCamera>,
        private val itemClick: Listener,
        private val activity: Activity,
        private val isChooseCameras: Boolean = false,
        private val itemCounterAction: ((position: Int) -> Unit)? = null
) : RecyclerView.Adapter<CamerasListAdapter.ViewHolder>(), AdapterListContract.View {

    interface Listener {
        fun onItemClick(list: ArrayList<VideocontrolCamera>, position: Int)
        fun onOptionClick(camera: VideocontrolCamera)
    }

    @Inject
    lateinit var presenter: AdapterListContract.Presenter

    /**
     * Despite its name, this map is keyed by camera.id and records whether that camera is checked.
     * Only cameras that have been bound in choose mode get an entry. Its capacity comes from the
     * list size at construction.
     */
    var listHasCameraInGroupByPositionMap: ArrayMap<Int, Boolean> = ArrayMap(list.size)

    /**
     * The item id is the position itself, so an id follows the slot and not the camera.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return  position
    }

    /**
     * Injection and attachView run for every holder created, not just once per adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        App.appComponent?.inject(this)
        presenter.attachView(this)
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(R.layout.item_child_list, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    /**
     * Payloads other than strings fall back to a full bind. Unrecognised strings are ignored, so
     * the row is left unchanged.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            for (payload in payloads) {
                if (payload is String) {
                    if (payload == UPDATE_ADD_FAVORITE) {
                        holder.updateAddFavorite()
                    } else if (payload == UPDATE_DELETE_FAVORITE) {
                        holder.updateDeleteFavorite()
                    } else if (payload == UPDATE_RENAME_CAMERA) {
                        holder.updateCameraName()
                    } else if (payload == UPDATE_CHECKED_CAMERA) {
                        holder.updateCheckedCamera(true)
                    } else if (payload == UPDATE_UNCHECKED_CAMERA) {
                        holder.updateCheckedCamera(false)
                    }
                } else {
                    onBindViewHolder(holder, position)
                }
            }
        }
    }

    /**
     * The preview is requested before bind fills in the text and listeners. Any exception from
     * either step is caught, which leaves the row as it was.
     */
    override fun onBindViewHolder(holder: CamerasListAdapter.ViewHolder, position: Int) {
        try {
            presenter.getCamerasPreview(list[position], activity, holder)
            holder.bind(list, itemClick)
        } catch (e: Exception) {
            e.message
        }
    }


    /**
     * A url takes precedence over a local path. If the row already shows a drawable, the file at
     * path is decoded and center-cropped to a square to use as the placeholder. For example, a
     * 160x90 bitmap gives dimension 90, x offset 35 and y offset 0. If path is null or does not
     * decode to a BitmapDrawable, the cast throws and the blue camera drawable is used instead.
     */
    override fun loadImg(holder: CamerasListAdapter.ViewHolder, path: String?, url: String?) {
        val pathOrUrl = url ?: path

        val baseRequest = RequestOptions()
            .dontAnimate()

        val placeHolderRequest = if (holder.image.drawable != null) {
            try {
                val placeHolderBitmap = (Drawable.createFromPath(path) as BitmapDrawable).bitmap

                // Get the square bitmap
                val dimension = min(placeHolderBitmap.width, placeHolderBitmap.height)
                val newBitmap = Bitmap.createBitmap(
                    placeHolderBitmap,
                    (placeHolderBitmap.width - dimension) / 2,
                    (placeHolderBitmap.height - dimension) / 2,
                    dimension, dimension
                )

                baseRequest.placeholder(newBitmap.toDrawable(activity.resources))
            } catch (e: Exception) {
                baseRequest.placeholder(R.drawable.bg_linear_camera_blue_active)
            }
        } else {
            baseRequest.placeholder(R.drawable.bg_linear_camera_blue_active)
        }

        val errorRequest = placeHolderRequest.error(R.drawable.bg_linear_camera_blue_active)

        // Only remote loads are keyed by the url and cached on disk. Local paths use Glide's
        // default caching.
        val signatureRequest = if (url != null) {
            errorRequest
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(ObjectKey(url))
        } else {
            errorRequest
        }

        // Glide.with rejects a destroyed activity, so the load is skipped once the activity is
        // finishing or gone. override(100) requests a 100x100 target size.
        if (!activity.isFinishing && !activity.isDestroyed) {
            Glide.with(activity).setDefaultRequestOptions(signatureRequest)
                .load(pathOrUrl)
                .priority(Priority.IMMEDIATE)
                .override(100)
                .into(holder.image)
        }
    }


    /**
     * The toast is shown only while the activity is still alive.
     */
    override fun showToast(text: String) {
        if (!activity.isDestroyed && !activity.isFinishing){
            showToast(text, activity)
        }
    }

    /**
     * The presenter is only injected in onCreateViewHolder. If no holder was ever created,
     * touching the lateinit would throw, hence the check.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }

        super.onDetachedFromRecyclerView(recyclerView)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.iv_linear)

        /**
         * The row is read through adapterPosition, not the position passed to onBindViewHolder.
         */
        fun bind(list: ArrayList<VideocontrolCamera>, itemClick: Listener) {
            val camera = list[adapterPosition]
            // When is_favorite is null, the favorite icon keeps whatever visibility it had before.
            camera.is_favorite?.let {
                itemView.findViewById<ImageView>(R.id.iv_favorite).isGone(!it)
            }
            itemView.findViewById<LocalizedTextView>(R.id.tv_item_linear_camera_name)?.text = camera.name ?: LocalData.getStringForLayoutByKey("stub_name")
            itemView.findViewById<LocalizedTextView>(R.id.tv_linear_short_adds)?.text = camera.pretty_text ?: LocalData.getStringForLayoutByKey("stub_street")
            if (!isChooseCameras) {
                itemView.findViewById<ImageButton>(R.id.iv_linear_options).isGone(false)
                // On the widget screen of MainActivity the options button is hidden again right
                // after being shown.
                if (activity is MainActivity) {
                    itemView.findViewById<ImageButton>(R.id.iv_linear_options).isGone(activity.isWidgetScreen)
                }
                itemView.findViewById<ImageView>(R.id.iv_chooser).isGone(true)

                val status = list[adapterPosition].user_status
                // In the blocked branch no options listener is set, and a tap on the row only
                // shows the locked message.
                if (status == "blocked") {
                    image.setImageResource(R.drawable.bg_linear_camera_locked_small)
                    itemView.setSafeOnClickListener {
                        showToast(LocalData.getStringForLayoutByKey("camera_locked"))
                    }
                } else {
                    itemView.findViewById<ImageButton>(R.id.iv_linear_options)?.setSafeOnClickListener { _ ->
                        camera.name
                        itemClick.onOptionClick(camera)
                    }
                    itemView.setSafeOnClickListener {
                        itemClick.onItemClick(list, adapterPosition)
                    }
                }
            } else {
                // In choose mode, setting resource 0 clears the chooser image. A null drawable
                // therefore means unchecked, and the click handler below relies on that.
                itemView.findViewById<ImageButton>(R.id.iv_linear_options).isGone(true)
                itemView.findViewById<ImageView>(R.id.iv_chooser).isGone(false)
                itemView.findViewById<ImageView>(R.id.iv_chooser).setImageResource(
                    if (ChooseCameraFragment.listIdCamerasForGroup.any { it.id == camera.id }) R.drawable.ic_check_speed else 0
                )
                listHasCameraInGroupByPositionMap[camera.id] =
                        itemView.findViewById<ImageView>(R.id.iv_chooser).drawable != null

                // The new state is the opposite of whether the checkmark is currently drawn. The
                // map and the shared list are updated to match, and then the number of true
                // entries is reported. For example, with two cameras already checked, checking a
                // third reports 3.
                itemView.setOnClickListener {
                    val isChecked = itemView.findViewById<ImageView>(R.id.iv_chooser).drawable == null
                    itemView.findViewById<ImageView>(R.id.iv_chooser).setImageResource(
                        if (isChecked) R.drawable.ic_check_speed else 0
                    )
                    listHasCameraInGroupByPositionMap[camera.id] = isChecked
                    // This count includes only cameras recorded in this adapter's map, not every
                    // entry in the shared selection list.
                    val list =
                        listHasCameraInGroupByPositionMap.filter { it.value == true }
                    if (isChecked) {
                        ChooseCameraFragment.listIdCamerasForGroup.add(camera)
                    } else {
                        ChooseCameraFragment.listIdCamerasForGroup.removeAll { it.id == camera.id }
                    }
                    itemCounterAction?.invoke(list.size)
                }
            }
        }

        /**
         * Handles the favorite-added payload by showing the icon without a full rebind.
         */
        fun updateAddFavorite() {
            itemView.findViewById<ImageView>(R.id.iv_favorite).isGone(false)
        }

        fun updateDeleteFavorite() {
            itemView.findViewById<ImageView>(R.id.iv_favorite).isGone(true)
        }

        /**
         * The name is reread from the list, so the list must already hold the renamed camera when
         * the payload arrives.
         */
        fun updateCameraName() {
            itemView.findViewById<LocalizedTextView>(R.id.tv_item_linear_camera_name)?.text =
                list[adapterPosition].name ?: LocalData.getStringForLayoutByKey("stub_name")
        }

        /**
         * Changes only the checkmark image; the map and the shared selection list are left
         * untouched.
         */
        fun updateCheckedCamera(isChecked: Boolean) {
            itemView.findViewById<ImageView>(R.id.iv_chooser).setImageResource(
                if (isChecked) R.drawable.ic_check_speed else 0
            )
        }
    }

    /**
     * Rows have no progress bar, so this contract method has no effect here.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        //do nothing
    }

    /**
     * These payload strings are matched by equality in the payload overload of onBindViewHolder.
     */
    private companion object {
        const val UPDATE_ADD_FAVORITE = "UPDATE_ADD_FAVORITE"
        const val UPDATE_DELETE_FAVORITE = "UPDATE_DELETE_FAVORITE"
        const val UPDATE_RENAME_CAMERA = "UPDATE_RENAME_CAMERA"
        const val UPDATE_CHECKED_CAMERA = "UPDATE_CHECKED_CAMERA"
        const val UPDATE_UNCHECKED_CAMERA = "UPDATE_UNCHECKED_CAMERA"
    }
}
