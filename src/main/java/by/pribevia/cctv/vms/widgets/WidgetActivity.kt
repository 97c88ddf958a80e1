/*
 * Bridges the Flutter side of the app and the home-screen widgets. WidgetActivity opens as a
 * widget's configuration screen, sends open_widget_settings to Dart and waits for one of the
 * create_widget_* calls carrying the chosen ids. It then loads the matching intercoms, cameras or
 * BLE keys, saves them for the widget id, adds the id to that kind's list, redraws that kind and
 * confirms the placement. The companion object holds the network, image, storage and redraw
 * helpers that the widget providers also call when they draw or react to a tap.
 */
package by.pribevia.cctv.vms.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import by.pribevia.cctv.vms.R
import by.pribevia.cctv.vms.api.ClientCoroutines
import by.pribevia.cctv.vms.models.WidgetCamera
import by.pribevia.cctv.vms.models.WidgetIntercom
import by.pribevia.cctv.vms.models.WidgetKey

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.sysanex.flutter_ble_nfc.BleLockReceiver
import com.sysanex.flutter_ble_nfc.BlePrefs

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Method names must match the Dart side exactly: open_widget_settings goes from here to Dart, and
 * the three create_widget_* calls come from Dart.
 */
const val CHANNEL = "android_native_widget_channel"
const val CREATE_WIDGET_KEY_METHOD = "create_widget_key"
const val CREATE_WIDGET_INTERCOM_METHOD = "create_widget_intercom"
const val CREATE_WIDGET_CAMERA_METHOD = "create_widget_camera"
const val OPEN_WIDGET_SETTINGS_METHOD = "open_widget_settings"

/**
 * Argument keys of the create_widget_* calls; each list holds numeric ids, and widget_saved_type
 * names the widget kind to save.
 */
const val KEYS_LIST_IDS = "keys_list_ids"
const val CAMERAS_LIST_IDS = "cameras_list_ids"
const val INTERCOMS_LIST_IDS = "intercoms_list_ids"
const val WIDGET_SAVED_TYPE = "widget_saved_type"

const val WIDGET_ACTION_KEY_OPEN = "WIDGET_ACTION_KEY_OPEN"
const val WIDGET_ACTION_INTERCOM_UNLOCK = "WIDGET_ACTION_INTERCOM_UNLOCK"

/**
 * Extra keys shared by the widgets' intents and the screens they open; WIDGET_EXTRA_CAMERA_ID
 * carries the id as a string.
 */
const val WIDGET_EXTRA_KEY_ID = "WIDGET_EXTRA_KEY_ID"
const val WIDGET_EXTRA_SENDER_TOKEN = "WIDGET_EXTRA_SENDER_TOKEN"
const val WIDGET_EXTRA_CAMERA_ID = "WIDGET_EXTRA_CAMERA_ID"
const val WIDGET_EXTRA_INTERCOM_ID = "WIDGET_EXTRA_INTERCOM_ID"
const val WIDGET_EXTRA_INTERCOM_KEY_ID = "WIDGET_EXTRA_INTERCOM_KEY_ID"
const val WIDGET_EXTRA_SHOW_CAMERAS_LIST = "WIDGET_EXTRA_SHOW_CAMERAS_LIST"
const val WIDGET_EXTRA_SHOW_INTERCOMS_LIST = "WIDGET_EXTRA_SHOW_INTERCOMS_LIST"

/**
 * Only this app can make this PendingIntent. The widgets put it on their unlock intents, so a receiver tells its own
 * widget's tap from another app's broadcast. Request code -1 is used by no other widget intent.
 */
fun widgetSenderToken(context: Context): PendingIntent =
    PendingIntent.getBroadcast(context, -1, Intent(context, WidgetIntercom0::class.java).setAction(WIDGET_ACTION_INTERCOM_UNLOCK), PendingIntent.FLAG_IMMUTABLE)

/**
 * PendingIntent equality compares the operation held by the system, so an extra equals a freshly
 * built token only when it was made by this package with the same intent and request code; a
 * missing extra reads as null and gives false.
 */
fun Intent.isFromOwnWidget(context: Context) = getParcelableExtra<PendingIntent>(WIDGET_EXTRA_SENDER_TOKEN) == widgetSenderToken(context)

