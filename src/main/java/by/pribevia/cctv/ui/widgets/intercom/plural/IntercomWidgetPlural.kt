/*
 * Drives a home-screen widget that lists several intercoms with camera previews and turns taps
 * into app launches or unlocks. updateAppWidget checks network and login, loads the intercom ids
 * saved for the widget, fetches them in chunks of at most 25 through getData, then fetches a
 * preview for each one. Once every chunk and preview has arrived, it hands the ordered list as
 * JSON to IntercomWidgetPluralViewsService through setList. If any check fails, setupEmptyScreen
 * shows a message whose tap action depends on the reason. onReceive handles those tap broadcasts
 * and a refresh on device unlock, and passes all other broadcasts to the base provider.
 */
package by.pribevia.cctv.ui.widgets.intercom.plural

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.isNetworkAvailable
import by.pribevia.cctv.ui.widgets.camera.CameraWidgetActivity
import by.pribevia.cctv.ui.widgets.clearWidgetData
import by.pribevia.cctv.ui.widgets.intercom.IntercomWidgetActivity
import by.pribevia.cctv.ui.widgets.saveCreatingWidgetType
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.vms.widgets.WIDGET_EXTRA_SENDER_TOKEN
import by.pribevia.cctv.vms.widgets.isFromOwnWidget
import by.pribevia.cctv.vms.widgets.widgetSenderToken
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom

/**
 * Widget provider whose companion holds all the rendering steps, so they can run for one widget id
 * without an instance.
 */
class IntercomWidgetPlural : AppWidgetProvider() {

    companion object {
        /**
         * Upper bound on ids per getWidgetExistedIntercoms request; getData splits longer lists
         * into chunks of this size, and updateAppWidget uses it to count those chunks.
         */
        private const val idsPerRequest: Int = 25

        fun updateAppWidget(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int
        ) {
            // These three locals are captured and changed by the callbacks below, so they belong
            // to one refresh of one widget; a new refresh starts from zero.
            var intercomsInWidgetCount = 0
            val resultListWithUrls = arrayListOf<Pair<VideocontrolIntercom, String>>() //intercom + url
            // Set by getData: false while more chunks follow, true once the last chunk's request
            // is issued. It is one of the three conditions for rendering.
            var canSetData = false
            val views =
                RemoteViews(context.packageName, R.layout.widget_app_plural_intercom)

            // The theme is applied before any early return, so the empty screens also get the
            // themed background and title color.
            val isLight = CameraWidgetActivity.loadWidgetTheme(context, appWidgetId)
            setBackground(context, views, isLight)


            // The order of the checks picks the message: network first, then the stored login
            // token, then the saved intercom list.
            if (!isNetworkAvailable(context)) {
                setupEmptyScreen(context, views, appWidgetManager, appWidgetId, false, false)
                return
            }
            if (userStorage.token.isEmpty()) {
                setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, false)
                return
            }

            val intercomsInWidget = IntercomWidgetActivity.loadWidgetIntercomData(context, appWidgetId)
            // A null saved list takes neither branch, so only the themed views pushed at the end
            // are shown.
            if (intercomsInWidget != null) {
                if (intercomsInWidget.isEmpty()) {
                    setupEmptyScreen(context, views, appWidgetManager, appWidgetId, true, true)
                } else {
                    val listIds =
                        ArrayList(intercomsInWidget.map { it.id })
                    // Ceiling division gives the number of chunks. For example, 60 ids give
                    // (60+24)/25 = 3 chunks of 25, 25 and 10, and exactly 25 ids give 1.
                    var chunksLeft = (listIds.size + idsPerRequest - 1) / idsPerRequest
                    getData(
                        context,
                        views,
                        appWidgetManager,
                        appWidgetId,
                        listIds,
                        { res: Boolean -> canSetData = res },
                        { list: ArrayList<VideocontrolIntercom> ->
                            intercomsInWidgetCount += list.size
                            // Counts chunk responses that have arrived; rendering waits until this
                            // reaches zero.
                            chunksLeft--
                            list.forEach { intercom ->
                                CameraWidgetActivity.getPreview(intercom.camera) { res: String? ->
                                    resultListWithUrls.add(Pair(intercom, res ?: ""))
                                    // Render only once every intercom returned so far has a
                                    // preview and every chunk's list has arrived;
                                    // intercomsInWidgetCount grows as each chunk's list arrives,
                                    // so an early match with chunks still pending is skipped.
                                    if (resultListWithUrls.size == intercomsInWidgetCount && canSetData && chunksLeft == 0) {
                                        // Rebuilds the list in the saved id order, because
                                        // completion order can differ. Ids the server did not
                                        // return have no pair and are left out.
                                        val listSorted =
                                            arrayListOf<Pair<VideocontrolIntercom, String>>()
                                        listIds.forEach { id ->
                                            resultListWithUrls.find { pair -> pair.first.id == id }?.let { pair->
                                                listSorted.add(pair)
                                            }
                                        }
                                        // The adapter and click template are set on the views
                                        // first; setupContent then shows the list and pushes the
                                        // finished views.
                                        setList(context, views, appWidgetId, listSorted, isLight)
                                        setListClick(context, views, appWidgetId)
                                        setupContent(views, appWidgetManager, appWidgetId)
                                    }
                                }
                            }
                        })
                }
            }
            // Pushes the views as they stand after the checks. When data is requested, the list is
            // drawn later by the callbacks through setupContent, or replaced through
            // setupEmptyScreen.
            appWidgetManager.updateAppWidget(appWidgetId, views)

        }

