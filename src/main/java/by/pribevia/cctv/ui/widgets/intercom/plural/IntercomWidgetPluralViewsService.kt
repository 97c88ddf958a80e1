/*
 * Feeds rows to a collection widget. The service gives each list a factory built from its adapter
 * intent, and the factory decodes that intent's JSON extra of (intercom, preview url) pairs on
 * every onDataSetChanged. It then builds one RemoteViews row per pair, with the name, a circular
 * preview and two fill-in intents. A theme flag read once from the same intent picks the text
 * colour and the placeholder.
 */
package by.pribevia.cctv.ui.widgets.intercom.plural

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.content.ContextCompat
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOMS_LIST_WITH_URLS
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOMS_THEME
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOM_CLICKED
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOM_UNLOCK
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

/**
 * Rows of IntercomWidgetPlural's list: the intercoms and preview urls that setList put into the
 * adapter intent as JSON.
 */
class IntercomWidgetPluralViewsService : RemoteViewsService() {

    /**
     * Each call builds a new factory bound to the given intent, so it reads that widget's adapter
     * extras.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory =
        IntercomWidgetPluralViewsFactory(applicationContext, intent)
}

/**
 * A row tap fills in WIDGET_EXTRA_INTERCOM_CLICKED, the row's unlock button
 * WIDGET_EXTRA_INTERCOM_UNLOCK, on the WIDGET_ACTION_INTERCOM_CLICK template of the list.
 */
class IntercomWidgetPluralViewsFactory(private val context: Context, private val intent: Intent) :
    RemoteViewsService.RemoteViewsFactory {

    private var list = arrayListOf<Pair<VideocontrolIntercom, String>>()
    /**
     * A missing extra counts as the light theme.
     */
    private val isLight = intent.getBooleanExtra(WIDGET_EXTRA_INTERCOMS_THEME, true)

    override fun onCreate() {
    }

    override fun onDataSetChanged() {
        // Decodes from the intent captured at construction. A missing extra makes fromJson return
        // null and malformed JSON throws; both leave an empty list, so the widget shows no rows.
        list = try {
            Gson().fromJson(intent.getStringExtra(WIDGET_EXTRA_INTERCOMS_LIST_WITH_URLS),
                object : TypeToken<ArrayList<Pair<VideocontrolIntercom, String>>>() {}.type) ?: arrayListOf()
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    override fun onDestroy() {
        // Drops the decoded rows when the host lets go of the factory.
        list.clear()
    }

    override fun getCount(): Int = list.size

    override fun getViewAt(position: Int): RemoteViews {
        val rv = RemoteViews(context.packageName, R.layout.widget_item_plural_intercom)
        val (intercom, previewLink) = list[position]
        rv.setTextViewText(R.id.widgetItemIntercomName, intercom.title)
        rv.setTextColor(R.id.widgetItemIntercomName,
            ContextCompat.getColor(context, if (isLight) R.color._212121 else R.color.white))
        val placeholder = if (isLight) R.drawable.bg_linear_camera_blue_active_round
            else R.drawable.bg_linear_camera_dark_active_round
        // An empty url loads the placeholder drawable through the same circle crop; if loading
        // fails, the uncropped placeholder resource is set instead.
        try {
            // getViewAt runs on a binder thread, so the preview is loaded synchronously.
            rv.setImageViewBitmap(R.id.widgetItemIntercomImage,
                Glide.with(context).asBitmap().load(previewLink.ifEmpty { placeholder })
                    .apply(RequestOptions.circleCropTransform()).submit(PREVIEW_SIZE, PREVIEW_SIZE).get())
        } catch (e: Exception) {
            rv.setImageViewResource(R.id.widgetItemIntercomImage, placeholder)
        }
        // Only the extra is filled in. The action and target come from the list's pending-intent
        // template, so the row and its unlock button differ only by extra key.
        rv.setOnClickFillInIntent(R.id.widgetItemIntercom,
            Intent().putExtra(WIDGET_EXTRA_INTERCOM_CLICKED, intercom as Parcelable))
        rv.setOnClickFillInIntent(R.id.widgetItemIntercomUnlock,
            Intent().putExtra(WIDGET_EXTRA_INTERCOM_UNLOCK, intercom as Parcelable))
        return rv
    }

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are the intercom ids, which hasStableIds tells the host to treat as fixed for a row
     * across data sets.
     */
    override fun getItemId(position: Int): Long = list[position].first.id.toLong()

    override fun hasStableIds(): Boolean = true

    companion object {
        /**
         * Width and height, in pixels, of the bitmap requested from Glide.
         */
        private const val PREVIEW_SIZE = 120
    }
}
