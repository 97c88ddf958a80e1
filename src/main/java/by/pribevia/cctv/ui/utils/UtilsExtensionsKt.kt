/*
 * Gathers the app's stateless UI and platform helpers as top-level functions: status and
 * navigation bar colouring, locale switching, notifications, toasts, keyboard control, animations,
 * plural word forms, archive range trimming, store and mail intents, and small string and colour
 * conversions. Most helpers read the shared `prefs`, `localData` and `userStorage` objects, and a
 * few write to them, as `openAppCctvGooglePlay`, `getIdFromBtk` and `setLogin` do.
 * `changeStatusBarByKey` and `changeNavigationBarByKey` each replace the decor view's
 * `systemUiVisibility` as a whole, so when both run, the flags set by the later call are the ones
 * that stand. The receiver-style wrappers at the end only forward to the parameter-style
 * functions.
 */
package by.pribevia.cctv.ui.utils

import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlendModeColorFilter
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.os.VibrationEffect
import android.text.Html
import android.text.InputFilter
import android.text.Spanned
import android.util.ArrayMap
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import by.pribevia.cctv.localData
import by.pribevia.cctv.prefs
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.custom.CustomAvatarGenerator
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.bumptech.glide.Glide
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.sysanex.aipixmobilesdk.models.VideocontrolArchiveRange

import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.NetworkInterface
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale

import kotlin.math.pow
import kotlin.random.Random

import org.jsoup.nodes.Entities

/**
 * Intent extra key that `getIdFromBtk` reads a contract id from; `openOnMyBtk` writes the id under
 * `ID_CONTRACT_FROM_CCTV` instead.
 */
const val ID_CONTRACT_FROM_BTK = "ID_CONTRACT_FROM_BTK"
const val ID_CONTRACT_FROM_CCTV = "ID_CONTRACT_FROM_CCTV"

/**
 * The property's default JVM setter would be `setLogin(boolean)`, the same signature as the
 * function below, so the setter is renamed to avoid a platform declaration clash. Both the renamed
 * setter and `setLogin` write the same field.
 */
@set:JvmName("isLoginValue")
var isLogin = false
fun setLogin(value: Boolean) {
    isLogin = value
}
/**
 * Only `ADDING_ID_CONTRACT` is used in this file, as an extra in `openOnMyBtk`.
 */
const val CONTRACT_ID_EXTRA = "CONTRACT_ID_EXTRA"
const val ADDING_ID_CONTRACT = "ADDING_ID_CONTRACT"

/**
 * Pattern for a local part of word characters, dots and dashes, then dotted labels, then a 2–4
 * letter ending from A–Z. With the default case-sensitive matching, that ending must be uppercase.
 */
val EMAIL_CARACHTER: String = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"

/**
 * Restarts the whole app. The work runs on the main looper after 400 ms, or 10 ms when `needDelay`
 * is false. It does nothing if the activity is already finishing or destroyed by then.
 */
fun triggerRebirth(activity: Activity, needDelay: Boolean = true) {
    Handler(Looper.getMainLooper()).postDelayed({
        if (!activity.isDestroyed && !activity.isFinishing) {
            val packageManager = activity.packageManager
            // The non-null assertion throws inside the posted runnable if the package has no
            // launch intent.
            val intent = packageManager.getLaunchIntentForPackage(activity.packageName)!!
            val componentName = intent.component
            // `makeRestartActivityTask` clears the existing task and starts the launcher activity
            // fresh. `exit(0)` then kills the current process, so nothing after `startActivity`
            // runs.
            val mainIntent = Intent.makeRestartActivityTask(componentName)
            activity.startActivity(mainIntent)
            Runtime.getRuntime().exit(0)
        }
    }, if (needDelay) 400L else 10L)
}

/**
 * Turns a string-array resource whose entries look like "key|value" into a map. For example,
 * "a|b|c" maps a to b; any parts after the second are ignored.
 */
fun parseStringArray(stringArrayResourceId: Int, context: Context): ArrayMap<String, String> {
    val stringArray = context.resources.getStringArray(stringArrayResourceId)
    val outputArray = ArrayMap<String, String>(stringArray.size)
    for (entry in stringArray) {
        // `split` with a String argument treats "|" literally, not as a regex alternation.
        val splitResult = entry.split("|")
        // An entry with no "|" leaves only index 0 and throws IndexOutOfBoundsException. When keys
        // repeat, the later entry overwrites the earlier one.
        outputArray[splitResult[0]] = splitResult[1]
    }

    return outputArray
}

/**
 * Reads a whole asset file as UTF-8 text. Returns null when opening or reading throws IOException.
 */
fun loadJSONFromAsset(fileName: String, context: Context): String? {
    var json: String? = null
    try {
        val inputStream: InputStream = context.assets.open(fileName)
        // The buffer is sized from `available()`, and the bytes are fetched with a single `read`
        // call.
        val size: Int = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        json = String(buffer, charset("UTF-8"))
    } catch (ex: IOException) {
        ex.printStackTrace()
        return null
    }
    return json
}

/**
 * Picks a status bar colour resource by key and sets it as the status bar colour on the last line.
 * Some keys also set `systemUiVisibility`, and on API 26+ the navigation bar colour. A value of 0
 * clears the light-icon flags, so the bar icons draw light. Keys that set no flags, including
 * unknown keys (which fall back to white), keep whatever flags are already on the decor view.
 */