        /**
         * Handles the ids recursively: it requests the first 25, then calls itself on the rest.
         * Every call shares the same actionSetList, so the caller's counters add up results across
         * chunks. With 60 ids the calls are 25 with false, 25 with false, then 10 with true.
         */
        private fun getData(
            context: Context,
            rv: RemoteViews,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            listIds: ArrayList<Int>,
            actionCanSet: (Boolean) -> Unit,
            actionSetList: (ArrayList<VideocontrolIntercom>) -> Unit,
        ) {
            if (listIds.size > idsPerRequest) {
                actionCanSet(false)
                // Both halves are copied into new lists because subList only returns a view backed
                // by listIds.
                val newListIds = ArrayList(listIds.subList(0, idsPerRequest))
                val newListIdsSublist = ArrayList(listIds.subList(idsPerRequest, listIds.size))
                checkExistedIntercomsAndSetData(
                    context,
                    rv,
                    appWidgetManager,
                    appWidgetId,
                    newListIds,
                    actionSetList
                )
                getData(
                    context,
                    rv,
                    appWidgetManager,
                    appWidgetId,
                    newListIdsSublist,
                    actionCanSet,
                    actionSetList
                )
            }
            else {
                actionCanSet(true)
                checkExistedIntercomsAndSetData(
                    context,
                    rv,
                    appWidgetManager,
                    appWidgetId,
                    listIds,
                    actionSetList
                )
            }
        }

        /**
         * Requests the intercoms for one chunk. A non-empty result goes to actionSetList, while an
         * empty one replaces the widget with the intercom-deleted screen, whose tap opens the
         * chooser.
         */
        private fun checkExistedIntercomsAndSetData(
            context: Context,
            rv: RemoteViews,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            listIds: ArrayList<Int>,
            actionSetList: (ArrayList<VideocontrolIntercom>) -> Unit,
        ) {
            IntercomWidgetActivity.getWidgetExistedIntercoms(
                listIds,
                { list: ArrayList<VideocontrolIntercom> ->
                    if (list.isNotEmpty()) {
                        actionSetList(list)
                    } else {
                        setupEmptyScreen(
                            context,
                            rv,
                            appWidgetManager,
                            appWidgetId,
                            true,
                            true
                        )
                    }
                }, {
                    // The second callback pushes rv as it currently stands, without changing it.
                    appWidgetManager.updateAppWidget(appWidgetId, rv)
                })
        }

