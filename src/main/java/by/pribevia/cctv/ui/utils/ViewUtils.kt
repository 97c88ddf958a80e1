/*
 * Shared view helpers. One builds a rounded background whose shadow depends on gravity, and others
 * read window pixel sizes. The rest ask home-screen widgets to redraw by sending
 * ACTION_APPWIDGET_UPDATE broadcasts with widget id arrays. These cover camera widgets, single
 * intercom widgets and plural intercom widgets. The "chosen" variants first load each widget's
 * saved camera or intercom data and keep only the widgets tied to the changed ids.
 */
package by.pribevia.cctv.ui.utils

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.DisplayMetrics
import android.view.Display
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import by.pribevia.cctv.ui.widgets.camera.CameraWidget
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.plural.IntercomWidgetPlural
import by.pribevia.cctv.ui.widgets.intercom.single.IntercomWidgetSingle

object ViewUtils {
    /**
     * Generates background with shadow.
     *
     * @param view            View instance on which background will be set.
     * @param backgroundColor The background color which must be Color.
     * @param cornerRadius    The corner radius which must be dimension.
     * @param shadowColor     The shadow color which must be Color.
     * @param elevation       The elevation which must be dimension.
     * @param shadowGravity   The shadow gravity which must be Gravity.
     * @return Drawable instance which can be directly set on view at [View.setBackground]
     */
    @JvmStatic
    fun generateBackgroundWithShadow(
        view: View,
        backgroundColor: Int,
        cornerRadius: Int,
        shadowColor: Int,
        elevation: Int,
        shadowGravity: Int
    ): Drawable {
        // The color, radius and elevation arguments are resource ids, resolved here through the
        // view's resources.
        val cornerDimension =
            view.context.resources.getDimension(cornerRadius)
        val elevationDimension =
            view.context.resources.getDimension(elevation).toInt()
        val shadowContainerColor =
            ContextCompat.getColor(view.context, shadowColor)
        val backgroundContainerColor =
            ContextCompat.getColor(view.context, backgroundColor)
        val outerRadius = floatArrayOf(
            cornerDimension, cornerDimension,
            cornerDimension, cornerDimension,
            cornerDimension, cornerDimension,
            cornerDimension, cornerDimension
        )
        val shapePaint = Paint()
        shapePaint.style = Paint.Style.FILL
        shapePaint.setShadowLayer(cornerDimension, 0f, 0f, 0)
        // Left and right padding always equal the elevation, and top and bottom follow gravity.
        // With an elevation of 9 px, TOP pads 18 on top and 9 below and shifts the shadow up 3.
        // BOTTOM and any other gravity pad 18 below, leave the top at 0 and shift down 3. CENTER
        // pads 9 on all sides with no shift.
        val shapeDrawablePadding = Rect()
        shapeDrawablePadding.left = elevationDimension
        shapeDrawablePadding.right = elevationDimension
        var shadowOffset: Int
        when (shadowGravity) {
            Gravity.CENTER -> {
                shapeDrawablePadding.top = elevationDimension
                shapeDrawablePadding.bottom = elevationDimension
                shadowOffset = 0
            }
            Gravity.TOP -> {
                shapeDrawablePadding.top = elevationDimension * 2
                shapeDrawablePadding.bottom = elevationDimension
                shadowOffset = -1 * elevationDimension / 3 // shift the shadow up a little bit.
            }
            Gravity.BOTTOM -> {
                shapeDrawablePadding.bottom = elevationDimension * 2
                shadowOffset = elevationDimension / 3 // shift the shadow down a little bit.
            }
            else -> {
                shapeDrawablePadding.bottom = elevationDimension * 2
                shadowOffset = elevationDimension / 3
            }
        }
        val shapeDrawable = ShapeDrawable()
        shapeDrawable.setPadding(shapeDrawablePadding)
        shapeDrawable.paint.color = backgroundContainerColor
        // The shadow blur is a third of the corner radius, and its vertical offset comes from the
        // gravity branch above.
        shapeDrawable.paint.setShadowLayer(
            cornerDimension / 3,
            0f,
            shadowOffset.toFloat(),
            shadowContainerColor
        )
        // Switches the passed view to a software layer so the paint's shadow layer is drawn. This
        // changes the view's own rendering, not only this drawable.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, shapeDrawable.paint)
        shapeDrawable.shape = RoundRectShape(outerRadius, null, null)
        // The inset of one elevation on the sides and two elevations top and bottom leaves room
        // for the shadow around the rounded rectangle, whatever the gravity.
        val backgroundDr: Drawable = LayerDrawable(arrayOf(shapeDrawable))
        (backgroundDr as LayerDrawable).setLayerInset(
            0,
            elevationDimension,
            elevationDimension * 2,
            elevationDimension,
            elevationDimension * 2
        )
        return backgroundDr
    }

    /**
     * Returns two thirds of the screen width, dividing before multiplying: 1080 gives 720.0 and
     * 1000 gives 666.0. It only computes the value and resizes nothing.
     */
    fun setViewHeightByWith(activity: Activity): Double {
        val display: Display = activity.windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)