fun changeStatusBarByKey(activity: Activity, key: String) {
    activity.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    activity.window?.clearFlags(0);
    activity.window?.let {
        // Each branch returns a colour resource id, not a resolved colour; it is resolved once
        // through `ContextCompat.getColor` on the last line.
        val color = when (key) {
            "KEY_PRIMARY" -> {
                activity.window?.decorView?.apply { this?.systemUiVisibility = 0 }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                } else {
                    activity.window?.navigationBarColor =
                        ContextCompat.getColor(activity, R.color.colorPrimary)
                }
                R.color.colorPrimary
            }
            "KEY_PRIMARY_AIPIX" -> {
                activity.window?.decorView?.apply { this?.systemUiVisibility = 0 }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                } else {
                    activity.window?.navigationBarColor =
                        ContextCompat.getColor(activity, R.color.color_black_aipix)
                }
                R.color.color_black_aipix
            }
            "KEY_SCREENSHOT_DETAIL_HIDDEN" -> {
                activity.window?.decorView?.apply { this?.systemUiVisibility = 0 }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                } else {
                    activity.window?.navigationBarColor =
                        ContextCompat.getColor(activity, R.color._1F2128)
                }
                R.color._1F2128
            }
            "KEY_HIDDEN" -> {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    activity.window?.decorView?.apply {
                        this?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                    R.color.white
                } else {
                    activity.window?.decorView?.apply {
                        this?.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                    activity.window?.navigationBarColor =
                        ContextCompat.getColor(activity, R.color.white)
                    R.color.white
                }
            }
            "KEY_SCREENSHOT_DETAIL_EXPANDED" -> {
                // On API 26+ the navigation bar follows orientation: white with dark icons in
                // portrait, `_131418` in landscape. The portrait branch replaces all flags with
                // only the light-navigation flag, so any light-status flag is cleared. Below API
                // 26 only the status colour changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val orientation = activity.resources?.configuration?.orientation
                    val isPortraitOrientation = orientation == Configuration.ORIENTATION_PORTRAIT
                    if (isPortraitOrientation) {
                        activity.window?.decorView?.apply {
                            this?.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        }
                        activity.window?.navigationBarColor =
                            ContextCompat.getColor(activity, R.color.white)
                    } else {
                        activity.window?.navigationBarColor =
                            ContextCompat.getColor(activity, R.color._131418)
                    }
                }
                R.color._131418
            }
            "KEY_EXPANDED" -> R.color.black_alpha_light
            "KEY_INTERCOM_VISITOR_TIME" -> R.color.black_alpha_double
            "KEY_INTERCOM_BG" -> {
                activity.window?.decorView?.apply { this?.systemUiVisibility = 0 }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                } else {
                    activity.window?.navigationBarColor =
                        ContextCompat.getColor(activity, R.color.black_player_bg)
                }
                R.color.black_player_bg
            }
            else -> R.color.white
        }

        // `it` is the non-null window from `let`, so the status colour is set only when the
        // activity has a window.
        it.statusBarColor = ContextCompat.getColor(activity, color)
    }
}

/**
 * Sets the navigation bar colour by key, on API 26+ only; on older versions the call does nothing.
 * "BLUE" and "KEY_PRIMARY" are aliases, as are "BLACK" and "KEY_PRIMARY_AIPIX". Here "KEY_PRIMARY"
 * sets both light flags, while `changeStatusBarByKey` clears them for the same key, so the order
 * of the two calls decides the icon tint.
 */
fun changeNavigationBarByKey(activity: Activity, key: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        activity.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        activity.window?.let {
            // "GRAY", "BLUE", "KEY_PRIMARY", "WHITE" and unknown keys other than those listed keep
            // or set dark icons. Only the "BLACK"/"KEY_PRIMARY_AIPIX" branch clears the flags.
            val color = when (key) {
                "GRAY" -> {
                    activity.window?.decorView?.apply {
                        this?.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                    R.color.black_alpha_light
                }
                "BLUE",
                "KEY_PRIMARY" -> {
                    activity.window?.decorView?.apply {
                        this?.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                    R.color.colorPrimary
                }
                "BLACK",
                "KEY_PRIMARY_AIPIX" -> {
                    activity.window?.decorView?.apply { this?.systemUiVisibility = 0 }
                    R.color._1F2128
                }
                "WHITE" -> {
                    activity.window?.decorView?.apply {
                        this?.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                    R.color.white
                }
                else -> R.color.white
            }

            // Like the status variant, this resolves the resource id once and writes it to the
            // window's navigation bar.
            it.navigationBarColor = ContextCompat.getColor(activity, color)
        }
    }
}

/**
 * Returns true only when app-level notifications are on and, on API 26+, the named channel is not
 * at IMPORTANCE_NONE.
 */
fun isNotificationChannelEnabled(context: Context, channelId: String): Boolean {
    val manager = NotificationManagerCompat.from(context)
    var enabled = manager.areNotificationsEnabled()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val notificationChannel = manager.getNotificationChannel(channelId)
        if (notificationChannel != null) {
            // If the channel does not exist yet, only the app-level switch decides the result.
            enabled =
                enabled && notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
        }
    }
    return enabled
}

/**
 * Compares just the language part of the current configuration locale with the saved choice, so
 * region differences such as en-US against en-GB still count as correct.
 */
fun isLocaleCorrect(activity: Activity): Boolean {
    val currentLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        activity.resources.configuration.locales.get(0)
    } else {
        activity.resources.configuration.locale
    }
    // Building a `Locale` from the saved code normalises it the same way as the configuration
    // locale, so both `language` values are comparable.
    return currentLocale.language == Locale(localData.getChosenLanguage()).language
}

/**
 * Applies the saved language to this activity's resources in place. Views already inflated keep
 * their old text; callers would need to recreate or restart, for example with `triggerRebirth`, to
 * see it everywhere.
 */
fun changeLocale(activity: Activity) {
    val configuration = activity.resources.configuration
    val locale = Locale(localData.getChosenLanguage())
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
    } else {
        configuration.setLocale(locale)
    }
    // `updateConfiguration` changes the activity's own `Resources` object, which is why the
    // `configuration` mutated above takes effect.
    activity.resources.updateConfiguration(configuration, activity.resources.displayMetrics)
}

/**
 * Posts a fixed notification with id 1, so each new call replaces the previous one instead of
 * stacking. Tapping it opens `MainActivity` with `IS_FROM_NOTIFICATION` set to true. Any exception
 * is printed and swallowed.
 */
fun showNotification(activity: Activity) {
    try {
        val notificationIntent = Intent(activity, MainActivity::class.java).apply {
            this.putExtra("IS_FROM_NOTIFICATION", true)
        }

        // FLAG_IMMUTABLE is needed on API 31+. FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing pending intent with request code 0, and FLAG_ONE_SHOT lets it fire only once.
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(
                activity,
                0,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT or
                        PendingIntent.FLAG_IMMUTABLE or
                        PendingIntent.FLAG_UPDATE_CURRENT
            )

        // The app name doubles as the channel id, so the builder and the channel created below
        // must use the same string.
        val channelId = activity.getString(R.string.app_name)

        val notificationBuilder =
            NotificationCompat.Builder(activity, channelId)
                .setContentTitle(activity.getString(R.string.app_name))
                .setContentText(LocalData.getStringForLayoutByKey("open_folder_screenshot"))
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true) // clear notification after click
                .setShowWhen(true) // show time of notification
                .setGroup("missed_call_group")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setStyle(androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle())
        }

        // API 31+ uses a separate drawable as the small icon, while older versions use the
        // launcher mipmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            notificationBuilder.setSmallIcon(R.drawable.launch)
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        }

        val notificationManager: NotificationManager =
            activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The channel is created on every call. Creating an existing id again does not reset its
        // importance, so user changes to the channel survive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = LocalData.getStringForLayoutByKey("notification_channel_name")
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel =
                NotificationChannel(channelId, channelName, importance)
            notificationChannel.enableVibration(true)
            notificationChannel.enableLights(true)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notification = notificationBuilder.build()

        // Id 1 here is the id `isNotificationVisible(context, 1)` would look for.
        notificationManager.notify(1, notification)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Scans this app's currently shown notifications for a matching id, ignoring tags. It returns
 * false when none match, including when nothing is shown.
 */
