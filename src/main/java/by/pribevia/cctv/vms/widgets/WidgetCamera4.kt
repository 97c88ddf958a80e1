/*
 * Home-screen widget provider that shows up to four cameras in a grid, each with a title, a
 * placeholder frame and, when one can be fetched, a preview bitmap. updateAppWidget picks between
 * an empty-state screen (no network, not logged in, another user's widget, blocked user, no
 * cameras) and the grid, using per-widget data loaded through WidgetActivity. The grid path fills
 * one RemoteViews, wires click intents into MainActivity, pushes it, then sets preview bitmaps
 * from asynchronous callbacks and pushes the same RemoteViews again once every request has
 * answered. Widget ids are kept in a separate stored list that onUpdate walks and onDeleted trims.
 */
package by.pribevia.cctv.vms.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import by.pribevia.cctv.vms.MainActivity
import by.pribevia.cctv.vms.R
import by.pribevia.cctv.vms.getColorCompat
import by.pribevia.cctv.vms.isNetworkAvailable
import by.pribevia.cctv.vms.models.WidgetCamera
import com.bumptech.glide.Glide
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetCamera4 : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Refreshes every id recorded by getWidgetCamera4Ids rather than only the appWidgetIds
        // passed in.
        for (id in context.getWidgetCamera4Ids()) {
            updateAppWidget(context, appWidgetManager, id)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val currentCamera4WidgetInstalled: Int = WidgetActivity.widgetsCamera4Installed(context)
        // Unlocking the device refreshes the widgets only when at least one is installed; any
        // other broadcast records the widget type first. Both branches call super, which lets
        // AppWidgetProvider route the intent to onUpdate or onDeleted.
        if (Intent.ACTION_USER_PRESENT == intent.action && currentCamera4WidgetInstalled != 0) {
            WidgetActivity.updateCamera4Widget(context)
            super.onReceive(context, intent)
        } else {
            saveCreatingWidgetType(context, "WIDGET_TYPE_CAMERA_4")
            super.onReceive(context, intent)
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        for (id in appWidgetIds) {
            // Per-widget stored data and the id list entry are dropped together so a later refresh
            // never visits a removed widget.
            clearWidgetData(context, id)
            context.removeIdFromWidgetCamera4Ids(id)
        }
    }

    /** Drops Glide's cached previews, so that the previews drawn are fresh, as WidgetCamera1 does. */
    private fun updateWidgetInBackground(context: Context) = Glide.get(context).clearDiskCache()

    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Glide requires clearDiskCache off the main thread, so it runs on IO; it is not awaited,
        // so it overlaps the rendering below.
        CoroutineScope(Dispatchers.IO).launch {
            updateWidgetInBackground(context)
        }
        val views = RemoteViews(context.packageName, R.layout.widget_camera_4)
        // The theme is read per widget id, so two instances can differ; it is applied before any
        // branch so every screen, empty or not, carries it.
        val themeLight: Boolean = WidgetActivity.loadWidgetTheme(context, appWidgetId)
        setBackgroundCommon(context, views, themeLight)
        if (!isNetworkAvailable(context)) {
            setupEmptyScreen(context, views, appWidgetManager, appWidgetId, false, false, false, false)
        } else {
            val userId = getUserId(context)
            val widgetUserId = getUserIdForWidget(context, appWidgetId)
            val isNewWidget = widgetUserId == null
            val isUserBlocked = getIsUserBlocked(context)
            // Owner check: the user must be logged in, and the widget must either have no owner
            // recorded yet or belong to this same user. Example: userId 7, widget owner 9 gives
            // false and the not-this-user screen.
            val isThisUser = userId != null && (isNewWidget || userId == widgetUserId)
            if (!isThisUser || isUserBlocked) {
                setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, userId != null, isThisUser, isUserBlocked)
            } else {
                val cameras = WidgetActivity.loadWidgetCameraData(context, appWidgetId) ?: return
                if (cameras.isNotEmpty()) {
                    // A new widget renders the stored camera list directly; an existing one first
                    // asks for fresh camera data by id.
                    if (isNewWidget) {
                        setCameras(context, views, appWidgetManager, appWidgetId, cameras, themeLight)
                    } else {
                        val ids = ArrayList<Int>()
                        for (camera in cameras) {
                            camera.id?.let { ids.add(it) }
                        }
                        // On success an empty result means every stored camera is gone, which
                        // shows the deleted-cameras screen; on failure the views are pushed with
                        // only the theme applied.
                        WidgetActivity.getWidgetCamerasWithPreviews(context, ids, { cameras: ArrayList<WidgetCamera> ->
                            if (cameras.isNotEmpty()) {
                                setCameras(context, views, appWidgetManager, appWidgetId, cameras, themeLight)
                            } else {
                                setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, true, true, false)
                            }
                        }, {
                            appWidgetManager.updateAppWidget(appWidgetId, views)
                        })
                    }
                } else {
                    setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, true, true, false)
                }
            }
        }
    }

    private fun setBackgroundCommon(context: Context, rv: RemoteViews, isLight: Boolean) {
        rv.setInt(R.id.widgetCamera4, "setBackgroundResource",
            if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark)
        rv.setTextColor(R.id.widgetCamera4Name, context.getColorCompat(
            if (isLight) R.color.text_black else R.color.text_white))
        rv.setInt(R.id.widgetCamera4Divider, "setBackgroundResource",
            if (isLight) R.color.separator_gray_light else R.color.separator_gray_dark)
    }

    private fun setupVisibilityCommon(rv: RemoteViews, showContent: Boolean) {
        rv.setViewVisibility(R.id.widgetCamera4Row1, if (showContent) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCamera4Empty, if (showContent) View.GONE else View.VISIBLE)
    }

    private fun setCameras(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        cameras: ArrayList<WidgetCamera>,
        isLight: Boolean
    ) {
        val cameraLayouts: ArrayList<Int> = arrayListOf(
            R.id.widgetCamera4Layout1, R.id.widgetCamera4Layout2, R.id.widgetCamera4Layout3, R.id.widgetCamera4Layout4
        )
        val cameraFrames: ArrayList<Int> = arrayListOf(
            R.id.widgetCamera4Frame1, R.id.widgetCamera4Frame2, R.id.widgetCamera4Frame3, R.id.widgetCamera4Frame4
        )
        val cameraFrameImages: ArrayList<Int> = arrayListOf(
            R.id.widgetCamera4FrameImage1, R.id.widgetCamera4FrameImage2,
            R.id.widgetCamera4FrameImage3, R.id.widgetCamera4FrameImage4
        )
        val cameraImages: ArrayList<Int> = arrayListOf(
            R.id.widgetCamera4Image1, R.id.widgetCamera4Image2, R.id.widgetCamera4Image3, R.id.widgetCamera4Image4
        )
        val cameraTitles: ArrayList<Int> = arrayListOf(
            R.id.widgetCamera4Title1, R.id.widgetCamera4Title2, R.id.widgetCamera4Title3, R.id.widgetCamera4Title4
        )
        setupVisibilityCommon(rv, true)
        val urls = ArrayList<String>()
        val hideImages = ArrayList<Int>()
        val showImages = ArrayList<Int>()
        // Only the first four cameras are used. With two cameras, slots 0 and 1 are filled and
        // slots 2 and 3 are made INVISIBLE.
        for (i in 0 until 4) {
            val show = i < cameras.size
            val cameraLayout: Int = cameraLayouts[i]
            val cameraFrame: Int = cameraFrames[i]
            setupVisibility(rv, show, cameraLayout, cameraFrame, cameraImages[i])
            if (show) {
                val camera = cameras[i]
                setBackground(context, rv, isLight, cameraFrames[i], cameraFrameImages[i], cameraTitles[i])
                showCameraIntent(context, rv, appWidgetId, camera, cameraLayouts[i], i)
                rv.setTextViewText(cameraTitles[i], camera.name)
                // A preview is requested only for an active or partial camera whose user status is
                // not blocked and which has a non-empty preview URL; other cameras keep the
                // placeholder frame.
                if ((camera.status == "active" || camera.status == "partial") && camera.user_status != "blocked") {
                    if (!camera.preview.isNullOrEmpty()) {
                        urls.add(camera.preview!!)
                        // urls, hideImages and showImages are parallel lists, so index i of urls
                        // maps to slot views, not to slot i. Example: previews only in slots 0 and
                        // 2 give urls indices 0 and 1 pointing at slots 0 and 2.
                        hideImages.add(cameraFrames[i])
                        showImages.add(cameraImages[i])
                    }
                }
            }
        }
        setShowCamerasListIntent(context, rv, appWidgetId)
        if (urls.isNotEmpty()) {
            // This first push shows titles, placeholders and click targets before any bitmap
            // arrives.
            appWidgetManager.updateAppWidget(appWidgetId, rv)
            // Push the views once more after every preview request has finished
            val latch = CountDownLatch(urls.size)
            for (i in urls.indices) {
                WidgetActivity.getWidgetCameraPreview(context, urls[i], { bitmap: Bitmap ->
                    rv.setImageViewBitmap(showImages[i], bitmap)
                    rv.setViewVisibility(hideImages[i], View.GONE)
                    rv.setViewVisibility(showImages[i], View.VISIBLE)
                    // Success and failure both count down exactly once, so the await below returns
                    // after all requests answer.
                    latch.countDown()
                }, {
                    latch.countDown()
                })
            }
            CoroutineScope(Dispatchers.IO).launch {
                latch.await()
                appWidgetManager.updateAppWidget(appWidgetId, rv)
            }
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }
    }

    private fun setupVisibility(rv: RemoteViews, needShow: Boolean, layoutId: Int, frameId: Int, imageId: Int) {
        // INVISIBLE rather than GONE keeps an empty slot's space, so the grid keeps its shape with
        // fewer than four cameras.
        rv.setViewVisibility(layoutId, if (needShow) View.VISIBLE else View.INVISIBLE)
        if (needShow) {
            // Each shown slot starts with the placeholder frame and hides the image view until a
            // preview bitmap is set.
            rv.setViewVisibility(frameId, View.VISIBLE)
            rv.setViewVisibility(imageId, View.GONE)
        }
    }

    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean, frameId: Int, imageId: Int, titleId: Int) {
        rv.setInt(frameId, "setBackgroundResource", if (isLight) R.drawable.round_intercom_camera_light_12dp
        else R.drawable.round_intercom_camera_dark_12dp)
        rv.setImageViewResource(imageId, if (isLight) R.drawable.camera_status_light else R.drawable.camera_status_dark)
        rv.setTextColor(titleId, context.getColorCompat(
            if (isLight) R.color.text_black else R.color.text_white))
    }

    private fun setupEmptyScreen(
        context: Context,
        rv: RemoteViews,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        isNetworkAvailable: Boolean,
        isUserLogged: Boolean,
        isThisUser: Boolean,
        isUserBlocked: Boolean
    ) {
        // Each text comes from getTranslation and falls back to the bundled string resource when
        // that yields null.
        val errorNoInternet = context.getTranslation("ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val errorAuthorize = context.getTranslation("ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val notThisUser = context.getTranslation("NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val camerasBlocked = context.getTranslation("CAMERAS_BLOCKED") ?: context.getString(R.string.widget_cameras_blocked)
        val camerasWasDeleted = context.getTranslation("CAMERAS_WAS_DELETED") ?:  context.getString(R.string.camera_deleted)
        // The message follows the first failing check in order: network, login, owner, blocked,
        // otherwise deleted cameras. Example: network up and userId null gives the authorize text.
        rv.setTextViewText(R.id.widgetCamera4EmptyText,
            if (!isNetworkAvailable) errorNoInternet
            else if (!isUserLogged) errorAuthorize
            else if (!isThisUser) notThisUser
            else if (isUserBlocked) camerasBlocked else camerasWasDeleted)
        rv.setImageViewResource(R.id.widgetCamera4EmptyImage,
            if (!isNetworkAvailable) R.drawable.no_internet else R.drawable.no_camera)
        setupVisibilityCommon(rv, false)
        setShowCamerasListIntent(context, rv, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    private fun setShowCamerasListIntent(context: Context, rv: RemoteViews, appWidgetId: Int) {
        val showCamerasListIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("WIDGET_EXTRA_SHOW_CAMERAS_LIST", true)
        }
        // Request codes are unique per widget: camera slots use 0..3, the list uses 12
        val cameraPendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId * 13 + 12,
            showCamerasListIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // The click target is the widget root, so taps outside a camera slot open the camera list.
        rv.setOnClickPendingIntent(R.id.widgetCamera4, cameraPendingIntent)
    }

    private fun showCameraIntent(context: Context, rv: RemoteViews, appWidgetId: Int, camera: WidgetCamera, id: Int, camNumber: Int) {
        // A camera without an id still gets a click intent, carrying the string "-1" as its camera
        // id.
        val cameraId = camera.id  ?: -1
        val cameraIntent = Intent(context, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("WIDGET_EXTRA_CAMERA_ID", cameraId.toString())
        }
        val cameraPendingIntent = PendingIntent.getActivity(
            context,
            appWidgetId * 13 + camNumber,
            cameraIntent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        rv.setOnClickPendingIntent(id, cameraPendingIntent)
    }
}