        return ((displayMetrics.widthPixels / 3) * 2).toDouble()
    }

    @JvmStatic
    fun getWindowWidth(activity: Activity): Int {
        // Pixel width from the default display's metrics, reached through the activity's window
        // manager.
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    @JvmStatic
    fun getWindowHeight(activity: Activity): Int {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    @JvmStatic
    fun updateWidgets(context: Context) {
        // Sends three broadcasts, each carrying every placed id of that widget kind; a kind with
        // none placed gets an empty array.
        updateCameraWidget(context)
        updateIntercomSingleWidget(context)
        updateIntercomPluralWidget(context)
    }

    /***
     * Camera Widget methods
     */

    @JvmStatic
    private fun getCameraWidgetsIds(context: Context): IntArray {
        // Ids of the placed instances of this provider, or an empty array when none are placed.
        val componentName = ComponentName(context, CameraWidget::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        return appWidgetManager.getAppWidgetIds(componentName)
    }

    @JvmStatic
    fun widgetsCameraInstalled(context: Context): Int {
        val idArray = getCameraWidgetsIds(context)
        return idArray.size
    }

    @JvmStatic
    fun updateCameraWidget(context: Context) {
        // The explicit CameraWidget class makes only that provider receive the update.
        val intent = Intent(context, CameraWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getCameraWidgetsIds(context))
        context.sendBroadcast(intent)
    }

    @JvmStatic
    fun updateChosenCameraWidgets(
        context: Context,
        updatedCameraId: Int
    ) {
        // Widgets without saved camera data return null and are skipped. Inside run, id is the
        // saved camera's id while it is still the widget id. The broadcast is sent even when no
        // widget matched.
        val widgetIds = getCameraWidgetsIds(context)
        val list = ArrayList<Int>()
        widgetIds.forEach {
            val camera = CameraWidgetActivity.loadWidgetCameraData(context, it)
            camera?.run {
                if (updatedCameraId == id) {
                    list.add(it)
                }
            }
        }

        val intent = Intent(context, CameraWidget::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, list.toIntArray())
        context.sendBroadcast(intent)
    }

    /***
     * Intercom Widgets methods
     */
    @JvmStatic
    fun updateChosenIntercomsWidgets(
        context: Context,
        listUpdatedIntercomIds: ArrayList<Int?>
    ) {
        // The same changed ids are checked against both intercom widget kinds, and each kind sends
        // its own broadcast.
        updateChosenIntercomSingleWidgets(context, listUpdatedIntercomIds)
        updateChosenIntercomPluralWidgets(context, listUpdatedIntercomIds)
    }
    /***
     * Intercom Single Widget methods
     */
    @JvmStatic
    private fun getIntercomSingleWidgetsIds(context: Context): IntArray {
        val componentName = ComponentName(context, IntercomWidgetSingle::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        return appWidgetManager.getAppWidgetIds(componentName)
    }

    @JvmStatic
    fun widgetsIntercomSingleInstalled(context: Context): Int {
        val idArray = getIntercomSingleWidgetsIds(context)
        return idArray.size
    }

    @JvmStatic
    fun updateIntercomSingleWidget(context: Context) {
        val intent = Intent(context, IntercomWidgetSingle::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getIntercomSingleWidgetsIds(context))
        context.sendBroadcast(intent)
    }

    @JvmStatic
    private fun updateChosenIntercomSingleWidgets(
        context: Context,
        listUpdatedIntercomIds: ArrayList<Int?>
    ) {
        // Only the first intercom saved for a single widget is compared. For a saved id 5 and
        // changed ids [3, 5], the widget is added, and break stops further checks so it is added
        // once.
        val widgetIds = getIntercomSingleWidgetsIds(context)
        val list = ArrayList<Int>()

        widgetIds.forEach { widgetId ->
            val intercomList = IntercomWidgetActivity.loadWidgetIntercomData(context, widgetId)
            intercomList?.run {
                if (intercomList.isNotEmpty()) {
                    val intercom = intercomList[0]
                    for (updatedIntercomId in listUpdatedIntercomIds) {
                        if (updatedIntercomId == intercom.id) {
                            list.add(widgetId)
                            break
                        }
                    }
                }
            }
        }

        val intent = Intent(context, IntercomWidgetSingle::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, list.toIntArray())
        context.sendBroadcast(intent)
    }

    /***
     * Intercom Plural Widget methods
     */
    @JvmStatic
    private fun getIntercomPluralWidgetsIds(context: Context): IntArray {
        val componentName = ComponentName(context, IntercomWidgetPlural::class.java)
        val appWidgetManager = AppWidgetManager.getInstance(context)
        return appWidgetManager.getAppWidgetIds(componentName)
    }

    @JvmStatic
    fun widgetsIntercomPluralInstalled(context: Context): Int {
        val idArray = getIntercomPluralWidgetsIds(context)
        return idArray.size
    }

    @JvmStatic
    fun updateIntercomPluralWidget(context: Context) {
        val intent = Intent(context, IntercomWidgetPlural::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, getIntercomPluralWidgetsIds(context))
        context.sendBroadcast(intent)
    }

    @JvmStatic
    private fun updateChosenIntercomPluralWidgets(
        context: Context,
        listUpdatedIntercomIds: ArrayList<Int?>
    ) {
        // A plural widget matches when any of its saved intercoms has any changed id. For saved
        // ids 2 and 7 and changed ids [7, 2], the labelled break leaves both loops after 7, so the
        // widget is added once.
        val widgetIds = getIntercomPluralWidgetsIds(context)
        val list = ArrayList<Int>()

        widgetIds.forEach { widgetId ->
            val intercomList = IntercomWidgetActivity.loadWidgetIntercomData(context, widgetId)
            intercomList?.run {
                intercoms@ for (intercom in intercomList) {
                    for (updatedIntercomId in listUpdatedIntercomIds) {
                        if (updatedIntercomId == intercom.id) {
                            list.add(widgetId)
                            break@intercoms
                        }
                    }
                }
            }
        }

        // As with the other chosen updates, an empty id array is still broadcast.
        val intent = Intent(context, IntercomWidgetPlural::class.java)
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, list.toIntArray())
        context.sendBroadcast(intent)
    }
}