fun isNotificationVisible(context: Context, notificationId: Int): Boolean {
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    for (notification in notificationManager.activeNotifications) {
        if (notification.id == notificationId) {
            return true
        }
    }
    return false
}

/**
 * Looks up the text by resource id. A null context makes `makeText` throw, and the catch turns
 * that into a silent no-op.
 */
fun showToast(message: Int, context: Context?) {
    try {
        val toast = Toast.makeText(context, context?.getText(message), Toast.LENGTH_SHORT)
        toast.show()

        // Cancelling after 1000 ms makes the toast shorter than LENGTH_SHORT.
        Handler(Looper.getMainLooper()).postDelayed({ toast?.cancel() }, 1000)
    } catch (e: Exception) {
        e.message
    }
}

/**
 * `duration` is the time in milliseconds before the toast is cancelled. Because the toast is
 * created with LENGTH_SHORT, values longer than that length have no further effect.
 */
fun showToast(message: String, duration: Int, context: Context) {
    val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
    toast.show()

    Handler(Looper.getMainLooper()).postDelayed({ toast?.cancel() }, duration.toLong())
}

/**
 * The context must be an Activity; any other Context throws ClassCastException, which is not
 * caught. Nothing is shown while the activity is finishing or destroyed.
 */
fun showToast(message: String, context: Context) {
    if (!(context as Activity).isDestroyed && !(context as Activity).isFinishing) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

fun showSnackBar(view: View, message: String) {
    val snack = Snackbar.make(view, "$message ", Snackbar.LENGTH_LONG)
    snack.show()
}

/**
 * Keeps the first two colon-separated fields, so "12:30:45" becomes "12:30". Input without a colon
 * throws IndexOutOfBoundsException.
 */
fun reformatTimeForCredentials(time: String): String {
    val timeNew = time.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
    return "${timeNew[0]}:${timeNew[1]}"
}

/**
 * This toggles the soft keyboard, so calling it while the keyboard is already shown hides it.
 */
fun showKeyboard(context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

fun hideKeyboard(view: View?, context: Context) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view?.windowToken, 0)
}

/**
 * Hides the keyboard for whichever view currently has focus, and does nothing when no view is
 * focused.
 */
fun hideKeyboard(a: Activity) {
    val v = a.currentFocus
    if (v == null) {
        return
    } else {
        val inputMethodManager: InputMethodManager? =
            a.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(v.windowToken, 0)
    }
}

/**
 * Uses `MainActivity.vibration` and returns quietly when it is null or has no vibrator. On API 26+
 * the requested amplitude is used only if the hardware supports amplitude control; otherwise the
 * default amplitude applies. Older APIs vibrate for `vibrateTime` milliseconds with no amplitude.
 */
fun createVibration(activity: MainActivity, vibrateTime: Long = 50, vibrateAmplitude: Int = 10) {
    if (activity.vibration?.hasVibrator() == true) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val amplitude = if (activity.vibration?.hasAmplitudeControl() == true) {
                vibrateAmplitude
            } else {
                VibrationEffect.DEFAULT_AMPLITUDE
            }
            activity.vibration?.vibrate(VibrationEffect.createOneShot(vibrateTime, amplitude))
        } else {
            activity.vibration?.vibrate(vibrateTime)
        }
    }
}

/**
 * Removes the fixed scheme prefix wherever it appears, then Base64-decodes the rest into text.
 * Malformed Base64 makes `Base64.decode` throw IllegalArgumentException.
 */
fun decodeLineAfterScan(data: String): String {
    val firstStep = data.replace("navekscreen://connection/", "")
    val byteArray = Base64.decode(firstStep.toByteArray(), Base64.DEFAULT)
    return String(byteArray)
}

/**
 * Returns two thirds of the screen width divided by `columns`, using integer division. For
 * example, width 1080 and 2 columns give 360 * 2 / 2 = 360. A `columns` value of 0 throws
 * ArithmeticException.
 */
fun setViewHeightByWith(activity: Activity, columns: Int): Int {
    val sTDMetrics = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(sTDMetrics)
    val sh = sTDMetrics.widthPixels / 3
    return (sh * 2L / columns).toInt()
}

/**
 * Replaces every existing input filter with the single length filter.
 */
fun EditText.limitLength(maxLength: Int) {
    filters = arrayOf(InputFilter.LengthFilter(maxLength))
}

fun EditText.showKeyboard() {
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun EditText.requestKeyboard() {
    this.requestFocus()
    this.showKeyboard()
}

/**
 * Makes the view visible and moves it up from one view-height below to its place over 500 ms. If
 * the view is not laid out yet, its height is 0 and no movement is seen.
 */
fun slideUp(view: View) {
    view.visibility = View.VISIBLE
    val animate =
        TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            view.height.toFloat(),  // fromYDelta
            0f
        ) // toYDelta
    animate.duration = 500
    // `fillAfter` keeps the end position after the animation finishes; without it the view would
    // jump back.
    animate.fillAfter = true
    view.startAnimation(animate)
}

/**
 * Moves the view down by its own height over 200 ms. Visibility is left unchanged, so the view
 * stays VISIBLE but drawn off its place because of `fillAfter`.
 */
fun slideDown(view: View) {
    val animate =
        TranslateAnimation(
            0f,  // fromXDelta
            0f,  // toXDelta
            0f,  // fromYDelta
            view.height.toFloat()
        ) // toYDelta
    animate.duration = 200
    animate.fillAfter = true
    view.startAnimation(animate)
}

