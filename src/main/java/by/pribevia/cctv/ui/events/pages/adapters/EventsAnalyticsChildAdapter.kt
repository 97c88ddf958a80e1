/*
 * Turns a list of VideocontrolEvent into RecyclerView rows using one of five layouts.
 * getItemViewType picks a layout number from the constructor's eventType and each event's own
 * type. onCreateViewHolder inflates that layout, and onBindViewHolder casts the holder back to the
 * matching class to fill it. The holders share the adapter helpers for camera text, the colored
 * info labels and Glide image loading. The context saved in onCreateViewHolder is adapter state
 * that loadImg and the face holder read later, so nothing is drawn until a holder has been
 * created, and taps go out through Listener.
 */
package by.pribevia.cctv.ui.events.pages.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.R
import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.ui.events.EventHelper
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.getOnlyDate
import by.pribevia.cctv.ui.utils.getOnlyTime
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setCalendarByDateServerFromUTC
import by.pribevia.cctv.ui.utils.setCalendarEvent
import by.pribevia.cctv.ui.utils.setColorFilter
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

/**
 * The list is a public var that callers can replace, and eventType stays fixed for the adapter's
 * life, choosing which layout mapping getItemViewType applies.
 */
class EventsAnalyticsChildAdapter(
    var list: ArrayList<VideocontrolEvent>,
    private val itemClick: Listener,
    private val activity: Activity,
    private val eventType: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Inject
    lateinit var apiManager: NetworkManager

    /**
     * Taken from the parent on every onCreateViewHolder call. It stays null until the first holder
     * exists, and loadImg and the face holder skip their context work while it is null.
     */
    var context: Context? = null
    /**
     * Created from the first parent that arrives, then reused for every later inflation.
     */
    private var inflater: LayoutInflater? = null
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context

        if (inflater == null) inflater = LayoutInflater.from(parent.context)

        // These numbers must match what getItemViewType returns, because onBindViewHolder casts
        // the holder by the same number.
        return when (viewType) {
            1 -> VHEventSystem(
                inflater!!.inflate(
                    R.layout.item_event_system,
                    parent,
                    false
                )
            )

            2 -> VHEventCustom(
                inflater!!.inflate(
                    R.layout.item_event_custom_or_moving,
                    parent,
                    false
                )
            )

            3 -> VHEventAnalyticFace(
                inflater!!.inflate(
                    R.layout.item_event_analytics_faces,
                    parent,
                    false
                )
            )

            4 -> VHEventAnalyticPlate(
                inflater!!.inflate(
                    R.layout.item_event_analytics_plate,
                    parent,
                    false
                )
            )

            5 -> VHEventAnalyticsOthers(
                inflater!!.inflate(
                    R.layout.item_event_analytics_others,
                    parent,
                    false
                )
            )

            else -> {
                VHEventSystem(inflater!!.inflate(R.layout.item_event_system, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An exception thrown while binding is caught here, so a failing event leaves its row as
        // it was instead of stopping the list.
        try {
            // Each cast holds because RecyclerView hands back a holder created for the same view
            // type, and type 5 falls to the else branch.
            when (holder.itemViewType) {
                1 -> (holder as VHEventSystem).bind(list[position], itemClick, activity)
                2 -> (holder as VHEventCustom).bind(list[position], itemClick, activity)
                3 -> (holder as VHEventAnalyticFace).bind(list[position], itemClick, activity)
                4 -> (holder as VHEventAnalyticPlate).bind(list[position], itemClick, activity)
                else -> {
                    (holder as VHEventAnalyticsOthers).bind(
                        list[position],
                        itemClick,
                        activity
                    )
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The id equals the position, so it follows the slot in the list and not the event stored
     * there.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // 1 - system, 2 - custom or moving, 3 - face, 4 - license plate, 5 - other analytics
    override fun getItemViewType(position: Int): Int {
        // A missing type counts as "mark". For example, under "analytics_events" a null type gives
        // 5 and "face" gives 3, while under "analytics_types" "motion_detect_smtp" gives 2 and
        // "stream_active" gives 1. An unrecognised eventType sends every row to 5.
        val type = list[position].type ?: "mark"
        return when (eventType) {
            "analytics_events" -> {
                when (type) {
                    "face" -> 3
                    "license_plate" -> 4
                    else -> 5
                }
            }

            "analytics_cases" -> 2
            "analytics_types" -> {
                if (type == "motion_detect_smtp") 2
                else 1
            }

            else -> 5
        }
    }

    inner class VHDate(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: String) {
        }
    }

    /**
     * The system-event row shows date, time, title, camera and a status dot tinted by stream
     * state.
     */
    inner class VHEventSystem(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.ivEventStatus)

        fun bind(item: VideocontrolEvent, itemClick: Listener, activity: Activity) {
            itemView.setSafeOnClickListener { itemClick.onItemClick(item) }

            // The local creation time is parsed with setCalendarByDateServer, while the other
            // holders run created_at through the UTC variant.
            val calendar = setCalendarByDateServer(item.createdAtLocal)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventDate).text = getOnlyDate(calendar)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventTime).text = getOnlyTime(calendar)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventTitle).text =
                (item.type_pretty ?: "")

            itemView.findViewById<AppCompatTextView>(R.id.tvEventCameraName).text =
                getCameraName(item.camera)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventCameraAddress).text =
                getCameraAddress(item.camera)

            // Any of the three "active" stream types maps to R.color._00A670, and any of the three
            // "inactive" ones maps to R.color._F30000. Every other type, null included, gets
            // R.color._7E8892. For example, "stream_low_inactive" gives R.color._F30000.
            val color = when (item.type) {
                "stream_high_active", "stream_active", "stream_low_active" -> R.color._00A670
                "stream_high_inactive", "stream_inactive", "stream_low_inactive" -> R.color._F30000
                else -> R.color._7E8892
            }

            image.background.setColorFilter(ContextCompat.getColor(activity, color))
        }
    }

    /**
     * The row for custom or motion events, and the only holder whose menu button reaches
     * Listener.onOptionClick.
     */
    inner class VHEventCustom(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.ivEventPreview)
        val imageEmpty: ImageView = itemView.findViewById(R.id.ivEventPreviewEmpty)

        fun bind(item: VideocontrolEvent, itemClick: Listener, activity: Activity) {
            itemView.setSafeOnClickListener { itemClick.onItemClick(item) }
            itemView.findViewById<ImageButton>(R.id.icMenuCustom)
                .setSafeOnClickListener { itemClick.onOptionClick(item) }

            // The preview view and the empty-preview view get opposite flags, so they toggle
            // together on each bind.
            var isImageEmpty = item.preview_url.isNullOrEmpty()
            image.isGone(isImageEmpty)
            imageEmpty.isGone(!isImageEmpty)

            // The start time "from" wins over created_at, and when both are null an empty string
            // goes to the parser.
            val from = item.from ?: item.created_at ?: ""
            val calendar = setCalendarByDateServerFromUTC(from)

            // These lookups use safe calls, so a layout that lacks one of these views simply skips
            // that text.
            itemView.findViewById<LocalizedTextView>(R.id.tv_child_mark_name)?.text =
                item.title ?: ""

            itemView.findViewById<LocalizedTextView>(R.id.tvChildEventCustomCameraName)?.text =
                getCameraName(item.camera)
            itemView.findViewById<LocalizedTextView>(R.id.ivChildEventCustomAddress)?.text =
                getCameraAddress(item.camera)
            itemView.findViewById<AppCompatTextView>(R.id.ivEventCustomDate)?.text =
                calendar.setCalendarEvent()

            // Only user marks in the cases list get the colored label. Every other row hides it
            // explicitly, because a recycled view may still show the label from an earlier bind.
            if (eventType == "analytics_cases" && item.type == "mark") {
                itemView.findViewById<LinearLayout>(R.id.lnrLabelCustom)
                    .setBackgroundResource(R.drawable.bg_light_blue_round_6dp)

                val color = ContextCompat.getColor(activity, R.color._2F67FD)
                itemView.findViewById<View>(R.id.viewLabelCustomOrMoving).background.setColorFilter(color)
                itemView.findViewById<LocalizedTextView>(R.id.tvCustomTypeName).setTextColor(color)
                itemView.findViewById<LocalizedTextView>(R.id.tvCustomTypeName).text =
                    LocalData.getStringForLayoutByKey("users_marks")
                itemView.findViewById<LinearLayout>(R.id.lnrLabelCustom).isGone(false)
            } else {
                itemView.findViewById<LinearLayout>(R.id.lnrLabelCustom).isGone(true)
            }

            // With an empty preview_url, loadImg clears this view rather than loading.
            loadImg(image, item.preview_url)
        }
    }

    /**
     * The face row pairs the reference image from analytic_file with the detected crop and shows
     * their similarity.
     */
    inner class VHEventAnalyticFace(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val imageOrigin: ImageView = itemView.findViewById(R.id.ivEventPreview1)
        val imageEmpty: ImageView = itemView.findViewById(R.id.ivEventPreviewEmpty1)
        val imageNew: ImageView = itemView.findViewById(R.id.ivEventPreview2)

        fun bind(item: VideocontrolEvent, itemClick: Listener, activity: Activity) {
            itemView.setSafeOnClickListener { itemClick.onItemClick(item) }

            var calendar = setCalendarByDateServerFromUTC(item.created_at ?: "")
            itemView.findViewById<AppCompatTextView>(R.id.tvEventFaceDate).text =
                getOnlyDate(calendar)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventFaceTime).text =
                getOnlyTime(calendar)

            // The similarity is truncated, not rounded, so 87.9 shows as "87 %" and null shows as
            // "0 %".
            itemView.findViewById<AppCompatTextView>(R.id.ivEventFacePercent).text =
                "${item.similarity?.toInt() ?: 0} %"
            // Inside apply, "this" is the saved context. When no holder has been created yet, the
            // badge styling is skipped.
            context?.apply {
                // Only the event name "recognized-face" takes the first background and color, and
                // every other name, null included, takes the second pair.
                val isKnownFace = item.event?.name == "recognized-face"
                itemView.findViewById<AppCompatTextView>(R.id.ivEventFacePercent)
                    .setBackgroundResource(if (isKnownFace) R.drawable.bg_light_green_round_8dp else R.drawable.bg_light_red_round_8dp)
                itemView.findViewById<AppCompatTextView>(R.id.ivEventFacePercent)
                    .setTextColor(
                        ContextCompat.getColor(
                            this,
                            if (isKnownFace) R.color._00A670 else R.color._F30000
                        )
                    )
            }
            // Without a reference URL, the empty image is shown and no load is started for
            // imageOrigin.
            if (item.analytic_file?.url.isNullOrEmpty()) {
                imageOrigin.isGone(true)
                imageEmpty.isGone(false)
            } else {
                imageOrigin.isGone(false)
                imageEmpty.isGone(true)
                loadImg(imageOrigin, item.analytic_file?.url)
            }

            // The crop always goes through loadImg, so an empty crop clears whatever imageNew last
            // showed.
            loadImg(imageNew, item.crop)

            itemView.findViewById<LocalizedTextView>(R.id.tvInfoUserName).text =
                item.analytic_file?.name ?: "-"

            setEventInfo(item, itemView)
        }
    }

    inner class VHEventAnalyticPlate(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.ivEventPlatePreview)
        val imageEmpty: ImageView = itemView.findViewById(R.id.ivEventPlatePreviewEmpty)

        fun bind(item: VideocontrolEvent, itemClick: Listener, activity: Activity) {
            itemView.setSafeOnClickListener { itemClick.onItemClick(item) }

            val calendar = setCalendarByDateServerFromUTC(item.created_at ?: "")
            itemView.findViewById<AppCompatTextView>(R.id.ivEventPlateDate).text =
                calendar.setCalendarEvent()

            // Visibility depends on the crop URL, the same value loaded into the image below.
            val isImageEmpty = item.crop.isNullOrEmpty()
            image.isGone(isImageEmpty)
            imageEmpty.isGone(!isImageEmpty)

            if (item.type == "license_plate") {
                // The plate text comes from analytic_file.body, with "-" when it is missing.
                itemView.findViewById<AppCompatTextView>(R.id.ivEventPlateNumber).text =
                    item.analytic_file?.body ?: "-"
                itemView.findViewById<AppCompatTextView>(R.id.ivEventPlatePercent).text =
                    "${item.similarity?.toInt() ?: 0} %"
                itemView.findViewById<AppCompatTextView>(R.id.ivEventPlateNumber).isGone(false)
                itemView.findViewById<AppCompatTextView>(R.id.ivEventPlatePercent).isGone(false)
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.ivEventPlateNumber).isGone(true)
                itemView.findViewById<AppCompatTextView>(R.id.ivEventPlatePercent).isGone(true)
            }

            loadImg(image, item.crop)
            setEventInfo(item, itemView)
        }
    }

    /**
     * The catch-all analytics row shows an icon chosen by type, date, time, an optional count and
     * the shared info labels.
     */
    inner class VHEventAnalyticsOthers(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.ivEventAnalyticsOthers)

        fun bind(item: VideocontrolEvent, itemClick: Listener, activity: Activity) {
            itemView.setSafeOnClickListener { itemClick.onItemClick(item) }

            var textInfo = ""
            val calendar = setCalendarByDateServerFromUTC(item.created_at ?: "")

            // These stub views are shown again on each bind, so a recycled row never stays hidden.
            itemView.findViewById<ImageView>(R.id.ivEventStubIcon).isGone(false)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventStubDate).isGone(false)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventStubTime).isGone(false)

            // The icon key is the event type, else the analytic case type, else an empty string
            // passed to EventHelper.
            textInfo = item.type ?: item.analytic_case?.type ?: ""

            itemView.findViewById<ImageView>(R.id.ivEventStubIcon)
                .setBackgroundResource(EventHelper.getIconByEventType(textInfo))
            itemView.findViewById<AppCompatTextView>(R.id.tvEventStubDate).text =
                getOnlyDate(calendar)
            itemView.findViewById<AppCompatTextView>(R.id.tvEventStubTime).text =
                getOnlyTime(calendar)

            // Only person or visitor counting events show the count, which is rect rendered with
            // toString, or "-" when rect is null.
            if (item.type != "person_counting" && item.type != "visitor_counting") {
                itemView.findViewById<LocalizedTextView>(R.id.tvEventStubCountTitle).isGone(true)
                itemView.findViewById<AppCompatTextView>(R.id.tvEventStubCountData).isGone(true)
            } else {
                itemView.findViewById<LocalizedTextView>(R.id.tvEventStubCountTitle).isGone(false)
                itemView.findViewById<AppCompatTextView>(R.id.tvEventStubCountData).text =
                    (item.rect?.toString() ?: "-")
                itemView.findViewById<AppCompatTextView>(R.id.tvEventStubCountData).isGone(false)
            }

            loadImg(image, item.crop)
            setEventInfo(item, itemView)
        }
    }

    /**
     * Used by the face, plate and others rows, so all three layouts must contain these view ids.
     */
    fun setEventInfo(item: VideocontrolEvent, itemView: View) {
        itemView.findViewById<LocalizedTextView>(R.id.tvLabelInfoType).text =
            item.analytic_case?.type_pretty ?: "-"
        itemView.findViewById<LocalizedTextView>(R.id.tvLabelInfoCase).text =
            item.event?.description ?: item.event?.type_pretty ?: ""
        itemView.findViewById<LocalizedTextView>(R.id.tvChildInfoEventName).text =
            item.analytic_case?.title ?: ""
        itemView.findViewById<LocalizedTextView>(R.id.tvChildInfoCameraName).text =
            getCameraName(item.camera)
        itemView.findViewById<LocalizedTextView>(R.id.ivChildInfoAddress).text =
            getCameraAddress(item.camera)

        // The fallback color string is used only when the color field is null. A non-null string
        // that Color.parseColor cannot read throws, and the try in onBindViewHolder catches it.
        val color = Color.parseColor(item.analytic_case?.color ?: "#FF00FFF0")
        val color1 = Color.parseColor(item.event?.color ?: "#FF00FFF0")

        itemView.findViewById<View>(R.id.viewLabelInfoType).background.setColorFilter(color)
        itemView.findViewById<View>(R.id.viewLabelInfoCase).background.setColorFilter(color1)
    }

    private fun getCameraName(camera: VideocontrolCamera?): String {
        return camera?.name ?: ""
    }

    private fun getCameraAddress(camera: VideocontrolCamera?): String {
        // Precedence is full_address, then address, then short_address. A non-null empty
        // full_address still wins.
        return camera?.full_address ?: camera?.address ?: camera?.short_address ?: ""
    }

    private fun loadImg(image: ImageView, url: String?) {
        // With no URL, nothing is loaded and any earlier picture or pending load is cleared.
        if (url.isNullOrEmpty()) {
            val ctx = this.context
            // Glide refuses requests for an activity that is finishing or destroyed, so the clear
            // runs only while the activity is alive and a context is saved. The drawable is reset
            // either way.
            if (ctx != null && !activity.isFinishing && !activity.isDestroyed) Glide.with(ctx).clear(image)
            image.setImageDrawable(null)
            return
        }
        // The placeholder and the error image are the same drawable, and dontAnimate shows the
        // result without a crossfade.
        val options = RequestOptions()
        options.dontAnimate()
            .placeholder(R.drawable.bg_empty_mark_preview)
            .error(R.drawable.bg_empty_mark_preview)

        if (!activity.isFinishing && !activity.isDestroyed) {
            val context = this.context
            if (context != null) {
                // Loads at IMMEDIATE priority and asks Glide to size the image to 300 by 300
                // pixels, not to the view's measured size.
                Glide
                    .with(context)
                    .setDefaultRequestOptions(options)
                    .load(url)
                    .priority(Priority.IMMEDIATE)
                    .override(300)
                    .into(image)
            }
        }
    }

    /**
     * onItemClick fires from a tap on any row, while onOptionClick fires only from the custom
     * row's menu button.
     */
    interface Listener {
        fun onItemClick(mark: VideocontrolEvent)
        fun onOptionClick(mark: VideocontrolEvent)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // RxJava's clear disposes every held subscription but leaves the container usable if the
        // adapter is attached again.
        compositeDisposable.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
