/*
 * Fills a RecyclerView grid with camera tiles, each showing a preview image, name, address text,
 * favorite mark and click handling. Each new holder injects the presenter and attaches the adapter
 * to it as its view. A full bind asks the presenter for the camera's preview and then binds the
 * texts and listeners. loadImg, part of the view contract, loads a URL or local path into a
 * holder's image with Glide. Partial binds with known string payloads only toggle the favorite
 * icon or refresh the name, and detaching from the RecyclerView detaches and destroys the
 * presenter.
 */
package by.pribevia.cctv.ui.cameras.childadaptergrid

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.setViewHeightByWith
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera

import javax.inject.Inject

class CamerasGridAdapter(
    var list: ArrayList<VideocontrolCamera>,
    private val itemClick: Listener,
    private val activity: Activity,
    private val columns: Int
) : RecyclerView.Adapter<CamerasGridAdapter.GridViewHolder>(),
    AdapterGridContract.View {
    @Inject
    lateinit var presenter: AdapterGridContract.Presenter


    override fun getItemCount() = list.size

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning the position makes every position its own view type, so RecyclerView never reuses
     * a holder from one position for another, and onCreateViewHolder runs once per position shown.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridViewHolder {
        // Runs for every new holder, so the presenter field is re-injected and attachView is
        // called again each time.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        val lv = LayoutInflater.from(parent.context).inflate(R.layout.item_child_grid, parent, false)
        return GridViewHolder(lv)
    }

    /**
     * Each known string payload updates only its part of the tile, and an unknown string is
     * ignored. Any non-string payload triggers a full bind, once per such payload.
     */
    override fun onBindViewHolder(holder: GridViewHolder, position: Int, payloads: MutableList<Any?>) {
        if (payloads.isEmpty()){
            onBindViewHolder(holder, position)
        }else{
            for (action in payloads){
                if (action is String){
                    when(action){
                        "UPDATE_ADD_FAVORITE" -> {
                            holder.updateAddFavorite()
                        }
                        "UPDATE_DELETE_FAVORITE" -> {
                            holder.updateDeleteFavorite()
                        }
                        "UPDATE_RENAME_CAMERA" -> {
                            holder.updateCameraName()
                        }
                    }
                }else{
                    onBindViewHolder(holder, position)
                }
            }
        }
    }
    override fun onBindViewHolder(holder: GridViewHolder, position: Int) {
        // Any failure in the preview request or in binding is caught, so one bad item does not
        // stop binding.
        try {
                presenter.getCamerasPreview(list[position], activity, holder)
                holder.bind(list, itemClick,activity)
            } catch (e: Exception) {
                e.message
            }

    }

    override fun loadImg(holder: GridViewHolder, path: String?, url: String?) {
        // A URL wins over the local path, which serves as the source only when no URL is given.
        val urlFinally = url ?: path
        var opts = RequestOptions().dontAnimate()
        // A cropped copy of the cached preview becomes the placeholder only when the tile already
        // shows an image; otherwise the default background is used.
        if (holder.image.drawable != null) {
            // Use a centered square crop of the cached preview as placeholder
            try {
                val tryPlaceHolder = Drawable.createFromPath(path)
                val bitmap = (tryPlaceHolder as BitmapDrawable).bitmap
                // Example: a 640x360 bitmap gives size 360, so the crop starts at x = 140, y = 0
                // and keeps the middle 360x360 square.
                val size = kotlin.math.min(bitmap.width, bitmap.height)
                val croppedBitmap = Bitmap.createBitmap(
                    bitmap,
                    (bitmap.width - size) / 2,
                    (bitmap.height - size) / 2,
                    size,
                    size
                )
                opts = opts.placeholder(BitmapDrawable(activity.resources, croppedBitmap))
            } catch (e: Exception) {
                opts = opts.placeholder(R.drawable.bg_grid_camera_active)
            }
        } else {
            opts = opts.placeholder(R.drawable.bg_grid_camera_active)
        }
        opts = opts.error(R.drawable.bg_grid_camera_active)
        path?.let { opts.diskCacheStrategy(DiskCacheStrategy.ALL).signature(ObjectKey(it))
        }
        // Glide.with throws for a destroyed activity, so loading is skipped once the activity is
        // finishing or gone.
        if (!activity.isFinishing && !activity.isDestroyed) {
            Glide.with(activity)
                .setDefaultRequestOptions(opts)
                .load(urlFinally)
                .priority(Priority.IMMEDIATE)
                .override(300)
                .into(holder.image)
        }
    }

    override fun showToast(text: String) {
        if (!activity.isDestroyed && !activity.isFinishing){
            showToast(text, activity)
        }
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {

    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The presenter is injected only in onCreateViewHolder, so it may never have been set if
        // no holder was created.
        if (::presenter.isInitialized){
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }
    /**
     * An inner class, so it can read the adapter's columns and call the adapter's showToast.
     */
    inner class GridViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.tile_img_background)
        fun bind(
            list: ArrayList<VideocontrolCamera>,
            itemClick: Listener,
            activity: Activity
        ) {
            image.layoutParams.height = setViewHeightByWith(activity, columns)
            // When is_favorite is null, the favorite icon keeps whatever visibility it had before.
            list[adapterPosition].is_favorite?.let { isFav ->
                itemView.findViewById<ImageView>(R.id.iv_favorite).isGone(!isFav)
            }
            itemView.findViewById<LocalizedTextView>(R.id.tv_item_grid_camera_name)?.text =
                list[adapterPosition].name ?: LocalData.getStringForLayoutByKey("stub_name")
            itemView.findViewById<LocalizedTextView>(R.id.tv_short_adds)?.text =
                list[adapterPosition].pretty_text
                    ?: LocalData.getStringForLayoutByKey("stub_street")
            // A blocked camera shows the locked image, and a click on it only shows a toast; the
            // options listener is not set in this branch.
            if (list[adapterPosition].user_status == "blocked") {
                image.setImageResource(R.drawable.bg_linear_camera_locked_big)
                itemView.setSafeOnClickListener { showToast(LocalData.getStringForLayoutByKey("camera_locked")) }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_options_camera)?.setSafeOnClickListener {
                    list[adapterPosition].name
                    itemClick.onOptionClick(list[adapterPosition])
                }
                // adapterPosition is read when the click happens, so the listener gets the item's
                // current position rather than the one at bind time.
                itemView.setSafeOnClickListener {
                    itemClick.onItemClick(list, adapterPosition)
                }
            }
            // The options icon is hidden while MainActivity is showing its widget screen.
            if (activity is MainActivity) {
                itemView.findViewById<ImageView>(R.id.iv_options_camera)
                    .isGone(activity.isWidgetScreen)
            }
        }
        fun updateAddFavorite() {
            itemView.findViewById<ImageView>(R.id.iv_favorite).isGone(false)
        }
        fun updateDeleteFavorite() {
            itemView.findViewById<ImageView>(R.id.iv_favorite).isGone(true)
        }
        fun updateCameraName() {
            // Reads the current list entry, so the list must be updated before the rename payload
            // is sent.
            itemView.findViewById<LocalizedTextView>(R.id.tv_item_grid_camera_name)?.text =
                list[adapterPosition].name?: LocalData.getStringForLayoutByKey("stub_name")
        }

    }

    /**
     * Carries tile clicks out to the host: a tile tap passes the whole list and the position, and
     * the options icon passes just that camera.
     */
    interface Listener {
        fun onItemClick(list: ArrayList<VideocontrolCamera>, position: Int)
        fun onOptionClick(camera: VideocontrolCamera)
    }
}