/**
 * First requests portrait, then reads the current display size. If the width is greater than the
 * height while the configuration still reports portrait, it switches the request to landscape;
 * otherwise portrait stays.
 */
fun setOrientation(activity: Activity?) {
    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    val wm = activity?.windowManager
    val d = wm?.defaultDisplay

    val dm = DisplayMetrics()
    d?.getMetrics(dm)

    val screenWidth = dm.widthPixels
    val screenHeight = dm.heightPixels

    // Width greater than height in portrait is taken as a device whose natural orientation is
    // landscape.
    val isDeviceTable = screenWidth > screenHeight
    val isPortrait = isPortrait(activity?.applicationContext)

    if (isDeviceTable && isPortrait) {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    } else {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}

fun isPortrait(context: Context?): Boolean {
    return context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
}

/**
 * Estimates the screen diagonal in inches as text. It tries the real display size, including
 * system bars, through reflection and falls back to the `getMetrics` size on failure. For example,
 * 1080 x 2340 px at 400 dpi gives 2.7 and 5.85 in, so √41.51 ≈ 6.44 and "6.44".
 */
fun getScreenSizeInches(activity: Activity): String {
    val defaultDisplay = activity.windowManager.defaultDisplay
    val outMetrics = DisplayMetrics()
    defaultDisplay.getMetrics(outMetrics)
    var widthPixels: Int = outMetrics.widthPixels
    var heightPixels: Int = outMetrics.heightPixels
    try {
        val realSize = Point()
        Display::class.java.getMethod("getRealSize", Point::class.java).invoke(defaultDisplay, realSize)

        widthPixels = realSize.x
        heightPixels = realSize.y
    } catch (ignored: Exception) {
    }

    val dm = DisplayMetrics()
    activity.windowManager.defaultDisplay.getMetrics(dm)
    val width = widthPixels / dm.xdpi
    val height = heightPixels / dm.ydpi
    val diagonalInches = Math.sqrt(width.toDouble().pow(2.0) + height.toDouble().pow(2.0))

    // `DecimalFormat` uses the default locale's decimal separator, so the same value can come out
    // as "6.44" or "6,44".
    return DecimalFormat("#.##").format(diagonalInches)
}

/**
 * Takes the text before the first comma and parses it as an int, so "6,44" gives 6. Any parse
 * failure, such as "6.44" with a dot separator, returns 2.
 */
fun getInch(activity: Activity): Int {
    return try {
        getScreenSizeInches(activity).split(",")[0].toInt()
    } catch (e: Exception) {
        2
    }
}

/**
 * Opens the store page for this package; the other store link is chosen when `isHuawei(context)`
 * is true. If no app can handle the link, the ActivityNotFoundException is only printed.
 */
fun openAppGooglePlay(context: Context) {
    val appPackageName = context.packageName // getPackageName() from Context or Activity object
    try {
        val uri = if (isHuawei(context)) {
            Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/CAPPGALLERY_APP_ID")
        } else {
            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (anfe: android.content.ActivityNotFoundException) {
        anfe.printStackTrace()
    }
}
/**
 * Sets `neverAskRate` before trying to open the store, so the flag is set even if no store app can
 * be started.
 */
fun openAppCctvGooglePlay(context: Context) {
    prefs.neverAskRate = true
    openAppGooglePlay(context)
}

fun openAppsGooglePlay(context: Context) {
    try {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")
            )
        )
    } catch (anfe: ActivityNotFoundException) {
        anfe.message
    }
}

/**
 * Opens the partner app "my" (its test build from a test build of this app) with the contract ids
 * handed on. Nothing happens when it is not installed.
 */
fun openOnMyBtk(context: Context, contractId: String?, addingContractId: String?) {
    // A package name ending in "test" selects the test build of the target app.
    val packageName = if (context.packageName.endsWith("test")) "by.pribevia.my.test" else "by.pribevia.my"
    val intent = context.packageManager.getLaunchIntentForPackage(packageName) ?: return
    intent.putExtra(ID_CONTRACT_FROM_CCTV, contractId)
    intent.putExtra(ADDING_ID_CONTRACT, addingContractId)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/**
 * Returns the contract id passed under `ID_CONTRACT_FROM_BTK`, or null. Only a non-empty id is
 * saved to `prefs.contractIdDeepLink`, but an empty string is still returned.
 */
fun getIdFromBtk(activity: Activity): String? {
    var id: String? = null
    val extras = activity.intent
    id = extras.getStringExtra(ID_CONTRACT_FROM_BTK)
    if (id != null && id.isNotEmpty()) {
        prefs.contractIdDeepLink = id
    }
    return id
}

/**
 * Wraps the first case-insensitive match of `word` in a font tag and parses the whole string as
 * HTML. For example, "Hello world".highlightWord("WORLD", "#FF0000") keeps the original "world"
 * inside `<font color=#FF0000>`. Any markup characters in the receiver are also parsed as HTML.
 */
fun String.highlightWord(word: String, color: String): Spanned {
    var finalString = this
    // An empty `word` matches at index 0, which wraps an empty span and leaves the text unchanged.
    val index = this.indexOf(word, 0, true)
    if (index > -1) {
        finalString = finalString.substring(
            0,
            index
        ) + "<font color=$color>" + finalString.substring(index, index + word.length) + "</font>" +
                finalString.substring(index + word.length, finalString.length)
    }
    // API 24+ uses the flagged overload; older versions use the single-argument form, which has
    // the same legacy behaviour.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(finalString, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(finalString)
    }
}

/**
 * `matches()` requires the whole sequence to be a web URL, not just to contain one. Null gives
 * false.
 */
fun isWebUrlValid(url: CharSequence?): Boolean {
    return if (url != null) Patterns.WEB_URL.matcher(url).matches() else false
}

/**
 * Returns false when there is no active network, or when the active network is not connected.
 */
fun isOnline(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    return activeNetwork != null && activeNetwork.isConnected
}

fun isScreenLocked(context: Context): Boolean {
    val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    return keyguardManager.isKeyguardLocked
}

/**
 * Opens a mail composer addressed to `mail`. The body lists the device model, Android version, a
 * fixed app version string and the user login, which becomes empty when there is no user data. If
 * no app handles `mailto`, a localised toast is shown instead.
 */
fun showEmail(mail: String, theme: String, activity: Activity) {
    try {
        val endl = Entities.escape("\r\n")
        val models = "${Build.MANUFACTURER} ${Build.MODEL}"
        val version = Build.VERSION.RELEASE
        val app = "23.04.0.1"
        val user = userStorage.getUserData()?.login ?: ""

        val bodyMsg =
            LocalData.getStringForLayoutByKey("model_phone") + " " + models +
                    "." + endl +
                    LocalData.getStringForLayoutByKey("version_android") + " " + version +
                    "." + endl +
                    LocalData.getStringForLayoutByKey("version_app") + " " + app +
                    "." + endl +
                    LocalData.getStringForLayoutByKey("login") + ": " + user +
                    "." + endl +
                    LocalData.getStringForLayoutByKey("to_fast_resolve_problem_add_screenshot")

        // The subject is the brand title, or the app name, followed directly by `theme` and
        // URI-encoded. The body is inserted as built, without encoding.
        val uri = Uri.parse(
            "mailto:$mail?subject=${
                Uri.encode(
                    (if (isExternalBrand()) LocalData.getStringForLayoutByKey(
                        "title_main"
                    ) else activity.getString(
                        R.string.app_name
                    )) + theme
                )
            }&body=$bodyMsg"
        )

        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = uri
        activity.startActivity(emailIntent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(activity, LocalData.getStringForLayoutByKey("has_not_app_installed"), Toast.LENGTH_SHORT).show()
    }
}

/**
 * Titlecases the first character only when it is lowercase, so "hello" becomes "Hello" and "Hello"
 * or "1abc" stay the same.
 */
fun String.capitalized(): String {
    return this.replaceFirstChar { char ->
        if (char.isLowerCase()) char.titlecase(
            Locale.getDefault()
        ) else char.toString()
    }
}

/**
 * Only UI_MODE_NIGHT_YES counts as dark. UNDEFINED, missing resources and any exception all give
 * false.
 */
fun isDarkMode(context: Context): Boolean {
    return try {
        context.resources?.let {
            when (it.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> true
                Configuration.UI_MODE_NIGHT_NO -> false
                else -> false
            }
        } ?: false
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * On API 29+ the filter is built from `mode.blendMode`; older versions use `mode.porterDuffMode`.
 */
fun Drawable.setColorFilter(color: Int, mode: Mode = Mode.SRC_ATOP) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        this.colorFilter = BlendModeColorFilter(color, mode.blendMode)
    } else {
        // A member function beats an extension with the same signature, so this calls Drawable's
        // own `setColorFilter(int, PorterDuff.Mode)`, not this extension.
        this.setColorFilter(color, mode.porterDuffMode)
    }
}

/**
 * Returns a localised "N cameras" phrase, or the `no_cameras` text for 0. Russian uses three word
 * forms from `group_cameras`, while other languages choose between singular and plural keys.
 */
fun setCamerasCount(activity: Activity, camerasCount: Int): String {
    return when (camerasCount) {
        0 -> LocalData.getStringForLayoutByKey("no_cameras")
        else -> {
            val finalCames = "$camerasCount "
            if (LocalData.getChosenLanguage() == "ru") {
                when {
                    // Form index by count: numbers ending in 10–20 use [0], those ending in 1 use
                    // [1], those ending in 2–4 use [2], and the rest use [0]. So 12 → [0], 21 →
                    // [1], 23 → [2], 25 → [0], 111 → [0].
                    camerasCount % 100 in 10..20 -> finalCames + "${activity.resources.getStringArray(R.array.group_cameras)[0]}"
                    camerasCount % 10 == 1 -> finalCames + "${activity.resources.getStringArray(R.array.group_cameras)[1]}"
                    camerasCount % 10 in 2..4 -> finalCames + "${activity.resources.getStringArray(R.array.group_cameras)[2]}"
                    else -> finalCames + "${activity.resources.getStringArray(R.array.group_cameras)[0]}"
                }
            } else finalCames + LocalData.getStringForLayoutByKey(if (camerasCount == 1) "camera_single" else "camera_plural")
        }
    }
}
/**
 * Returns only the word for `length`, without the number. The `password_length` order is [0] one,
 * [1] few, [2] many, so 1 → [0], 3 → [1], 12 → [2], 21 → [0]. The teen range here is 11–14.
 * Non-Russian languages always get the `symbols` text.
 */
fun setPasswordLengthCount(activity: Activity, length: Int): String {
    return if (LocalData.getChosenLanguage() == "ru") {
        when {
            length % 100 in 11..14 -> activity.resources.getStringArray(R.array.password_length)[2]
            length % 10 == 1 -> activity.resources.getStringArray(R.array.password_length)[0]
            length % 10 in 2..4 -> activity.resources.getStringArray(R.array.password_length)[1]
            else -> activity.resources.getStringArray(R.array.password_length)[2]
        }
    } else {
        LocalData.getStringForLayoutByKey("symbols")
    }
}

/**
 * Returns "" for 0, otherwise "N " plus a word form. The `days_length` order is [0] one, [1] few,
 * [2] many, unlike `group_cameras`. For example, 1 → [0], 22 → [1], 15 → [2], 101 → [0] (101 % 100
 * = 1, outside 10–20).
 */
fun setDaysCount(context: Context, daysCount: Int): String {
    return when (daysCount) {
        0 -> ""
        else -> {
            val newDaysCount = "$daysCount "
            if (LocalData.getChosenLanguage() == "ru") {
                when {
                    daysCount % 100 in 10..20 -> newDaysCount + "${context.resources.getStringArray(R.array.days_length)[2]}"
                    daysCount % 10 == 1 -> newDaysCount + "${context.resources.getStringArray(R.array.days_length)[0]}"
                    daysCount % 10 in 2..4 -> newDaysCount + "${context.resources.getStringArray(R.array.days_length)[1]}"
                    else -> newDaysCount + "${context.resources.getStringArray(R.array.days_length)[2]}"
                }
            } else newDaysCount + LocalData.getStringForLayoutByKey(if (daysCount == 1) "day" else "days")
        }
    }
}

/**
 * Same rules and index order as `setDaysCount`, using `hours_length` and the `hour`/`hours` keys;
 * 0 gives "".
 */
fun setHoursCount(context: Context, hoursCount: Int): String {
    return when (hoursCount) {
        0 -> ""
        else -> {
            val newHoursCount = "$hoursCount "
            if (LocalData.getChosenLanguage() == "ru") {
                when {
                    hoursCount % 100 in 10..20 -> newHoursCount + "${context.resources.getStringArray(R.array.hours_length)[2]}"
                    hoursCount % 10 == 1 -> newHoursCount + "${context.resources.getStringArray(R.array.hours_length)[0]}"
                    hoursCount % 10 in 2..4 -> newHoursCount + "${context.resources.getStringArray(R.array.hours_length)[1]}"
                    else -> newHoursCount + "${context.resources.getStringArray(R.array.hours_length)[2]}"
                }
            } else newHoursCount + LocalData.getStringForLayoutByKey(if (hoursCount == 1) "hour" else "hours")
        }
    }
}

/**
 * Same rules and index order as `setDaysCount`, using `minutes_length` and the `minute`/`minutes`
 * keys; 0 gives "".
 */
fun setMinutesCount(context: Context, minutesCount: Int): String {
    return when (minutesCount) {
        0 -> ""
        else -> {
            val newMinutesCount = "$minutesCount "
            if (LocalData.getChosenLanguage() == "ru") {
                when {
                    minutesCount % 100 in 10..20 -> newMinutesCount + "${context.resources.getStringArray(R.array.minutes_length)[2]}"
                    minutesCount % 10 == 1 -> newMinutesCount + "${context.resources.getStringArray(R.array.minutes_length)[0]}"
                    minutesCount % 10 in 2..4 -> newMinutesCount + "${context.resources.getStringArray(R.array.minutes_length)[1]}"
                    else -> newMinutesCount + "${context.resources.getStringArray(R.array.minutes_length)[2]}"
                }
            } else newMinutesCount + LocalData.getStringForLayoutByKey(if (minutesCount == 1) "minute" else "minutes")
        }
    }
}

/**
 * Same rules and index order as `setDaysCount`, using `seconds_length` and the `second`/`seconds`
 * keys; 0 gives "".
 */
fun setSecondsCount(context: Context, secondsCount: Int): String {
    return when (secondsCount) {
        0 -> ""
        else -> {
            val newSecondsCount = "$secondsCount "
            if (LocalData.getChosenLanguage() == "ru") {
                when {
                    secondsCount % 100 in 10..20 -> newSecondsCount + "${context.resources.getStringArray(R.array.seconds_length)[2]}"
                    secondsCount % 10 == 1 -> newSecondsCount + "${context.resources.getStringArray(R.array.seconds_length)[0]}"
                    secondsCount % 10 in 2..4 -> newSecondsCount + "${context.resources.getStringArray(R.array.seconds_length)[1]}"
                    else -> newSecondsCount + "${context.resources.getStringArray(R.array.seconds_length)[2]}"
                }
            } else newSecondsCount + LocalData.getStringForLayoutByKey(if (secondsCount == 1) "second" else "seconds")
        }
    }
}

const val MESS_429 = "HTTP 429 Too Many Requests"
const val MESS_422 = "HTTP 422 Unprocessable Entity"
val TIMEOUT = 60
/**
 * `getBaseApi` splits URLs on this segment.
 */
const val api = "/api/"

const val SORT_NAME_MARK = "title"
const val SORT_DATE_MARK = "from"
const val SORT_DATE_CREATE = "created_at"
const val SORT_NAME_CAMERA = "camera_name"

const val SORT_TYPE_ALL = "SORT_TYPE_ALL"
const val SORT_TYPE_MOTION = "SORT_TYPE_MOTION"
const val SORT_TYPE_USER = "SORT_TYPE_USER"

/**
 * Returns the saved sort field, one of the SORT_* field names above.
 */
fun getCurrentSort(): String {
    return prefs.chosenSortMarks
}

/**
 * Name sorts (`title`, `camera_name`) go ascending; every other saved value, including date
 * fields, goes descending.
 */
fun getCurrentSortDir(): String {
    return if (prefs.chosenSortMarks == SORT_NAME_MARK ||
        prefs.chosenSortMarks == SORT_NAME_CAMERA
    ) "asc" else "desc"
}

/**
 * Speeds of 1 or more drop their fraction, so 2.0 → "2x" and 1.5 → "1x". Smaller speeds keep the
 * float text, so 0.5 → "0.5x".
 */
fun getSpeedText(speed: Float): String {
    val newSpeed = if (speed >= 1) {
        try {
            speed.toInt()
        } catch (e: Exception) {
            speed
        }
    } else {
        speed
    }
    return "${newSpeed}x"
}

/**
 * When all events are shown, returns every mark type name, with null names as "". Otherwise
 * returns the first element of each saved `streamShowedEvents` pair.
 */
val chosenMarkTypes: List<String>
    get() = if (prefs.hasAllEventsToShow()) {
        localData.markTypes.toList().map { it.name ?: "" }
    } else {
        prefs.streamShowedEvents.map { it.first }
    }

/**
 * Keeps only the parts of archive ranges at or after `startAt`, in epoch seconds. A null or empty
 * list or `startAt` gives an empty list. If `startAt` cannot be parsed, the current time is used
 * as the cut-off.
 */
fun cutUnreachableArchiveRanges(list: ArrayList<VideocontrolArchiveRange>?, startAt: String?): ArrayList<VideocontrolArchiveRange> {
    return when {
        list.isNullOrEmpty() -> {
            arrayListOf()
        }
        startAt.isNullOrEmpty() -> {
            arrayListOf()
        }
        else -> {
            val archiveStart = try {
                setCalendarByDateServer(startAt).timeInMillis / 1000
            } catch (e: Exception) {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis / 1000
            }.toInt()
            val newArchiveRange = arrayListOf<VideocontrolArchiveRange>()
            // `return` inside the inline `forEachIndexed` leaves the whole function. The first
            // range starting at or after the cut-off adds itself and every later range unchecked,
            // so the list is expected in ascending `from` order.
            list.forEachIndexed { archiveIndex, range ->
                if (range.from >= archiveStart) {
                    // the rest of the ranges is fully reachable
                    newArchiveRange.addAll(list.subList(archiveIndex, list.size))
                    return newArchiveRange
                } else {
                    // A range that starts before the cut-off and ends at or after it is clipped to
                    // start at the cut-off. With a cut-off of 1000, a range from 900 lasting 200
                    // becomes one from 1000 lasting 100; ranges that end before 1000 are dropped.
                    val rangeEnd = range.from + range.duration
                    if (range.from <= archiveStart && archiveStart <= rangeEnd) {
                        newArchiveRange.add(VideocontrolArchiveRange(rangeEnd - archiveStart, archiveStart))
                    }
                }
            }
            newArchiveRange
        }
    }
}

/**
 * Formats seconds as "mm:ss" with two-digit fields. For example, 7 → "00:07", 45 → "00:45", 125 →
 * "2:5" → "02:05". Minutes of 100 or more keep all their digits, so 6000 → "100:00".
 */
fun reformatSecondsToMinutesAndSeconds(sec: Int): String {
    val min = sec / 60
    var minutes = ""
    if (min == 0) {
        minutes = "00:"
        if (sec < 10) minutes += "0"
        minutes += sec
    } else {
        // The text is built by interpolation; `String.format` gets no arguments, then the result
        // is split again to pad each side.
        minutes = String.format("${sec / 60}:${sec % 60}")
        val arrayMinutes = minutes.split(":")
        var itemZero = arrayMinutes[0]
        var itemFirst = arrayMinutes[1]

        if (itemZero.length == 1) itemZero = "0$itemZero"
        if (itemFirst.length == 1) itemFirst = "0$itemFirst"

        minutes = "$itemZero:$itemFirst"
    }
    return minutes
}

/**
 * Loads a circular avatar: the image at `userAvatar` when present, otherwise an image generated
 * from the name and colour. When `userName` is null nothing is loaded and the view keeps its
 * previous image.
 */
fun ImageView.setAvatar(userName: String?, userAvatar: String?, userColor: String?, context: Context, textSize: Float? = null) {
    if (userName != null) {
        val defaultImg = if (textSize == null) {
            CustomAvatarGenerator.avatarImage(context = context, text = userName, color = userColor)  // custom avatar
        } else{
            CustomAvatarGenerator.avatarImage(context = context, text = userName, textSize = textSize, color = userColor)  // custom avatar
        }
        // The generated image is built even when a URL is present, but it is only used when
        // `userAvatar` is null or empty.
        val jpg = if (userAvatar.isNullOrEmpty()) {
            defaultImg// custom avatar
        } else {
            userAvatar
        }
        Glide.with(context).load(jpg).circleCrop().into(this)
    }
}

/**
 * Copies the text, or "" for null, to the clipboard, then runs `action`. Only
 * ActivityNotFoundException is caught; it shows a toast and skips `action`.
 */
fun copyToClipBoard(activity: Activity, message: Spanned?, action: () -> Unit) {
    try {
        val clipboard =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", message ?: ""))
        action()
    } catch (anfe: ActivityNotFoundException) {
        showToast("Not support on your device", activity)
        anfe.printStackTrace()
    }
}

/**
 * Builds `i` characters from the 62 letters and digits. Zero or a negative `i` gives "" because
 * the range is empty.
 */
fun generateRandomString(i: Int): String {
    val charPool = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    return (1..i)
        .map { _ -> Random.nextInt(0, charPool.size) }
        .map(charPool::get)
        .joinToString("")
}

/**
 * Pads both values to at least two digits, so (9, 5) → "09:05" and (12, 30) → "12:30".
 */
fun getTimePickerHhMmText(valueHh: Int, valueMm: Int): String {
    val textHh = String.format("%02d", valueHh)
    val textMm = String.format("%02d", valueMm)
    return "$textHh:$textMm"
}

/**
 * Shares plain text through the system chooser with no title.
 */
fun share(text: String, activity: Activity) {
    try {
        val i = Intent()
        i.action = Intent.ACTION_SEND
        i.putExtra(Intent.EXTRA_TEXT, text)
        i.type = "text/plain"
        activity.startActivity(Intent.createChooser(i, null))
    } catch (anfe: ActivityNotFoundException) {
        showToast("Not support on your device", activity)
        anfe.printStackTrace()
    }
}

fun getBaseApi(apiUrl: String): String {
    val baseStorage = apiUrl.split(api)
    return if (baseStorage.isNotEmpty()) baseStorage[0] else apiUrl
}

/**
 * Builds an #AARRGGBB string of white or black with alpha from `getOpacityCode`. For example, (50,
 * true) → "#80FFFFFF" and (0, false) → "#00000000".
 */
fun getLightOrDarkColorWithOpacity(percent: Int, isLight: Boolean): String {
    val hexPercent = getOpacityCode(percent)
    val hexColor = if (isLight) "FFFFFF" else "000000"
    return "#$hexPercent$hexColor"
}

fun isGooglePlayServicesAvailable(context: Context): Boolean {
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}

/**
 * Maps a whole percent from 0 to 99 to a two-digit uppercase hex alpha. Every other value,
 * including 100 and negatives, returns "FF".
 */
fun getOpacityCode(percent: Int): String {
    return when (percent) {
        0 -> "00"
        1 -> "03"
        2 -> "05"
        3 -> "08"
        4 -> "0A"
        5 -> "0D"
        6 -> "0F"
        7 -> "12"
        8 -> "14"
        9 -> "17"
        10 -> "1A"
        11 -> "1C"
        12 -> "1F"
        13 -> "21"
        14 -> "24"
        15 -> "26"
        16 -> "29"
        17 -> "2B"
        18 -> "2E"
        19 -> "30"
        20 -> "33"
        21 -> "36"
        22 -> "38"
        23 -> "3B"
        24 -> "3D"
        25 -> "40"
        26 -> "42"
        27 -> "45"
        28 -> "47"
        29 -> "4A"
        30 -> "4D"
        31 -> "4F"
        32 -> "52"
        33 -> "54"
        34 -> "57"
        35 -> "59"
        36 -> "5C"
        37 -> "5E"
        38 -> "61"
        39 -> "63"
        40 -> "66"
        41 -> "69"
        42 -> "6B"
        43 -> "6E"
        44 -> "70"
        45 -> "73"
        46 -> "75"
        47 -> "78"
        48 -> "7A"
        49 -> "7D"
        50 -> "80"
        51 -> "82"
        52 -> "85"
        53 -> "87"
        54 -> "8A"
        55 -> "8C"
        56 -> "8F"
        57 -> "91"
        58 -> "94"
        59 -> "96"
        60 -> "99"
        61 -> "9C"
        62 -> "9E"
        63 -> "A1"
        64 -> "A3"
        65 -> "A6"
        66 -> "A8"
        67 -> "AB"
        68 -> "AD"
        69 -> "B0"
        70 -> "B3"
        71 -> "B5"
        72 -> "B8"
        73 -> "BA"
        74 -> "BD"
        75 -> "BF"
        76 -> "C2"
        77 -> "C4"
        78 -> "C7"
        79 -> "C9"
        80 -> "CC"
        81 -> "CF"
        82 -> "D1"
        83 -> "D4"
        84 -> "D6"
        85 -> "D9"
        86 -> "DB"
        87 -> "DE"
        88 -> "E0"
        89 -> "E3"
        90 -> "E6"
        91 -> "E8"
        92 -> "EB"
        93 -> "ED"
        94 -> "F0"
        95 -> "F2"
        96 -> "F5"
        97 -> "F7"
        98 -> "FA"
        99 -> "FC"
        else -> "FF"
    }
}

/**
 * Fades the view from full opacity to 0.6 over 300 ms, then sets its visibility to `type`,
 * INVISIBLE by default. Without `fillAfter` the alpha returns to 1 at the end, but the view is
 * hidden at that point.
 */
fun fadeOutAndGone(img: View, type: Int = View.INVISIBLE) {
    val animate: Animation =
        AlphaAnimation(1f, 0.6f).apply {
            interpolator = AccelerateInterpolator()
            duration = 300
        }
    animate.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            img.visibility = type
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
    })
    img.startAnimation(animate)
}

