/*
 * Draws the single-camera home-screen widget. On each update, every id in the stored camera-1 list
 * gets the saved theme and then one of two screens. One is an empty screen for no network, no
 * login, another user or no camera left. The other is the first stored camera, reloaded from the
 * server once a user id is saved for the widget. The preview image arrives asynchronously through
 * WidgetActivity's Glide helper, so the views are pushed from its callbacks. Taps open
 * MainActivity on the camera or the camera list, and deleting a widget clears its saved data and
 * its place in the list.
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implementation of App Widget functionality.
 */
class WidgetCamera1 : AppWidgetProvider() {
    /**
     * appWidgetIds is passed only to the base class; the ids drawn come from the stored camera-1
     * list, which WidgetActivity fills when configuration ends, so an unconfigured widget is not
     * drawn here.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        // There may be multiple widgets active, so update all of them
        for (appWidgetId in context.getWidgetCamera1Ids()) {
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /**
     * Unlocking the device redraws every camera-1 widget when at least one is placed. Any other
     * broadcast, or an unlock with none placed, falls through to the code below.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (WidgetActivity.widgetsCamera1Installed(context) != 0) {
            val action = intent.action
            if (action != null) {
                if (action == Intent.ACTION_USER_PRESENT) {
                    WidgetActivity.updateCamera1Widget(context)
                    super.onReceive(context, intent)
                    return
                }
            }
        }
        // Saved on every broadcast except a handled unlock, ordinary updates included, before the
        // base class dispatches onUpdate or onDeleted.
        saveCreatingWidgetType(context, "WIDGET_TYPE_CAMERA_1")
        super.onReceive(context, intent)
    }

    /**
     * Data is cleared per id, so the other camera-1 widgets keep theirs; the base onDeleted is not
     * called.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // When the user removes the widget, delete all the data
        for (appWidgetId in appWidgetIds) {
            context.clearWidgetData(appWidgetId)
            context.removeIdFromWidgetCamera1Ids(appWidgetId)
        }
    }

    fun updateAppWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Runs in the background because Glide allows clearing its disk cache only off the main
        // thread; it is cleared on each update, so previews are fetched again rather than read
        // from disk.
        CoroutineScope(Dispatchers.IO).launch { Glide.get(context).clearDiskCache() }
        val views = RemoteViews(context.packageName, R.layout.widget_camera_1)
        // Load theme
        val isLight = WidgetActivity.loadWidgetTheme(context, appWidgetId)
        // Setup background
        setBackground(context, views, isLight)
        // Checked before the user, so when offline every widget shows the no-network screen
        // whatever the login state.
        if (!context.isNetworkAvailable()) {
            setupEmptyScreen(context, views, appWidgetManager, appWidgetId, false, false, false)
            return
        }
        // Get current user id
        val currentUserId = getUserId(context)
        // Get user id that creates widget or reconfigure
        val userIdSavedInWidget = context.getUserIdForWidget(appWidgetId)
        // No user id saved for this widget yet
        val isNewWidget = userIdSavedInWidget == null
        // Check if current user is same that saved user
        val isThisUser = currentUserId != null && (isNewWidget || currentUserId == userIdSavedInWidget)
        // For example, no current user gives the login text; saved user A with current user B
        // gives the other-user text; no saved user with a logged-in current user counts as this
        // user.
        if (!isThisUser) {
            setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, currentUserId != null, false)
            return
        }
        // Load camera data
        val cameras = WidgetActivity.loadWidgetCameraData(context, appWidgetId)
        // An empty stored list shows the camera-deleted screen; when no data is stored for the id,
        // no views are pushed here.
        if (cameras != null) {
            if (cameras.isNotEmpty()) {
                // Without a saved user id the stored camera is shown as is, otherwise it is reloaded
                if (isNewWidget) {
                    // Only the first camera is shown; a new widget uses the data saved at
                    // configuration, which already holds the preview url.
                    setCamera(context, views, appWidgetManager, appWidgetId, cameras[0], isLight)
                } else {
                    // An empty reply shows the deleted screen; a failed request pushes views on
                    // which only the themed background has been set.
                    WidgetActivity.getWidgetCamerasWithPreviews(
                        context,
                        cameras.mapNotNull { it.id } as ArrayList<Int>,
                        onSuccess = {
                            if (it.isNotEmpty()) {
                                setCamera(context, views, appWidgetManager, appWidgetId, it[0], isLight)
                            } else {
                                setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, true, true)
                            }
                        },
                        onFailure = { appWidgetManager.updateAppWidget(appWidgetId, views) }
                    )
                }
            } else {
                setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, true, true)
            }
        }
    }

    private fun setCamera(
        context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int, camera: WidgetCamera,
        isLight: Boolean
    ) {
        rv.setTextViewText(R.id.widgetCamera1Title, camera.name)
        setupContent(context, rv, appWidgetId, camera)
        // For example, status "partial" with user_status "active" counts as online, but status
        // "active" with user_status "blocked" does not. When offline or without a preview url, the
        // framed placeholder is shown and no image is requested.
        val isOnline = (camera.status == "active" || camera.status == "partial") && camera.user_status != "blocked"
        val hasImage = !camera.preview.isNullOrEmpty()
        if (isOnline && hasImage) {
            // The bitmap comes back asynchronously, so each callback pushes the views itself.
            WidgetActivity.getWidgetCameraPreview(
                context, camera.preview!!,
                onSuccess = {
                    rv.setImageViewBitmap(R.id.widgetCamera1Image1, it)
                    rv.setViewVisibility(R.id.widgetCamera1Image1, View.VISIBLE)
                    rv.setViewVisibility(R.id.widgetCamera1Frame, View.GONE)
                    appWidgetManager.updateAppWidget(appWidgetId, rv)
                },
                onFailure = {
                    rv.setViewVisibility(R.id.widgetCamera1Image1, View.GONE)
                    rv.setViewVisibility(R.id.widgetCamera1Frame, View.VISIBLE)
                    appWidgetManager.updateAppWidget(appWidgetId, rv)
                }
            )
        } else {
            rv.setViewVisibility(R.id.widgetCamera1Image1, View.GONE)
            rv.setViewVisibility(R.id.widgetCamera1Frame, View.VISIBLE)
            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }
    }

    /**
     * Called before any early return, so the empty screens also follow the saved theme.
     */
    private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean) {
        // Setup background
        rv.setInt(
            R.id.widgetCamera1,
            "setBackgroundResource",
            if (isLight) R.drawable.bg_widget_light else R.drawable.bg_widget_dark
        )
        val textColor = if (isLight) R.color.text_black else R.color.text_white
        rv.setTextColor(R.id.widgetCamera1Title, context.getColorCompat(textColor))
        val camera1Background = if (isLight) R.drawable.round_intercom_camera_light_12dp else
            R.drawable.round_intercom_camera_dark_12dp
        rv.setInt(R.id.widgetCamera1Frame, "setBackgroundResource", camera1Background)
    }

    private fun setupContent(context: Context, rv: RemoteViews, appWidgetId: Int, camera: WidgetCamera) {
        // Both intents are set on the same root view, and the one set later is the one a tap
        // triggers; here that is the open-camera intent.
        setupVisibility(rv, true)
        setShowCamerasListIntent(context, rv, appWidgetId)
        setOpenCameraIntent(context, rv, appWidgetId, camera)
    }

    private fun setupEmptyScreen(
        context: Context, rv: RemoteViews, appWidgetManager: AppWidgetManager, appWidgetId: Int,
        hasNetwork: Boolean, hasLogin: Boolean, isThisUser: Boolean
    ) {
        // Dart-provided translations take priority, and each missing one falls back to the app's
        // string resource. The text shown follows this order: no network, then no login, then
        // another user, then camera deleted.
        var noNetworkTranslation = getTranslation(context, "ERROR_NO_INTERNET")
        if (noNetworkTranslation == null) noNetworkTranslation = context.getString(R.string.widget_no_network)
        var noLoginTranslation = getTranslation(context, "ERROR_AUTHORIZE")
        if (noLoginTranslation == null) noLoginTranslation = context.getString(R.string.widget_no_login)
        var otherUserTranslation = getTranslation(context, "NOT_THIS_USER")
        if (otherUserTranslation == null) otherUserTranslation = context.getString(R.string.widget_not_this_user)
        var camDeletedTranslation = getTranslation(context, "CAMERAS_WAS_DELETED")
        if (camDeletedTranslation == null) camDeletedTranslation = context.getString(R.string.camera_deleted)
        // Setup text and navigation intent
        rv.setTextViewText(
            R.id.widgetCamera1EmptyText,
            if (!hasNetwork) noNetworkTranslation
            else if (!hasLogin) noLoginTranslation
            else if (!isThisUser) otherUserTranslation
            else camDeletedTranslation
        )
        // Only the network case uses the no-internet image; the login, user and deleted cases
        // share the no-camera image.
        rv.setImageViewResource(
            R.id.widgetCamera1EmptyImage,
            if (!hasNetwork) R.drawable.no_internet else R.drawable.no_camera
        )
        // The camera-list intent is set on every empty screen, so a tap opens MainActivity on the
        // list.
        setupVisibility(rv, false)
        setShowCamerasListIntent(context, rv, appWidgetId)
        appWidgetManager.updateAppWidget(appWidgetId, rv)
    }

    /**
     * The content views and the empty container exclude each other: either the content is visible
     * and the container gone, or the reverse.
     */
    private fun setupVisibility(rv: RemoteViews, showContent: Boolean) {
        // Setup visibility
        rv.setViewVisibility(R.id.widgetCamera1Frame, if (showContent) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCamera1Title, if (showContent) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCamera1Image1, if (showContent) View.VISIBLE else View.GONE)
        rv.setViewVisibility(R.id.widgetCamera1Empty, if (showContent) View.GONE else View.VISIBLE)
    }

    private fun setShowCamerasListIntent(context: Context, rv: RemoteViews, widgetId: Int) {
        // Intent to show camera list
        val cameraList = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(WIDGET_EXTRA_SHOW_CAMERAS_LIST, true)
        }
        // Request code widgetId * 13 gives each widget its own PendingIntent; for example, widget
        // 5 uses 65, and FLAG_UPDATE_CURRENT refreshes that intent's extras on each redraw. From
        // Android 12 a mutability flag is required, hence the version split.
        val cameraListPendingIntent: PendingIntent = PendingIntent.getActivity(
            context, widgetId * 13, cameraList,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        rv.setOnClickPendingIntent(
            R.id.widgetCamera1, cameraListPendingIntent
        )
    }

    private fun setOpenCameraIntent(context: Context, rv: RemoteViews, widgetId: Int, camera: WidgetCamera) {
        // Intent to open camera
        val openCamera = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A null id is sent as "-1", as the other camera widgets send it.
            putExtra(WIDGET_EXTRA_CAMERA_ID, "${camera.id ?: -1}")
        }
        // Request code differs from the camera list one so both pending intents stay distinct
        val openCameraPendingIntent: PendingIntent = PendingIntent.getActivity(
            context, widgetId * 13 + 1, openCamera,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // For widget 5 this intent uses request code 66, against 65 for the list intent; because
        // setupContent sets it last on the root view, a tap on a shown camera opens that camera.
        rv.setOnClickPendingIntent(R.id.widgetCamera1, openCameraPendingIntent)
    }
}