/**
 * Used in both directions: Dart sends the chosen theme with create_widget_*, and the saved theme
 * is sent to Dart with open_widget_settings.
 */
const val IS_LIGHT_THEME = "is_light_theme"

/**
 * The widgets' configuration screen, opened by Android when a vms widget is placed. Its Dart screen
 * is told the kind being created (open_widget_settings) and answers with the chosen ids
 * (create_widget_*); the widget is then saved, drawn and its placement confirmed.
 */
class WidgetActivity : FlutterActivity() {

    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent has no id, and every save and the
     * RESULT_OK extra then use that value as is.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate because FlutterActivity sets up its engine inside onCreate,
        // and configureFlutterEngine already sends this id's theme to Dart.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // Leaving without a choice cancels the placement.
        setResult(RESULT_CANCELED)
        super.onCreate(savedInstanceState)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val channel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler { call, result ->
            val args = call.arguments as? Map<*, *> ?: emptyMap<Any, Any>()
            val isLight = args[IS_LIGHT_THEME] as? Boolean ?: true
            val type = args[WIDGET_SAVED_TYPE] as? String ?: getCreatingWidgetType() ?: WIDGET_TYPE_CAMERA_4
            // Dart integers can arrive as Integer or Long, so each element is read as a Number and
            // anything else is dropped; for example, [5, 7L, "x", null] gives [5, 7].
            val ids = { key: String -> ArrayList((args[key] as? List<*>).orEmpty().mapNotNull { (it as? Number)?.toInt() }) }
            // Takes Any so the same lambda fits the Boolean error callbacks of intercoms and keys,
            // while the camera callback takes no argument and is wrapped below; every failure
            // gives Dart the same error code.
            val onError = { _: Any -> result.error("WIDGET_DATA_ERROR", "Widget data could not be loaded", null) }
            when (call.method) {
                // Data is saved before createWidget because the provider's redraw reads the saved
                // data for this id.
                CREATE_WIDGET_INTERCOM_METHOD -> getWidgetIntercoms(this, ArrayList<Int?>(ids(INTERCOMS_LIST_IDS)), {
                    saveIntercomWidgetToPrefs(appWidgetId, it, isLight, type)
                    createWidget(type, result)
                }, onError)
                CREATE_WIDGET_CAMERA_METHOD -> getWidgetCamerasWithPreviews(this, ids(CAMERAS_LIST_IDS), {
                    saveCameraWidgetToPrefs(appWidgetId, it, isLight, type)
                    createWidget(type, result)
                }, { onError(Unit) })
                // Key ids arrive as numbers and are turned into strings, because getWidgetKeys
                // compares them as strings.
                CREATE_WIDGET_KEY_METHOD -> getWidgetKeys(this, ArrayList(ids(KEYS_LIST_IDS).map { it.toString() }), type, appWidgetId, {
                    saveKeyWidgetToPrefs(appWidgetId, ArrayList(it), isLight, type)
                    createWidget(type, result)
                }, onError)
                else -> result.notImplemented()
            }
        }
        // Sent after the handler is set so that Dart's reply finds it; Dart receives the kind
        // being created and the theme saved for this id.
        channel.invokeMethod(
            OPEN_WIDGET_SETTINGS_METHOD,
            mapOf(WIDGET_SAVED_TYPE to getCreatingWidgetType(), IS_LIGHT_THEME to getWidgetIsLightTheme(appWidgetId))
        )
    }

    /**
     * The id is added to its kind's stored list before the redraw, because the providers' onUpdate
     * draws only the ids in that list. A type that matches no branch stores nothing, yet the
     * placement is still confirmed. result.success answers Dart before finish closes the screen.
     */
    private fun createWidget(type: String, result: MethodChannel.Result) {
        when (type) {
            WIDGET_TYPE_INTERCOM_0 -> addWidgetIntercom0Id(appWidgetId).also { updateIntercom0Widget(this) }
            WIDGET_TYPE_INTERCOM_1 -> addWidgetIntercom1Id(appWidgetId).also { updateIntercom1Widget(this) }
            WIDGET_TYPE_INTERCOM_2 -> addWidgetIntercom2Id(appWidgetId).also { updateIntercom2Widget(this) }
            WIDGET_TYPE_KEY_0 -> addWidgetKey0Id(appWidgetId).also { updateKey0Widget(this) }
            WIDGET_TYPE_KEY_1 -> addWidgetKey1Id(appWidgetId).also { updateKey1Widget(this) }
            WIDGET_TYPE_KEY_2 -> addWidgetKey2Id(appWidgetId).also { updateKey2Widget(this) }
            WIDGET_TYPE_CAMERA_1 -> addWidgetCamera1Id(appWidgetId).also { updateCamera1Widget(this) }
            WIDGET_TYPE_CAMERA_4 -> addWidgetCamera4Id(appWidgetId).also { updateCamera4Widget(this) }
            WIDGET_TYPE_CAMERA_12 -> addWidgetCamera12Id(appWidgetId).also { updateCamera12Widget(this) }
        }
        result.success(null)
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        finish()
    }

    /**
     * Every network helper goes through request, which builds a new client on each call, so the
     * current url and token are read at call time.
     */
    companion object {
        /** The server's base url and the user's token come from Dart through widget_settings_channel. */
        private fun client(context: Context): ClientCoroutines = Retrofit.Builder()
            .baseUrl(context.url.orEmpty().let { if (it.endsWith("/")) it else "$it/" })
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer ${context.token}").build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ClientCoroutines::class.java)

        /** Runs the request off the main thread and answers on it; onError gets the HTTP code, 0 without one. */
        private fun <T> request(context: Context, block: suspend (ClientCoroutines) -> T, onSuccess: (T) -> Unit, onError: (Int) -> Unit) {
            // Each call gets its own scope that is tied to no activity, so the answer still
            // arrives after the configuration screen has finished.
            CoroutineScope(Dispatchers.IO).launch {
                // client() is built inside runCatching, so a malformed base url reaches onError
                // with 0, just like a network failure.
                val answer = runCatching { block(client(context)) }
                withContext(Dispatchers.Main) {
                    // For example, a 403 reply gives onError(403) and a timeout gives onError(0);
                    // both callbacks run on the main thread, so they can show toasts and push
                    // widget views.
                    answer.fold(onSuccess) { onError((it as? HttpException)?.code() ?: 0) }
                }
            }
        }

        /** onErrorHandler(true) when the server refuses the user the intercoms. */
        fun getWidgetIntercoms(
            context: Context, ids: ArrayList<Int?>,
            onSuccess: (ArrayList<WidgetIntercom>) -> Unit, onErrorHandler: (Boolean) -> Unit
        ) = request(context, { ArrayList(it.getWidgetIntercoms(ArrayList(ids.filterNotNull()))) }, onSuccess) { onErrorHandler(it == 403) }

        /** The cameras with each one's preview url. */
        fun getWidgetCamerasWithPreviews(
            context: Context, ids: ArrayList<Int>,
            onSuccess: (ArrayList<WidgetCamera>) -> Unit, onFailure: () -> Unit
        ) = request(context, { api ->
            val previews = api.getWidgetCamerasWithPreviews(ids)
            // Previews are requested first and looked up by each camera's id, so a camera missing
            // from them keeps a null preview. If either request fails, onFailure runs and no list
            // is returned.
            ArrayList(api.getWidgetCameras(ids).onEach { it.preview = previews[it.id]?.preview })
        }, onSuccess) { onFailure() }

        /** Loaded through Glide, whose disk cache the camera widgets clear. */
        fun getWidgetCameraPreview(context: Context, url: String, onSuccess: (Bitmap) -> Unit, onFailure: () -> Unit) {
            // The application context keeps the load free of any activity lifecycle, which matters
            // because widget providers have no activity.
            Glide.with(context.applicationContext).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = onSuccess(resource)
                override fun onLoadFailed(errorDrawable: Drawable?) = onFailure()
                // No view holds the bitmap, so there is nothing to release when the target is
                // cleared.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }

        /**
         * Keys have no server endpoint: the user's keys are the locks that Dart gave the BLE plug-in,
         * so the answer always comes through onSuccess.
         */
        fun getWidgetKeys(
            context: Context, ids: ArrayList<String>, prefsKey: String, appWidgetId: Int,
            onSuccess: (List<WidgetKey>) -> Unit, onError: (Boolean) -> Unit
        ) {
            Log.d("WIDGET", "getWidgetKeys $prefsKey appWidgetId = $appWidgetId, ids = $ids")
            // Lock ids are compared as strings, so a lock with id 12 matches "12". Ids with no
            // stored lock are dropped, and when nothing matches the result is an empty list
            // through onSuccess; onError is never called here.
            onSuccess(BlePrefs(context).getBleLockDeviceModels().filter { it.id.toString() in ids }.map {
                WidgetKey(it.id, it.intercomId, it.type, it.key, it.title, it.keyData?.deviceName, it.keyData?.signatureKeyToken, it.keyData?.accessToken)
            })
        }

        /**
         * A reply with an error status still arrives in onSuccess with isSuccessful false and
         * shows the common error; only thrown failures reach the last lambda.
         */
        fun openDoor(context: Context, id: String) = request(context, { it.openDoor(id) }, {
            Toast.makeText(context, if (it.isSuccessful) R.string.door_opened else R.string.err_common, Toast.LENGTH_SHORT).show()
        }) { Toast.makeText(context, R.string.err_common, Toast.LENGTH_SHORT).show() }

        /** The BLE plug-in's receiver opens the lock with the key's stored credentials. */
        fun openBleLock(context: Context, keyId: Int) =
            context.sendBroadcast(Intent("OPEN_BLE_LOCK").setClass(context, BleLockReceiver::class.java).putExtra("key_id", keyId))

        /**
         * These accessors let providers read per-widget data through this class; each returns what
         * is saved under the given id.
         */
        fun loadWidgetTheme(context: Context, appWidgetId: Int) = context.getWidgetIsLightTheme(appWidgetId)
        fun loadWidgetIntercomData(context: Context, appWidgetId: Int) = context.getIntercomWidgetData(appWidgetId)
        fun loadWidgetKeyData(context: Context, appWidgetId: Int) = context.getKeyWidgetData(appWidgetId)
        fun loadWidgetCameraData(context: Context, appWidgetId: Int) = context.getCameraWidgetData(appWidgetId)

        /** Each provider redraws every widget of its kind that it has stored. */
        private fun update(context: Context, provider: AppWidgetProvider) {
            // A fresh provider instance is called directly rather than through a broadcast. It
            // receives every id the system has placed for its class, although WidgetCamera1, for
            // one, draws from its own stored list.
            val manager = AppWidgetManager.getInstance(context)
            provider.onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, provider.javaClass)))
        }

        /**
         * Called right after configuration, and by WidgetCamera1 when the device is unlocked, to
         * redraw every widget of one kind.
         */
        fun updateIntercom0Widget(context: Context) = update(context, WidgetIntercom0())
        fun updateIntercom1Widget(context: Context) = update(context, WidgetIntercom1())
        fun updateIntercom2Widget(context: Context) = update(context, WidgetIntercom2())
        fun updateKey0Widget(context: Context) = update(context, WidgetKey0())
        fun updateKey1Widget(context: Context) = update(context, WidgetKey1())
        fun updateKey2Widget(context: Context) = update(context, WidgetKey2())
        fun updateCamera1Widget(context: Context) = update(context, WidgetCamera1())
        fun updateCamera4Widget(context: Context) = update(context, WidgetCamera4())
        fun updateCamera12Widget(context: Context) = update(context, WidgetCamera12())

        /** How many widgets of the kind are placed. */
        private fun installed(context: Context, provider: Class<out AppWidgetProvider>) =
            AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, provider)).size

        /**
         * Counts come from the system, not from the stored lists, and 0 means none is placed;
         * WidgetCamera1 checks this before redrawing on unlock.
         */
        fun widgetsIntercom0Installed(context: Context) = installed(context, WidgetIntercom0::class.java)
        fun widgetsIntercom1Installed(context: Context) = installed(context, WidgetIntercom1::class.java)
        fun widgetsIntercom2Installed(context: Context) = installed(context, WidgetIntercom2::class.java)
        fun widgetsKey0Installed(context: Context) = installed(context, WidgetKey0::class.java)
        fun widgetsKey1Installed(context: Context) = installed(context, WidgetKey1::class.java)
        fun widgetsKey2Installed(context: Context) = installed(context, WidgetKey2::class.java)
        fun widgetsCamera1Installed(context: Context) = installed(context, WidgetCamera1::class.java)
        fun widgetsCamera4Installed(context: Context) = installed(context, WidgetCamera4::class.java)
        fun widgetsCamera12Installed(context: Context) = installed(context, WidgetCamera12::class.java)
    }
}