/**
 * A disabled view is dimmed to 0.4 alpha and stops receiving clicks; an enabled one returns to
 * full alpha.
 */
fun setClickable(view: View, isClick: Boolean) {
    if (isClick) {
        view.alpha = 1f
        view.isEnabled = true
    } else {
        view.alpha = 0.4f
        view.isEnabled = false
    }
}

/**
 * Shows `viewMain` and runs `actionShow`, then hides it and runs `actionHide` after `time` ms if
 * it is still visible. When `isShowView` is true nothing happens. The caller must track the shown
 * state itself, because only a local copy is updated.
 */
fun handlerToShowHideViews(
    handler: Handler, isShowView: Boolean, actionShow: () -> Unit, actionHide: () -> Unit,
    time: Long,
    viewMain: View,
) {
    // `isShow` is a local copy, so its changes never reach the caller's variable.
    var isShow = isShowView
    if (!isShow) {
        viewMain.visibility = View.VISIBLE
        isShow = true
        actionShow()
        // Both steps are posted on the given handler, so the caller can cancel a pending auto-hide
        // with `removeCallbacksAndMessages`.
        handler.post {
            if (viewMain.visibility == View.VISIBLE) {
                handler.postDelayed(
                    {
                        // This check skips hiding, and `actionHide`, when something else has
                        // already hidden the view.
                        if (viewMain.visibility == View.VISIBLE) {
                            isShow = false
                            viewMain.visibility = View.GONE
                            actionHide()
                        }
                    },
                    time,
                )
            }
        }
    }
}