        /**
         * Picks the light or dark background drawable and a matching app-name text color for the
         * widget frame.
         */
        private fun setBackground(context: Context, rv: RemoteViews, isLight: Boolean) {
            rv.setInt(
                R.id.widgetPluralIntercom,
                "setBackgroundResource",
                if (isLight) R.drawable.bg_widget_light_not_selected else R.drawable.bg_widget_dark_not_selected
            )
            rv.setTextColor(
                R.id.widgetIntercomAppName,
                ContextCompat.getColor(
                    context,
                    if (isLight) R.color.black_40 else R.color.white
                )
            )
        }

        /**
         * Shows the list, hides the empty panel and pushes the views; setList and setListClick
         * must already have run on rv.
         */
        internal fun setupContent(
            rv: RemoteViews,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
        ) {
            setupVisibility(rv, true)
            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }

        /**
         * hasLogin is read only when hasNetwork is true. No network gives the no-network text and
         * tap action, no login gives the no-login pair, and both true give the intercom-deleted
         * text with the CHOOSE action.
         */
        internal fun setupEmptyScreen(
            context: Context,
            rv: RemoteViews,
            appWidgetManager: AppWidgetManager,
            appWidgetId: Int,
            hasNetwork: Boolean,
            hasLogin: Boolean,
        ) {
            var actionOnClick = ""
            val textId =
                if (!hasNetwork) {
                    actionOnClick = "WIDGET_ACTION_INTERCOM_NO_NETWORK"
                    R.string.widget_no_network
                } else {
                    if (!hasLogin) {
                        actionOnClick = "WIDGET_ACTION_INTERCOM_NO_LOGIN"
                        R.string.widget_no_login
                    } else {
                        actionOnClick = "WIDGET_ACTION_INTERCOM_CHOOSE"
                        R.string.intercom_deleted
                    }
                }
            rv.setTextViewText(R.id.widgetIntercomPluralEmptyText, context.getString(textId))

            setupVisibility(rv, false)
            setEmptyClicks(context, rv, appWidgetId, actionOnClick)
            appWidgetManager.updateAppWidget(appWidgetId, rv)
        }

        /**
         * The list and the empty panel always get opposite visibility, so exactly one of them is
         * shown.
         */
        private fun setupVisibility(rv: RemoteViews, isContent: Boolean) {
            rv.setViewVisibility(R.id.widgetRecycler, if (isContent) View.VISIBLE else View.GONE)
            rv.setViewVisibility(
                R.id.widgetIntercomPluralEmpty,
                if (isContent) View.GONE else View.VISIBLE
            )
        }

