/*
 * Shows a list of intercoms as cards with a title, an address or inactive badge, an online label
 * and a camera preview, in one of two modes picked by the type string. onCreateViewHolder injects
 * the presenter, attaches the adapter to it as its view and copies the adapter's click callbacks
 * into each new holder. A full bind asks the presenter for the item's camera preview and then
 * fills the text. Partial binds keyed by string payloads refresh only the title, address, online
 * label or checked state. loadImg draws the preview with Glide, and detaching from the
 * RecyclerView detaches and destroys the presenter.
 */
package by.pribevia.cctv.ui.intercom.pages.main.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

import javax.inject.Inject

const val VIEW_TYPE_WIDGET_SETTINGS = "VIEW_TYPE_WIDGET_SETTINGS"
/**
 * bind compares type against this same literal; any other value, such as
 * VIEW_TYPE_WIDGET_SETTINGS, gives the settings mode, where only the more icon is wired.
 */
const val VIEW_TYPE_INTERCOM_MAIN = "VIEW_TYPE_INTERCOM_MAIN"

/**
 * list is read by index in every bind and payload handler, so it must match the positions the
 * RecyclerView was last notified of; activity supplies drawables, the Glide lifetime and the
 * loading overlay.
 */
class IntercomsMainAdapter(val list: ArrayList<VideocontrolIntercom>, val activity: Activity, val type: String)
   : RecyclerView.Adapter<IntercomsMainAdapter.ViewHolder>(), IntercomsMainAdapterContract.View {
    /**
     * These three callbacks are copied into a holder only when it is created, so set them before
     * the first holders are made; later reassignment does not reach holders that already exist.
     */
    var onClick: ((VideocontrolIntercom) -> Unit)? = null
    var onClickMore: ((VideocontrolIntercom) -> Unit)? = null
    var onClickOpen: ((VideocontrolIntercom) -> Unit)? = null
    /**
     * Injected in onCreateViewHolder, so it stays uninitialized until the first holder is created.
     */
    @Inject
    lateinit var presenter: IntercomsMainAdapterContract.Presenter
    /**
     * Taken from the parent in onCreateViewHolder; while it is null, the address, online and
     * checked-state methods change nothing.
     */
    private var context: Context? = null


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Target view for loadImg; whether it already holds a drawable decides if a cropped
         * placeholder is attempted.
         */
        val image: ImageView = itemView.findViewById(R.id.iv_item_intercom_preview)

        var onClick: ((VideocontrolIntercom) -> Unit)? = null
        var onClickMore: ((VideocontrolIntercom) -> Unit)? = null
        var onClickOpen: ((VideocontrolIntercom) -> Unit)? = null



        /**
         * Listeners are set again on every bind and capture this item, so a recycled holder
         * reports the item it now shows; a null title falls back to the stub_name text.
         */
        fun bind(item: VideocontrolIntercom) {
            itemView.findViewById<TextView>(R.id.tv_item_intercom_title).text = item.title ?: LocalData.getStringForLayoutByKey("stub_name")
            setAddress(item)
            setOnline(item)

            val isMainScreen = type == "VIEW_TYPE_INTERCOM_MAIN"

            itemView.findViewById<ImageView>(R.id.iv_item_intercom_more).setImageDrawable(
                ContextCompat.getDrawable(
                    activity,
                    if (isMainScreen) R.drawable.ic_camera_more_small else R.drawable.ic_settings_more
                )
            )

            // Main mode wires the open icon, the more icon and the whole card; settings mode wires
            // only the more icon.
            if (isMainScreen) {
                itemView.findViewById<AppCompatImageView>(R.id.ivItemIntercomOpen).setOnClickListener { onClickOpen?.invoke(item) }
                itemView.findViewById<ImageView>(R.id.iv_item_intercom_more).setOnClickListener {
                    onClickMore?.invoke(item)
                }
                itemView.setOnClickListener {
                    onClick?.invoke(item)
                }
            } else {
                itemView.findViewById<ImageView>(R.id.iv_item_intercom_more).setOnClickListener {
                    onClickMore?.invoke(item)
                }
            }

        }

        /**
         * is_enabled must be exactly true; null counts as disabled. Enabled shows the address in
         * grey with no background or padding and shows the open icon; disabled shows the inactive
         * text in red on a yellow pill with 6/2/6/4 dp padding and hides the open icon.
         */
        private fun setAddress(item: VideocontrolIntercom) {
            context?.let { context ->
                if (item.is_enabled == true) {
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).text = item.address ?: LocalData.getStringForLayoutByKey("stub_street")
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).setTextColor(ContextCompat.getColor(context, R.color._ACAFB8))
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).background = null
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).setPadding(0, 0, 0, 0)
                    itemView.findViewById<AppCompatImageView>(R.id.ivItemIntercomOpen).isGone(false)
                } else {
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).text = LocalData.getStringForLayoutByKey("inactive")
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).setTextColor(ContextCompat.getColor(context, R.color.txt_red))
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).background = ContextCompat.getDrawable(context, R.drawable.bg_yellow_round_10dp)
                    itemView.findViewById<TextView>(R.id.tv_item_intercom_address).setPadding(6.toPx(), 2.toPx(), 6.toPx(), 4.toPx())
                    itemView.findViewById<AppCompatImageView>(R.id.ivItemIntercomOpen).isGone(true)
                }
            }
        }
        /**
         * A null is_online is shown as offline, in red.
         */
        fun setOnline(item: VideocontrolIntercom) {
            context?.let { context ->
                if (item.is_online == true) {
                    itemView.findViewById<TextView>(R.id.tvItemIntercomOnline).text = LocalData.getStringForLayoutByKey("intercom_online")
                    itemView.findViewById<TextView>(R.id.tvItemIntercomOnline).setTextColor(ContextCompat.getColor(context, R.color.bg_stream))
                } else {
                    itemView.findViewById<TextView>(R.id.tvItemIntercomOnline).text = LocalData.getStringForLayoutByKey("intercom_offline")
                    itemView.findViewById<TextView>(R.id.tvItemIntercomOnline).setTextColor(ContextCompat.getColor(context, R.color.txt_red))
                }
            }
        }



       /**
        * Run for the RESET_ITEMS payload: shows the unchecked card, hides the check mark and sets
        * a white background.
        */
       fun setItemNotChecked() {
            itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).isGone(true)
            itemView.findViewById<CardView>(R.id.cv_item_intercom_not_checked).isGone(false)
            context?.let {
               itemView.setBackgroundColor(it.getColor(R.color.white))
           }
        }

        /**
         * Hides the unchecked card, picks the check icon by brand, and sets a light grey
         * background before showing the check mark.
         */
        private fun setItemChecked() {
           itemView.findViewById<CardView>(R.id.cv_item_intercom_not_checked).isGone(true)
            context?.let {
               itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).setImageDrawable(
                   ContextCompat.getDrawable(it, if (isExternalBrand()) R.drawable.icon_check_on else R.drawable.icon_check_on_nsc)
               )
                itemView.setBackgroundColor(it.getColor(R.color._F7F7F7))
            }
            itemView.findViewById<ImageView>(R.id.iv_item_intercom_checked).isGone(false)
        }

        /**
         * Reads the title at the holder's current absolute position rather than a position passed
         * in.
         */
        fun changeTitle() {
            itemView.findViewById<TextView>(R.id.tv_item_intercom_title).text = list[absoluteAdapterPosition].title ?: LocalData.getStringForLayoutByKey("stub_name")
        }

        fun changeSettings(position: Int) {
            setAddress(list[position])
        }
    }

    /**
     * Injection and attachView run on every holder creation, not once per adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        App.appComponent?.inject(this)
        presenter.attachView(this)
        context = parent.context
        val vh = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_intercom, parent, false)
        )
        vh.onClick = onClick
        vh.onClickOpen = onClickOpen
        vh.onClickMore = onClickMore
        return vh
    }

    override fun getItemCount(): Int {
        return list.size
    }


    /**
     * With no payloads, a full bind runs. Each known string payload triggers only its targeted
     * update, and unknown strings are ignored. Each non-string payload triggers a full bind, once
     * per such payload. For example, CHANGE_TITLE plus CHANGE_STATUS_ONLINE updates the title and
     * the online label but does not reload the preview.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach {
                if (it is String) {
                    when {
                        it == "RESET_ITEMS" -> holder.setItemNotChecked()
                        it == "CHANGE_TITLE" -> holder.changeTitle()
                        it == "CHANGE_STATUS_ONLINE" -> {
                            val item = list[position]
                            holder.setOnline(item)
                        }
                        it == "CHANGE_SETTINGS" -> holder.changeSettings(position)
                    }
                } else {
                    onBindViewHolder(holder, position)
                }
            }
        }
    }

    /**
     * The preview request is made for item.camera with this holder before the text is bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        presenter.getCamerasPreview(item.camera, holder)
        holder.bind(item)
    }

    /**
     * The URL is loaded when given, otherwise the path. If the image view already has a drawable,
     * the file at path is decoded and centre-cropped to a square to serve as the placeholder. For
     * example, 1920x1080 gives dim 1080 with offsets 420 and 0. Any failure, such as a null path
     * or a non-bitmap drawable, falls back to the blue placeholder, which is also the error image.
     */
    override fun loadImg(holder: ViewHolder, path: String?, url: String?) {
        val urlCache = url ?: path
        val options = RequestOptions()
            .dontAnimate()
        val requestOptions =
            if (holder.image.drawable != null) {
                try {
                    val image = Drawable.createFromPath(path) as BitmapDrawable
                    val image2 = image.bitmap

                    val dim = Math.min(image2.width, image2.height)
                    val bitmapSquere = Bitmap.createBitmap(
                        image2,
                        (image2.width - dim) / 2,
                        (image2.height - dim) / 2, dim, dim
                    )
                    options.placeholder(BitmapDrawable(activity.resources, bitmapSquere))
                } catch (e: Exception) {
                    options.placeholder(R.drawable.bg_linear_camera_blue_active)
                }
            } else {
                options.placeholder(R.drawable.bg_linear_camera_blue_active)
            }
                .error(R.drawable.bg_linear_camera_blue_active)
        // When a path exists, caching covers all disk variants, and ObjectKey(path) makes the path
        // part of the cache key.
        if (path != null) requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(ObjectKey(path))
        // Glide.with rejects an activity that is destroyed, so loading is skipped while it is
        // finishing or gone.
        if (!activity.isFinishing && !activity.isDestroyed) {

            // Loads at immediate priority, sized to 100 px in both dimensions.
            Glide.with(activity)
                .setDefaultRequestOptions(requestOptions)
                .load(urlCache)
                .priority(Priority.IMMEDIATE)
                .override(100)
                .into(holder.image)
        }
    }

    /**
     * Only affects the loading overlay when the host is MainActivity; screenNumber is not used.
     */
    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        if (activity is MainActivity) {
            activity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
        }
    }


    override fun showToast(text: String) {
        // Do nothing
    }

    /**
     * The isInitialized check covers an adapter detached before any holder was created, when the
     * presenter was never injected and reading it would throw.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        if (this::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDetachedFromRecyclerView(recyclerView)
    }

}