/**
 * Returns the first non-loopback address of the requested family, in interface order. Any
 * exception, such as a null interface enumeration, gives "", as does finding no match.
 */
fun getIPAddress(useIPv4: Boolean): String {
    try {
        val interfaces: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
        for (intf in interfaces) {
            val addrs: List<InetAddress> = Collections.list(intf.getInetAddresses())
            for (addr in addrs) {
                if (!addr.isLoopbackAddress) {
                    val sAddr = addr.getHostAddress()
                    // A colon marks an IPv6 address; IPv4 text never contains one.
                    val isIPv4 = sAddr.indexOf(':') < 0
                    if (useIPv4) {
                        if (isIPv4) return sAddr
                    } else {
                        if (!isIPv4) {
                            // The zone after '%' is removed and the rest uppercased, so
                            // "fe80::1%wlan0" → "FE80::1".
                            val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                            return if (delim < 0) sAddr.uppercase() else sAddr.substring(0, delim).uppercase()
                        }
                    }
                }
            }
        }
    } catch (ignored: Exception) {
    }
    return ""
}

/**
 * Decodes Base64 into image bytes and returns null when they are not a decodable image. Malformed
 * Base64 throws IllegalArgumentException and is not caught.
 */
fun convertBase64toBitmap(encodedImage: String): Bitmap? {
    val decodedString: ByteArray
    // The java.util basic decoder on API 26+ rejects line breaks, which Android's DEFAULT decoder
    // tolerates.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        decodedString = java.util.Base64.getDecoder().decode(encodedImage)
    } else {
        decodedString = android.util.Base64.decode(encodedImage, android.util.Base64.DEFAULT)
    }
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
}

