package by.pribevia.cctv.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.RemoteViews
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_ACTION_INTERCOM_CLICK
import by.pribevia.cctv.ui.widgets.intercom.WIDGET_EXTRA_INTERCOM_UNLOCK
import by.pribevia.cctv.ui.widgets.intercom.plural.IntercomWidgetPlural
import by.pribevia.cctv.ui.widgets.intercom.plural.IntercomWidgetPluralViewsService
import by.pribevia.cctv.ui.widgets.intercom.single.IntercomWidgetSingle
import by.pribevia.cctv.vms.widgets.WIDGET_EXTRA_SENDER_TOKEN
import by.pribevia.cctv.vms.widgets.widgetSenderToken
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The intercom widgets: configured on the widget settings screen, drawn from the server's data, doors opened from them. */
class IntercomWidgetsTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    /** Places a widget (the host sends its first update, then opens the configure activity) and picks intercom rows. */
    private fun place(provider: Class<out AppWidgetProvider>, layout: Int, rows: List<Int>): Int {
        signIn()
        val id = widgets.createWidget(provider, layout)
        widgets.update(id)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val next = waitFor { shadowOf(splash).nextStartedActivityForResult }
        val screen = Robolectric.buildActivity(IntercomWidgetActivity::class.java, next.intent).setup().get()
        val picker = waitFor { screen.findViewById<RecyclerView>(R.id.rvBottomList)?.takeIf { it.findViewHolderForAdapterPosition(rows.last()) != null } }
        idle()
        screen.findViewById<View>(R.id.widgetSettingsAddIntercom).performClick()
        for (row in rows) picker.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        screen.findViewById<View>(R.id.widgetSettingsSaveButton).performClick()
        waitFor { screen.isFinishing }
        return id
    }

    @Test
    fun singleWidgetShowsItsIntercomAndOpensTheDoor() {
        val id = place(IntercomWidgetSingle::class.java, R.layout.widget_app_single_intercom, listOf(1))
        waitFor { widgets.shown(id, R.id.widgetSingleIntercomName) == "Подъезд 1" }
        widgets.getViewFor(id).findViewById<View>(R.id.widgetSingleIntercomUnlock).performClick()
        waitFor { server.openedDoors() == listOf(1) }
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.door_opened) }
    }

    @Test
    fun listWidgetShowsItsIntercomsAndOpensTheDoorOfARow() {
        val id = place(IntercomWidgetPlural::class.java, R.layout.widget_app_plural_intercom, listOf(1, 2))
        // The rows as a launcher gets them from the views service the widget names (Robolectric binds no list adapter
        // outside a host view, and its adapter skips onDataSetChanged).
        val intent = waitFor {
            val views = ReflectionHelpers.getField<RemoteViews>(ReflectionHelpers.getField<Map<Int, Any>>(widgets, "widgetInfos")[id], "lastRemoteViews")
            ReflectionHelpers.getField<List<Any>>(views, "mActions").firstOrNull { it.javaClass.simpleName == "SetRemoteViewsAdapterIntent" }
                ?.let { ReflectionHelpers.getField<Intent>(it, "mIntent") }
        }
        val rows = Robolectric.buildService(IntercomWidgetPluralViewsService::class.java, intent).create().get()
            .onGetViewFactory(intent).apply { onCreate(); onDataSetChanged() }
        assertEquals(listOf("Подъезд 1", "Калитка"), (0 until rows.count).map {
            rows.getViewAt(it).apply(app, null).findViewById<TextView>(R.id.widgetItemIntercomName).text.toString() })
        // The launcher sends the list's click, whose template carries the widgets' sender token, with the first row's
        // unlock extra (Robolectric's rows take no fill-in clicks); the gate's intercom is offline.
        widgets.getAppWidgetProviderFor(id).onReceive(app, Intent(WIDGET_ACTION_INTERCOM_CLICK)
            .putExtra(WIDGET_EXTRA_SENDER_TOKEN, widgetSenderToken(app))
            .putExtra(WIDGET_EXTRA_INTERCOM_UNLOCK, IntercomWidgetActivity.loadWidgetIntercomData(app, id)!![0] as Parcelable))
        waitFor { server.openedDoors() == listOf(1) }
    }
}
