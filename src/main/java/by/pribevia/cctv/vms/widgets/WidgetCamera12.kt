/*
 * Drives a home-screen widget that shows up to twelve camera tiles, each of which opens the app on
 * its camera. An update clears Glide's disk cache in the background and applies the stored theme.
 * It then either draws an explanatory empty screen or fills the tiles from stored or freshly
 * fetched camera data. Tiles are pushed at once with placeholders, and preview bitmaps load in
 * parallel into the same RemoteViews, which is pushed again once every load reports or 120 seconds
 * pass. Widget ids live in a saved list that onUpdate walks and onDeleted prunes.
 */
package by.pribevia.cctv.vms.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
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
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetCamera12: AppWidgetProvider() {

    /**
     * Redraws every id in the saved list from getWidgetCamera12Ids, not the appWidgetIds passed
     * in, so a saved id the host did not name is refreshed too.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in getWidgetCamera12Ids(context)) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Unlocking the device (ACTION_USER_PRESENT) refreshes the widgets only when at least one
        // is installed. Every other broadcast, including the host's own update and delete
        // broadcasts, records the widget type being created before the base class dispatches it.
        if (WidgetActivity.widgetsCamera12Installed(context) != 0 && intent.action != null && intent.action == Intent.ACTION_USER_PRESENT) {
            WidgetActivity.updateCamera12Widget(context)
        } else {
            saveCreatingWidgetType(context, "WIDGET_TYPE_CAMERA_12")
        }
        super.onReceive(context, intent)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Each removed id loses its stored data and leaves the saved id list, so later onUpdate
        // passes no longer draw it.
        for (appWidgetId in appWidgetIds) {
            clearWidgetData(context, appWidgetId)
            removeIdFromWidgetCamera12Ids(context, appWidgetId)
        }
    }

    /** Drops Glide's cached previews, so that the previews drawn are fresh, as WidgetCamera1 does. */
    private fun prepareWidgetData(context: Context) = Glide.get(context).clearDiskCache()

    /**
     * Builds a fresh RemoteViews for one widget and picks one of several outcomes. These are the
     * no-network screen, the login, user or blocked screen, tiles from stored data, tiles from a
     * fetch, or the empty-camera screen. When loadWidgetCameraData returns null, no branch pushes
     * anything, so the host keeps the previous views.
     */
    fun updateAppWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
        // Launched and not awaited, so the cache clear runs alongside the drawing below. Glide
        // requires clearDiskCache off the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            prepareWidgetData(context)
        }
        val rv = RemoteViews(context.packageName, R.layout.widget_camera_12)
        val isLight = WidgetActivity.loadWidgetTheme(context, appWidgetId)
        setBackgroundCommon(context, rv, isLight)
        if (!context.isNetworkAvailable()) {
            setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, false, false, false, false)
        } else {
            val savedUserId = getUserId(context)
            val savedUserIdForWidget = getUserIdForWidget(context, appWidgetId)
            val noSavedUserIdForWidget = savedUserIdForWidget == null
            val isUserBlocked = getIsUserBlocked(context)
            // The empty screen appears when nobody is logged in, when the widget is bound to a
            // different user, or when the user is blocked. For example, saved user "a", widget
            // user "b" and not blocked gives authorized=true and isCurrentUser=false, which shows
            // the not-this-user text.
            if ((savedUserId == null) ||
                !(noSavedUserIdForWidget || (savedUserId == savedUserIdForWidget)) || isUserBlocked) {
                setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, (savedUserId != null), (noSavedUserIdForWidget || (savedUserId == savedUserIdForWidget)), isUserBlocked)
            } else {
                val camerasList = WidgetActivity.loadWidgetCameraData(context, appWidgetId)
                if (camerasList != null) {
                    if (camerasList.isNotEmpty()) {
                        // A widget with no bound user draws its stored list as is. A bound widget
                        // refetches its cameras by id so that names, statuses and preview links
                        // are current.
                        if (noSavedUserIdForWidget) {
                            setCameras(context, rv, appWidgetManager, appWidgetId, camerasList, isLight)
                        } else {
                            val idsList = ArrayList<Int>()
                            for (item in camerasList) {
                                // Cameras without an id are left out of the fetch, so the fetched
                                // list can be shorter than the stored one.
                                item.id?.let { idsList.add(it) }
                            }
                            WidgetActivity.getWidgetCamerasWithPreviews(context, idsList, { cameras ->
                                if (cameras.isNotEmpty()) {
                                    setCameras(context, rv, appWidgetManager, appWidgetId, cameras, isLight)
                                } else {
                                    setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, true, false)
                                }
                            }, {
                                // The second lambda pushes rv with only the theme applied, leaving
                                // the tile and visibility state from the previous push.
                                appWidgetManager.updateAppWidget(appWidgetId, rv)
                            })
                        }
                    } else {
                        // A stored but empty list uses the same message as an empty fetch: the
                        // camera-deleted text.
                        setupEmptyScreen(context, rv, appWidgetManager, appWidgetId, true, true, true, false)
                    }
                }
            }
        }
    }

    private fun setBackgroundCommon(context: Context, rv: RemoteViews, isLight: Boolean) {
        rv.setInt(R.id.widgetCamera12, "setBackgroundResource", if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark)
        rv.setTextColor(R.id.widgetCamera12Name, context.getColorCompat(if (isLight) R.color.text_black else R.color.text_white))
        rv.setInt(R.id.widgetCamera12Divider, "setBackgroundResource", if (isLight) R.color.separator_gray_light else R.color.separator_gray_dark)
    }

    /**
     * Switches between the tile grid (three rows and two spacers) and the single empty-state view.
     * Exactly one of the two is visible.
     */
    private fun setupVisibilityCommon(rv: RemoteViews, hasData: Boolean) {
        rv.setViewVisibility(R.id.widgetCamera12Row1, if (hasData) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCamera12Row2, if (hasData) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCamera12Row3, if (hasData) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCameraSpace1, if (hasData) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCameraSpace2, if (hasData) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCamera12Empty, if (hasData) View.GONE else View.VISIBLE)
    }

    /**
     * The four id lists are parallel and indexed by tile slot, so index n in each must name parts
     * of the same tile. Cameras past the twelfth are never drawn.
     */
    private fun setCameras(context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int, cameras: ArrayList<WidgetCamera>, isLight: Boolean) {
        val layoutList = arrayListOf(
            R.id.widgetCamera12Layout1,
            R.id.widgetCamera12Layout2,
            R.id.widgetCamera12Layout3,
            R.id.widgetCamera12Layout4,
            R.id.widgetCamera12Layout5,
            R.id.widgetCamera12Layout6,
            R.id.widgetCamera12Layout7,
            R.id.widgetCamera12Layout8,
            R.id.widgetCamera12Layout9,
            R.id.widgetCamera12Layout10,
            R.id.widgetCamera12Layout11,
            R.id.widgetCamera12Layout12
        )
        val frameList = arrayListOf(
            R.id.widgetCamera12Frame1,
            R.id.widgetCamera12Frame2,
            R.id.widgetCamera12Frame3,
            R.id.widgetCamera12Frame4,
            R.id.widgetCamera12Frame5,
            R.id.widgetCamera12Frame6,
            R.id.widgetCamera12Frame7,
            R.id.widgetCamera12Frame8,
            R.id.widgetCamera12Frame9,
            R.id.widgetCamera12Frame10,
            R.id.widgetCamera12Frame11,
            R.id.widgetCamera12Frame12,
        )
        val frameImageList = arrayListOf(
            R.id.widgetCamera12FrameImage1,
            R.id.widgetCamera12FrameImage2,
            R.id.widgetCamera12FrameImage3,
            R.id.widgetCamera12FrameImage4,
            R.id.widgetCamera12FrameImage5,
            R.id.widgetCamera12FrameImage6,
            R.id.widgetCamera12FrameImage7,
            R.id.widgetCamera12FrameImage8,
            R.id.widgetCamera12FrameImage9,
            R.id.widgetCamera12FrameImage10,
            R.id.widgetCamera12FrameImage11,
            R.id.widgetCamera12FrameImage12,
        )
        val imageList = arrayListOf(
            R.id.widgetCamera12Image1,
            R.id.widgetCamera12Image2,
            R.id.widgetCamera12Image3,
            R.id.widgetCamera12Image4,
            R.id.widgetCamera12Image5,
            R.id.widgetCamera12Image6,
            R.id.widgetCamera12Image7,
            R.id.widgetCamera12Image8,
            R.id.widgetCamera12Image9,
            R.id.widgetCamera12Image10,
            R.id.widgetCamera12Image11,
            R.id.widgetCamera12Image12
        )
        val titleList = arrayListOf(
            R.id.widgetCamera12Title1,
            R.id.widgetCamera12Title2,
            R.id.widgetCamera12Title3,
            R.id.widgetCamera12Title4,
            R.id.widgetCamera12Title5,
            R.id.widgetCamera12Title6,
            R.id.widgetCamera12Title7,
            R.id.widgetCamera12Title8,
            R.id.widgetCamera12Title9,
            R.id.widgetCamera12Title10,
            R.id.widgetCamera12Title11,
            R.id.widgetCamera12Title12,
        )

        setupVisibilityCommon(rv, true)
        val previewsLinks = arrayListOf<String>()
        val previewsFrames = arrayListOf<Int>()
        val previewsImages = arrayListOf<Int>()
        // Example: five cameras fill slots 0..4 and slots 5..11 turn INVISIBLE. INVISIBLE keeps
        // their space, so the grid keeps its shape.
        for (n in 0 until 12) {
            val needShow = n < cameras.size
            setupVisibility(rv, needShow, layoutList[n], frameList[n], imageList[n])
            if (needShow) {
                val camera = cameras[n]
                setBackground(context, rv, isLight, frameList[n], frameImageList[n], titleList[n])
                showCameraIntent(context, rv, appWidgetId, camera, layoutList[n], n)
                rv.setTextViewText(titleList[n], camera.name)
                // A preview is requested only for an active or partial camera whose user status is
                // not blocked and that has a non-empty link. Other tiles keep the placeholder
                // frame.
                if ((camera.status == "active" || camera.status == "partial") && (camera.user_status != "blocked")){
                    if (!camera.preview.isNullOrEmpty()) {
                        // The three preview lists grow together, so index n in previewsLinks
                        // matches the frame and image ids at the same index.
                        previewsLinks.add(camera.preview!!)
                        previewsFrames.add(frameList[n])
                        previewsImages.add(imageList[n])
                    }
                }
            }
        }

        setShowCamerasListIntent(context, rv, appWidgetId)

        if (previewsLinks.isNotEmpty()) {
            // This first push shows names and placeholders right away, so the tiles do not wait on
            // the network.
            appWidgetManager.updateAppWidget(appWidgetId, rv)

            // One count per requested preview. Each of the two lambdas counts down once, so with
            // three previews the wait ends after three reports of either kind.
            val latch = CountDownLatch(previewsLinks.size)
            for (n in previewsLinks.indices) {
                WidgetActivity.getWidgetCameraPreview(context, previewsLinks[n], { bitmap ->
                    rv.setImageViewBitmap(previewsImages[n], bitmap)
                    rv.setViewVisibility(previewsFrames[n], View.GONE)
                    rv.setViewVisibility(previewsImages[n], View.VISIBLE)
                    latch.countDown()
                }, {
                    latch.countDown()
                })
            }
            CoroutineScope(Dispatchers.IO).launch {
                // The wait blocks an IO thread, not the main thread. If 120 seconds pass, the push
                // still happens with whichever bitmaps have arrived by then.
                latch.await(120, TimeUnit.SECONDS)
                withContext(Dispatchers.Main) {
                    appWidgetManager.updateAppWidget(appWidgetId, rv)
                }
            }
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }
    }

    /**
     * For a visible tile, the placeholder frame is shown and the image hidden, so an image from an
     * earlier push stays hidden until a new preview arrives. Hidden tiles leave their children
     * untouched.
     */
    private fun setupVisibility(rv: RemoteViews, needShow: Boolean, layoutId: Int, frameId: Int, imageId: Int) {
        rv.setViewVisibility(layoutId, if (needShow) View.VISIBLE else View.INVISIBLE)
        if (needShow) {
            rv.setViewVisibility(frameId, View.VISIBLE)
            rv.setViewVisibility(imageId, View.GONE)
        }
    }

    /**
     * imageId receives the status icon inside the frame (frameImageList), not the preview image.
     */
    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean, frameId: Int, imageId: Int, textId: Int) {
        rv.setInt(frameId, "setBackgroundResource", if (isLight) R.drawable.round_intercom_camera_light_12dp else R.drawable.round_intercom_camera_dark_12dp)
        rv.setImageViewResource(imageId, if (isLight) R.drawable.camera_status_light else R.drawable.camera_status_dark)
        rv.setTextColor(textId, context.getColorCompat(if (isLight) R.color.text_black else R.color.text_white))
    }

    private fun setupEmptyScreen(context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int, hasNetwork: Boolean, authorized: Boolean, isCurrentUser: Boolean, blockedCameras: Boolean) {
        val noConnection = getTranslation(context, "ERROR_NO_INTERNET") ?: context.getString(R.string.widget_no_network)
        val noLogin = getTranslation(context, "ERROR_AUTHORIZE") ?: context.getString(R.string.widget_no_login)
        val noCurrentUser = getTranslation(context, "NOT_THIS_USER") ?: context.getString(R.string.widget_not_this_user)
        val cameraBlocked = getTranslation(context, "CAMERAS_BLOCKED") ?: context.getString(R.string.widget_cameras_blocked)
        val noCamera = getTranslation(context, "CAMERAS_WAS_DELETED") ?: context.getString(R.string.camera_deleted)
        // Messages are checked in order: network, then login, then user, then blocked flag. A
        // false blockedCameras falls through to the camera-deleted text, and only a true one gives
        // the blocked text. Each message prefers the stored translation and falls back to a string
        // resource.
        rv.setTextViewText(R.id.widgetCamera12EmptyText,
            if (!hasNetwork) noConnection
            else if (!authorized) noLogin
            else if (!isCurrentUser) noCurrentUser
            else if (!blockedCameras) noCamera
            else cameraBlocked
        )
        // The no-internet picture is used only for the no-network case; every other message uses
        // the no-camera picture.
        rv.setImageViewResource(R.id.widgetCamera12EmptyImage, if (!hasNetwork) R.drawable.no_internet else R.drawable.no_camera)
        setupVisibilityCommon(rv, false)
        // Even the empty screen opens the camera list on tap.
        setShowCamerasListIntent(context, rv, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    private fun setShowCamerasListIntent(context: Context, rv: RemoteViews, widgetId: Int) {
        val intent = Intent(context, MainActivity::class.java)
        // Each widget owns 13 request codes: 0..11 for the camera tiles, 12 for the list
        val requestCode = widgetId * 13 + 12
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("WIDGET_EXTRA_SHOW_CAMERAS_LIST", true)
        // Distinct request codes matter because PendingIntents with equal intents and codes are
        // shared and extras do not count. FLAG_UPDATE_CURRENT would then overwrite one tile's
        // camera id with another's. Android 12 and above requires an explicit mutability flag.
        val pendingIntent = PendingIntent.getActivity(context, requestCode, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        // Bound to the widget root. A tile's own click intent is on its layout, so a tap on a tile
        // opens its camera.
        rv.setOnClickPendingIntent(R.id.widgetCamera12, pendingIntent)
    }

    private fun showCameraIntent(context: Context, rv: RemoteViews, widgetId: Int, camera: WidgetCamera, viewId: Int, n: Int) {
        // A camera without an id passes the string "-1" as its extra.
        val cameraId = camera.id ?: -1
        val intent = Intent(context, MainActivity::class.java)
        val requestCode = widgetId * 13 + n
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("WIDGET_EXTRA_CAMERA_ID", cameraId.toString())
        val pendingIntent = PendingIntent.getActivity(context, requestCode, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
        rv.setOnClickPendingIntent(viewId, pendingIntent)
    }
}