// Receiver forms of the helpers above, as most callers write them.
@JvmName("changeStatusBarByKeyExt") fun Activity.changeStatusBarByKey(key: String) = changeStatusBarByKey(this, key)
@JvmName("isNotificationChannelEnabledExt") fun Context.isNotificationChannelEnabled(channelId: String) = isNotificationChannelEnabled(this, channelId)
@JvmName("isDarkModeExt") fun Context.isDarkMode() = isDarkMode(this)
@JvmName("isScreenLockedExt") fun Context.isScreenLocked() = isScreenLocked(this)
@JvmName("isGooglePlayServicesAvailableExt") fun Context.isGooglePlayServicesAvailable() = isGooglePlayServicesAvailable(this)
@JvmName("isOnlineExt") fun Context.isOnline() = isOnline(this)
@JvmName("isHuaweiExt") fun Context.isHuawei() = isHuawei(this)
@JvmName("showToastExt") fun String.showToast(context: Context) = showToast(this, context)
@JvmName("showToastExt") fun String.showToast(duration: Int, context: Context) = showToast(this, duration, context)
@JvmName("hideKeyboardExt") fun Activity.hideKeyboard() = hideKeyboard(this)
@JvmName("hideKeyboardExt") fun View?.hideKeyboard(context: Context) = hideKeyboard(this, context)
@JvmName("triggerRebirthExt") fun Activity.triggerRebirth(needDelay: Boolean = true) = triggerRebirth(this, needDelay)
@JvmName("getScreenSizeInchesExt") fun Activity.getScreenSizeInches() = getScreenSizeInches(this)
@JvmName("openAppGooglePlayExt") fun Context.openAppGooglePlay() = openAppGooglePlay(this)
@JvmName("openAppsGooglePlayExt") fun Context.openAppsGooglePlay() = openAppsGooglePlay(this)
@JvmName("isWebUrlValidExt") fun CharSequence?.isWebUrlValid() = isWebUrlValid(this)
/**
 * Forwards to the Int receiver form of `toPx`.
 */
fun toPx(value: Int): Int = value.toPx()