        internal fun setList(
            context: Context,
            rv: RemoteViews,
            appWidgetId: Int,
            list: ArrayList<Pair<VideocontrolIntercom, String>>,
            isLight: Boolean,
        ) {
            // The list, the widget id and the theme travel to the list service as intent extras.
            val intentService =
                Intent(context, IntercomWidgetPluralViewsService::class.java)
            intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            intentService.putExtra("WIDGET_EXTRA_INTERCOMS_LIST_WITH_URLS", Gson().toJson(list))
            intentService.putExtra("WIDGET_EXTRA_INTERCOMS_THEME", isLight)
            // Intent equality ignores extras, so copying the whole intent, extras included, into
            // its data URI gives a different intent for each widget and list. This keeps the
            // framework from reusing an adapter built from older extras.
            intentService.data = Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME))
            rv.setRemoteAdapter(R.id.widgetRecycler, intentService)
        }

        /**
         * Sets the broadcast template that each list row's fill-in intent completes. The sender
         * token is checked in onReceive before an unlock is allowed.
         */
        internal fun setListClick(context: Context, rv: RemoteViews, widgetId: Int) {
            val intent = Intent(context, IntercomWidgetPlural::class.java)
            intent.action = "WIDGET_ACTION_INTERCOM_CLICK"
            intent.putExtra(WIDGET_EXTRA_SENDER_TOKEN, widgetSenderToken(context))
            // From Android 12 the template must be mutable so that row fill-ins can merge their
            // extras into it. Using the widget id as request code, with FLAG_UPDATE_CURRENT, keeps
            // one refreshed pending intent per widget.
            val flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT
            rv.setPendingIntentTemplate(
                R.id.widgetRecycler, PendingIntent.getBroadcast(
                    context,
                    widgetId,
                    intent,
                    flags
                )
            )
        }

        private fun setEmptyClicks(
            context: Context,
            rv: RemoteViews,
            widgetId: Int,
            actionOnClick: String,
        ) {
            val intent = Intent(context, IntercomWidgetPlural::class.java)
            intent.action = actionOnClick
            // Only CHOOSE needs the widget id, which onReceive reads back; the other actions just
            // open the splash screen.
            if (actionOnClick == "WIDGET_ACTION_INTERCOM_CHOOSE")
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
            val flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

            // This uses the same request code as the list template, but its different action keeps
            // the two pending intents separate.
            rv.setOnClickPendingIntent(
                R.id.widgetIntercomPluralEmpty,
                PendingIntent.getBroadcast(context, widgetId, intent, flags)
            )
        }
    }

    /**
     * Rebuilds every widget id in the update batch.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        appWidgetIds.forEach { appWidgetId ->
            updateAppWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {

        // A non-zero count means at least one plural intercom widget is placed. After the unlock
        // refresh the method returns, so none of the tap handling below runs.
        val isWidgetsInstalled = ViewUtils.widgetsIntercomPluralInstalled(context)
        if (isWidgetsInstalled!=0 &&  intent.action != null && intent.action == Intent.ACTION_USER_PRESENT) {
            // Обновляем виджеты, если установлен хоть 1 инстанс.
            ViewUtils.updateIntercomPluralWidget(context)
            super.onReceive(context, intent)
            return
        }

        // Any broadcast that carries widget ids with a non-zero first id saves the plural intercom
        // type as the widget being created; this includes normal update broadcasts.
        intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)?.let {
            if (it.isNotEmpty() && it[0] != 0) {
                saveCreatingWidgetType(context, "WIDGET_TYPE_INTERCOM_PLURAL")
            }
        }
        // Action checks ignore case, and a null action matches none of them, so it falls through
        // to super.onReceive.
        if (intent.action.equals("WIDGET_ACTION_INTERCOM_CLICK", true)) {
            val intercomOrigin = intent.getParcelableExtra<VideocontrolIntercom>(
                "WIDGET_EXTRA_INTERCOM_CLICKED"
            )
            val intercomToUnlock = intent.getParcelableExtra<VideocontrolIntercom>(
                "WIDGET_EXTRA_INTERCOM_UNLOCK"
            )
            // The two extras are handled independently, so one broadcast could both open the app
            // on that intercom and unlock it.
            intercomOrigin?.let {
                val spIntent = Intent(context, SplashScreenActivity::class.java)
                // These flags start the splash screen in a fresh task from this non-activity
                // context, clearing any existing one.
                spIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                spIntent.putExtra("WIDGET_EXTRA_INTERCOM", it as Parcelable)
                context.startActivity(spIntent)
            }
            // The unlock runs only when isFromOwnWidget accepts the intent, which uses the sender
            // token that setListClick put in.
            intercomToUnlock?.takeIf { intent.isFromOwnWidget(context) }?.let {
                IntercomWidgetActivity.unlockWidgetIntercom(context, it.id.toString())
            }
        } else
            if (intent.action.equals("WIDGET_ACTION_INTERCOM_CHOOSE", true)) {
                val appWidgetId = intent.getIntExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
                )
                // A CHOOSE broadcast without a valid widget id does nothing.
                if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    saveCreatingWidgetType(context, "WIDGET_TYPE_INTERCOM_PLURAL")
                    val spIntent = Intent(context, SplashScreenActivity::class.java)
                    spIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    spIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    context.startActivity(spIntent)
                }
            } else
                if (intent.action.equals("WIDGET_ACTION_INTERCOM_NO_NETWORK", true) ||
                    intent.action.equals("WIDGET_ACTION_INTERCOM_NO_LOGIN", true)
                ) {
                    // No-network and no-login taps just open the app with no extras.
                    val spIntent = Intent(context, SplashScreenActivity::class.java)
                    spIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    context.startActivity(spIntent)
                } else
                    super.onReceive(context, intent)

    }

    /**
     * Clears the stored data of each removed widget, including the intercom ids and theme that
     * updateAppWidget loads.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            clearWidgetData(context, it)
        }
    }
}
