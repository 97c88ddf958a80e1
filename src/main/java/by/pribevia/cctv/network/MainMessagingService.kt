/*
 * Turns intercom and visitor-code push events into Android notifications and tracks a single
 * ringing call. checkRing asks the server whether a call is still ringing before callPush posts
 * the call notification under id 112, starts a looping ringtone and arms a 30-second timeout.
 * updateNotification swaps that notification for a silent accepted variant, while
 * closeNotification, missedPush, showAnsweredSomebody, onLostConnection and the timer tear it
 * down. The prefs flags hasCall and callAccepted, plus the companion's media player and timer,
 * form the shared call state these paths read and reset.
 */
package by.pribevia.cctv.network

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.di.NetworkModule
import by.pribevia.cctv.ui.custom.CustomCountDownTimer
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.intercom.call.IntercomCallingActivity
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.ui.utils.isDarkMode
import by.pribevia.cctv.ui.utils.isNotificationChannelEnabled
import by.pribevia.cctv.ui.utils.isScreenLocked
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sysanex.aipixmobilesdk.AipixSDK
import com.sysanex.aipixmobilesdk.socket.PusherApi
import com.sysanex.aipixmobilesdk.socket.custom.IntercomData
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.PushCodeEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomEvent

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar

import logcat.logcat

/**
 * Each instance keeps its own subscriptions and request-code counter, but the ringtone player,
 * timeout timer and notification id counters live in the companion object and are shared by all
 * instances. With apiManager null, setTokenToServer sends nothing. service is the context that the
 * missed-call and visitor-code PendingIntents are built on.
 */
class MainMessagingService(
    val apiManager: NetworkManager? = null,
    val service: Context,
) {
    /**
     * Receives the subscriptions made by setTokenToServer and checkRing through addTo.
     */
    var compositeDisposable = CompositeDisposable()

    val gson: Gson = GsonBuilder().create()

    var notificationDelayWakelock: PowerManager.WakeLock? = null

    /**
     * Sends prefs.tokenFCM only for a signed-in user, since a null or empty userStorage.token
     * returns early. The safe calls turn the whole chain into a no-op when apiManager is null.
     * Passing an error consumer to subscribe keeps RxJava from raising an unhandled-error
     * exception when the upload fails.
     */
    fun setTokenToServer() {
        if (userStorage.token.isNullOrEmpty()) {
            return
        }
        apiManager?.sendDeviceToken(prefs.tokenFCM)?.subsIoObsMain()
            ?.subscribe({
            }, {
                it.message
                it.stackTrace
            })?.addTo(compositeDisposable)
    }

    /**
     * Registers a ring callback on the pusher. When it fires while App.isVisible() is false,
     * closeNotification clears the call notification, the ringtone and the timeout.
     */
    fun onCreateService() {
        AipixSDK.getPusherAipix().setActionRing {
            if (!App.isVisible()) {
                closeNotification(App.instance)
            }
        }
    }

    fun checkRing(event: IntercomEvent) {
        logcat { "intercomEventBehaviour checkRing" }
        // The elvis return leaves checkRing before any request when the event has no call_id.
        val call = NetworkModule().createServiceClient()?.checkRing(event.data.call_id ?: return)
        call?.subsIoObsMain()?.subscribe({
            logcat { "intercomEventBehaviour ring = ${it.status}" }
            // Only the exact status string "ring" leads to callPush. Any other status, or a failed
            // request, leaves the device silent.
            if (it.status == "ring") {
                callPush(event)
            }
        }, {
            logcat { "intercomEventBehaviour it = ${it.message}" }
            it.message
            it.stackTrace
        })?.addTo(compositeDisposable)
    }

    /**
     * Wall-clock milliseconds of the latest callPush. The timeout in startTimer compares against
     * it, so a finish that runs less than 30 s after the newest call cancels nothing.
     */
    var lastCallTime = 0L

    /**
     * Does nothing unless the "intercom" channel is reported enabled. The channel is created
     * before notify so that, on Android 8 and later, the notification has a channel to post to.
     * The prefs flags are set before the ringtone and timer start, so the timeout check sees a
     * pending, unaccepted call. Any exception that escapes the inner steps is caught by the outer
     * try and only logged.
     */
    fun callPush(event: IntercomEvent) {
        try {
            if (App.instance.isNotificationChannelEnabled("intercom")) {
                logcat { "intercomEventBehaviour callPush = true NOTIFICATION_CHANNEL_ID = intercom" }
                try {
                    createNotificationChannel(App.instance, "intercom")
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        createNotificationChannel(App.instance, "intercom")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // These flags are the record of a ringing call shared with other components.
                // missedPush, showAnsweredSomebody, onLostConnection and the timeout reset both to
                // false.
                prefs.hasCall = true
                prefs.callAccepted = false
                NotificationManagerCompat.from(App.instance).apply {
                    // Id 112 is the single slot for the call notification. updateNotification
                    // replaces it and closeNotification cancels it by the same id, so only one
                    // incoming call is shown at a time.
                    this.notify(
                        112,
                        createNotificationCall(
                            event,
                            App.instance,
                            isCallAccepted = false
                        )
                    )
                }
                try {
                    val powerManager = App.instance.getSystemService(Context.POWER_SERVICE) as PowerManager

                    notificationDelayWakelock =
                        powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Aivp:notification_delay_lock").apply {
                            // With reference counting off, one release undoes any number of
                            // acquires.
                            setReferenceCounted(false)
                        }
                } catch (e: Exception) {
                    logcat { "intercomEventBehaviour catch = ${e.message}" }
                    e.printStackTrace()

                }

                // Play the default ringtone in a loop until the call notification is closed
                mediaPlayer?.release()
                // The companion-level player is replaced, not reused. The previous one was
                // released just before, so ringtones from two calls never overlap, and
                // closeNotification can stop this one from any instance.
                mediaPlayer = MediaPlayer()
                // prepareAsync returns at once, so playback starts only when this listener runs
                // after preparation finishes.
                mediaPlayer?.setOnPreparedListener { mp ->
                    mp?.start()
                }
                mediaPlayer?.setLooping(true)
                // The attributes are applied before setDataSource and prepareAsync, as MediaPlayer
                // requires. Ringtone usage with the legacy ring stream ties the sound to the
                // device's ring volume.
                val audioAttrib = AudioAttributes.Builder()
                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                    .setLegacyStreamType(AudioManager.STREAM_RING)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
                mediaPlayer?.setAudioAttributes(audioAttrib)
                // If the default ringtone URI cannot be loaded, the player is released and
                // cleared. The call notification stays up without sound, and closeNotification
                // finds no player to stop.
                try {
                    val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString()
                    mediaPlayer?.setDataSource(App.instance, Uri.parse(uri))
                    mediaPlayer?.prepareAsync()
                } catch (e: Exception) {
                    if (mediaPlayer != null) {
                        mediaPlayer?.release()
                        mediaPlayer = null
                    }
                    logcat { "intercomEventBehaviour catch2 = ${e.message}" }
                }
                // Recorded after the ringtone setup and just before the timer starts, so the 30 s
                // timeout is measured from this moment.
                lastCallTime = Calendar.getInstance().timeInMillis
                startTimer(event)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            logcat { "intercomEventBehaviour catch3 = ${e.message}" }
        }
    }

    /**
     * Arms a 30 000 ms countdown with 1 000 ms ticks that does its work only in finish. The new
     * timer replaces the companion reference, so closeNotification stops only the most recently
     * started one.
     */
    fun startTimer(event: IntercomEvent) {
        // Cancels a call that is still unanswered after 30 seconds
        timerTimeout = object : CustomCountDownTimer(30000L, 1000) {
            override fun tick(millisUntilFinished: Long) {
            }

            override fun finish() {
                // All three conditions must hold. Example with callPush at t=0 and again at t=10
                // 000 ms: a finish at t=30 000 computes 30 000 − 30 000 = 0, which is below
                // lastCallTime 10 000, so nothing is cancelled. A finish at t=40 000 gives 10 000
                // ≥ 10 000 and ends the call.
                if (prefs.hasCall && prefs.callAccepted == false && Calendar.getInstance().timeInMillis - 30000L >= lastCallTime) {
                    prefs.hasCall = false
                    prefs.callAccepted = false
                    closeNotification(App.instance)
                    // Only a visible app gets the synthetic INTERCOM_CANCEL_FROM_TIMER event on
                    // intercomEvent. It carries the intercom id and call id, with the four
                    // remaining fields empty.
                    if (App.isVisible()) {
                        intercomEvent.onNext(
                            IntercomEvent(
                                IntercomData(
                                    event.data.id,
                                    event.data.call_id,
                                    "",
                                    "",
                                    "",
                                    ""
                                ),
                                "INTERCOM_CANCEL_FROM_TIMER"
                            )
                        )
                    }
                }
            }

        }
        timerTimeout?.start()
    }

    /**
     * First ends the ringing call: notification, ringtone, timer and both prefs flags. It then
     * forwards the event to intercomEvent only while the app is visible, and posts a missed-call
     * notification only if the "missed_call" channel is enabled.
     */
    fun missedPush(event: IntercomEvent) {
        closeNotification(App.instance)
        prefs.hasCall = false
        prefs.callAccepted = false
        if (App.isVisible()) {
            intercomEvent.onNext(
                event
            )
        }
        if (App.instance.isNotificationChannelEnabled("missed_call")) {
            createNotificationChannel(App.instance, "missed_call")

            NotificationManagerCompat.from(App.instance).apply {
                // Each entry takes a fresh id from the shared counter plus 114, so the first is
                // 115 and the second 116. Entries stack instead of replacing one another and stay
                // clear of 112 and 113.
                this.notify(
                    ++notificationMissedId + 114,
                    createNotificationMissedCall(
                        event
                    )
                )
                // Group summaries are posted only on API 24 and later. The summary id 113 is
                // fixed, so each new entry re-posts the same summary for missed_call_group.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    this.notify(
                        113,
                        createNotificationMissedCallGroup(App.instance)
                    )
            }
            logcat { "notificationAddId = missedPush" }
        }
    }

    /**
     * Delivers a visitor-code push either inside the app or as a notification, never both. If the
     * "intercom" channel is not enabled, nothing happens. A non-null title or body overrides the
     * event's own title and code in the notification.
     */
    fun handlePushOfCodeVisitor(
        event: PushCodeEvent,
        title: String?,
        body: String?
    ) {
        if (App.instance.isNotificationChannelEnabled("intercom")) {
            createNotificationChannel(App.instance, "intercom")
            try {
                var flag = false
                // flag is set only when MainActivity is current and visible and its container
                // shows IntercomsFragment. In that case the fragment takes the data through
                // pushCodeVisitor and handlePush, and no notification is posted.
                if (App.instance.currentActivity is MainActivity && App.isVisible()) {
                    val mainActivity = App.instance.currentActivity as MainActivity
                    val currentFragment =
                        mainActivity.fragmentManager.findFragmentById(mainActivity.containerID)
                    if (currentFragment is IntercomsFragment) {
                        flag = true
                        currentFragment.pushCodeVisitor = event.data
                        currentFragment.handlePush()
                    }
                }
                if (!flag) {
                    NotificationManagerCompat.from(App.instance).apply {
                        // Visitor-code ids count down from -1 (-1, -2, …) using the shared
                        // counter, so they never clash with the positive call and missed-call ids.
                        // Their group summary uses 1111.
                        this.notify(
                            -(++notificationVisitorCodeId),
                            createNotificationPushDeleteCode(
                                event,
                                title,
                                body
                            )
                        )
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            NotificationManagerCompat.from(App.instance).notify(
                                1111,
                                createNotificationPushDeleteGroup()
                            )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Performs the same teardown and visibility-gated forwarding as missedPush, but builds its
     * entry with createHandsetAnsweredNotification. It shares the missed-call id counter and
     * summary id 113, so these entries land in missed_call_group alongside missed calls.
     */
    fun showAnsweredSomebody(event: IntercomEvent) {
        closeNotification(App.instance)
        prefs.hasCall = false
        prefs.callAccepted = false
        if (App.isVisible()) {
            intercomEvent.onNext(
                event
            )
        }
        if (App.instance.isNotificationChannelEnabled("missed_call")) {
            createNotificationChannel(App.instance, "missed_call")

            NotificationManagerCompat.from(App.instance).apply {
                this.notify(
                    ++notificationMissedId + 114,
                    createHandsetAnsweredNotification(
                        event
                    )
                )
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManagerCompat.from(App.instance).notify(
                        113,
                        createNotificationHandsetAnsweredGroup(App.instance)
                    )
                }
            }
        }
    }

    /**
     * Every builder in this class calls this before its own settings. On Android 12 and later it
     * adds the decorated custom-view style, which draws a custom layout inside the system frame. A
     * later setStyle, such as the InboxStyle on group summaries, replaces that style.
     */
    fun setBuilderIcon(builder: NotificationCompat.Builder) {
        with(builder) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setStyle(androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle())
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                setSmallIcon(R.drawable.launch)
            else
                setSmallIcon(R.mipmap.ic_launcher)
        }
    }

    /**
     * Configures the pusher SDK from the stored session. When no user data is stored, the id falls
     * back to 0 (sent as "0") and the access token id to empty.
     */
    fun buildAipixSdk() {
        val apixSdk = AipixSDK.getPusherAipix()

        val userId = App.userStorage.userData?.id ?: 0
        val accessTokenId = App.userStorage.userData?.access_token_id ?: ""
        apixSdk.Builder(
            baseUrl,
            socketUrlFull,
            appKeyFull,
            App.userStorage.token, userId.toString(),
            accessTokenId
        )
    }

    /**
     * Builds the call notification in one of two states from the same event. Ringing
     * (isCallAccepted false) uses channel "intercom" with Accept and Dismiss buttons, a
     * full-screen intent and a ringtone. Accepted (true) uses "intercom_silence" with only a
     * Finish button.
     */
    @SuppressLint("NewApi")
    fun createNotificationCall(
        event: IntercomEvent,
        context: Context,
        isCallAccepted: Boolean
    ): Notification {

        // While the app is in the background, this connects the pusher socket, first building the
        // SDK if no PusherApi instance exists yet. closeNotification disconnects it under the same
        // condition.
        if (App.isVisible() == false) {
            if (PusherApi.getInstance() == null)
                buildAipixSdk()
            AipixSDK.getPusherAipix().onConnect()
        }
        logcat { "createNotificationCall is not Visible: ${!App.isVisible()} " }

        val callingActivityPendingIntent =
            getIntercomPendingIntent(
                event,
                context,
                false
            )

        // Each getIntercomPendingIntent call takes a new request code, so these activity intents
        // stay separate even though they target the same activity. The copy used by the Accept
        // button carries INTERCOM_IS_CALL_ACCEPTED true. The body-tap and full-screen copies carry
        // false.
        val callingActivityPendingIntentLockScreen =
            getIntercomPendingIntent(
                event,
                context,
                true
            )

        val callingActivityPendingIntentLockScreen2 =
            getIntercomPendingIntent(
                event,
                context,
                false
            )

        // Dismiss and Finish go to NotificationService rather than to an activity, and the current
        // isCallAccepted value is passed along with the ids.
        val callingActivityCancelPendingIntent =
            getIntercomCancelPendingIntent(
                event,
                context,
                isCallAccepted
            )

        // All button labels come from LocalData by key rather than from string resources. Only the
        // title comes from the event.
        val notificationLayout =
            RemoteViews(context.packageName, R.layout.view_intercom_notification)
        notificationLayout.setTextViewText(R.id.intercom_title, event.data.title)
        notificationLayout.setTextViewText(R.id.intercom_app_name, context.getString(R.string.app_name))
        notificationLayout.setTextViewText(
            R.id.cancel_answer_text,
            if (isCallAccepted) LocalData.getStringForLayoutByKey("finish")
            else LocalData.getStringForLayoutByKey("dismiss")
        )
        notificationLayout.setTextViewText(
            R.id.accept_answer_text,
            LocalData.getStringForLayoutByKey("accept")
        )

        // In the accepted state the Accept button is removed with GONE, which leaves Finish as the
        // only action.
        if (isCallAccepted) {
            notificationLayout.setViewVisibility(R.id.accept_answer, View.GONE)
        } else {
            notificationLayout.setOnClickPendingIntent(
                R.id.accept_answer,
                callingActivityPendingIntentLockScreen
            )
        }
        notificationLayout.setOnClickPendingIntent(R.id.cancel_answer, callingActivityCancelPendingIntent)
        // The channel follows the state. An accepted call re-posted under id 112 goes to the
        // silent channel, so on Android 8 and later it does not ring again.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            context,
            if (isCallAccepted) "intercom_silence"
            else "intercom"
        )

        // On Android 12 and later, the layout keeps its default colours only when the device is
        // both in dark mode and in power-saver mode. Otherwise the title gets black_player_bg and
        // both buttons get the transparent rounded background. Older versions instead tint the
        // builder and paint the whole layout background with that colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val powerManager = App.instance.getSystemService(Context.POWER_SERVICE) as PowerManager

                val isPowerMode = powerManager.isPowerSaveMode

                logcat { "isPowerMode = $isPowerMode !isDarkMode = ${!context.isDarkMode()}" }
                if (context.isDarkMode() && isPowerMode) {
                } else {
                    notificationLayout.setTextColor(R.id.intercom_title, ContextCompat.getColor(context, R.color.black_player_bg))
                    notificationLayout.setInt(
                        R.id.cancel_answer,
                        "setBackgroundResource",
                        R.drawable.background_corner_transparent
                    )
                    notificationLayout.setInt(
                        R.id.accept_answer,
                        "setBackgroundResource",
                        R.drawable.background_corner_transparent
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            builder.setColor(ContextCompat.getColor(context, R.color.black_player_bg))
            notificationLayout.setInt(
                R.id.lnrNotification,
                "setBackgroundResource",
                R.color.black_player_bg
            )
        }

        builder.setColorized(true)

        // The in-layout logo is hidden on Android 12 and later, where setBuilderIcon applies the
        // decorated style whose system header already shows the app icon.
        notificationLayout.setViewVisibility(
            R.id.nameLogo,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) View.GONE else View.VISIBLE
        )

        setBuilderIcon(builder)

        // The notification is ongoing and not auto-cancelled, so only closeNotification's
        // cancel(112) removes it. setOnlyAlertOnce keeps the accepted re-post from
        // updateNotification from alerting again. On a locked screen the category becomes alarm
        // instead of call.
        builder.setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setCategory(if (context.isScreenLocked()) NotificationCompat.CATEGORY_ALARM else NotificationCompat.CATEGORY_CALL)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setShowWhen(true)
            .setContent(notificationLayout)
            .setContentIntent(callingActivityPendingIntent)

        // Only the ringing state gets the full-screen intent and the builder-level ringtone. The
        // builder sound takes effect only on versions before notification channels, since the
        // channel controls sound from Android 8 on.
        if (isCallAccepted == false) {
            builder
                .setFullScreenIntent(callingActivityPendingIntentLockScreen2, true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        }

        return builder.build()
    }

    /**
     * Android treats PendingIntents with equal intents and equal request codes as the same one,
     * because extras are not compared. Bumping this counter before each getActivity keeps
     * FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification.
     */
    var requestCode = 0

    fun getIntercomPendingIntent(
        event: IntercomEvent,
        context: Context,
        isCallAccepted: Boolean
    ): PendingIntent {
        // Packs the event fields into extras for IntercomCallingActivity. CLEAR_TOP with
        // SINGLE_TOP delivers the intent to an existing instance instead of stacking a new one.
        val intent = Intent(context, IntercomCallingActivity::class.java)
            .apply {
                putExtra("CALL_ID", event.data.call_id)
                putExtra("INTERCOM_ID", event.data.id)
                putExtra("INTERCOM_TITLE", event.data.title)
                putExtra("INTERCOM_VIDEO_URL", event.data.video_url)
                putExtra("INTERCOM_CAMERA_ID", event.data.camera_id)
                putExtra("INTERCOM_PUSH_TIME", event.data.call_created_at)
                putExtra(
                    "INTERCOM_IS_CALL_ACCEPTED",
                    isCallAccepted
                )
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            }
        // The counter is incremented before use, so the first request code handed out is 1.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        requestCode++

        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            flags
        )
    }

    fun getIntercomCancelPendingIntent(
        event: IntercomEvent,
        context: Context,
        isCallAccepted: Boolean
    ): PendingIntent {
        val intent = Intent(context, NotificationService::class.java).apply {
            action = "INTERCOM_CANCEL_ACTION"
            putExtra("CALL_ID", event.data.call_id)
            putExtra("INTERCOM_ID", event.data.id)
            putExtra(
                "INTERCOM_IS_CALL_ACCEPTED",
                isCallAccepted
            )
        }
        // The request code is fixed at 0, and all cancel intents match (same component and action,
        // extras ignored). FLAG_CANCEL_CURRENT therefore invalidates the previous cancel
        // PendingIntent, and only the latest call's button stays live.
        val flags = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getService(
            context,
            0,
            intent,
            flags
        )
    }

    /**
     * Title and body come from the event's notification part and may be null. Tapping opens
     * MainActivity through a PendingIntent built on the service context, and setAutoCancel removes
     * the entry on that tap.
     */
    fun createNotificationMissedCall(
        event: IntercomEvent
    ): Notification {

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            App.instance,
            "missed_call"
        )

        setBuilderIcon(builder)
        builder
            .setColor(ContextCompat.getColor(App.instance, R.color.colorPrimary))
            .setContentTitle(
                event.notification?.title
            )
            .setContentText(
                event.notification?.body
            )
            .setContentIntent(
                getIntercomMissedPendingIntent(
                    event,
                    service
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setGroup("missed_call_group")

        return builder.build()
    }

    /**
     * Summary entry for missed_call_group, under which API 24 and later bundle the individual
     * missed-call and answered entries.
     */
    fun createNotificationMissedCallGroup(
        context: Context
    ): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            context,
            "missed_call"
        )
        setBuilderIcon(builder)
        builder
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setGroup("missed_call_group")
            .setGroupSummary(true)
            .setStyle(NotificationCompat.InboxStyle())

        return builder.build()
    }

    /**
     * Caller-supplied title and body take priority. When either is null, the event's own title or
     * code is shown instead.
     */
    fun createNotificationPushDeleteCode(
        event: PushCodeEvent,
        title: String?,
        body: String?
    ): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            App.instance,
            "intercom"
        )

        setBuilderIcon(builder)

        builder
            .setColor(ContextCompat.getColor(App.instance, R.color.colorPrimary))
            .setContentTitle(
                title ?: event.data.title
            )
            .setContentText(
                body ?: event.data.code
            )
            .setContentIntent(
                getIntercomCodeVisitorPendingIntent(
                    event
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setGroup("intercom_group")

        return builder.build()
    }

    /**
     * Summary for intercom_group, always posted under the fixed id 1111 by
     * handlePushOfCodeVisitor.
     */
    fun createNotificationPushDeleteGroup(): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            App.instance,
            "intercom"
        )

        setBuilderIcon(builder)

        builder
            .setColor(ContextCompat.getColor(App.instance, R.color.colorPrimary))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setGroup("intercom_group")
            .setGroupSummary(true)
            .setStyle(NotificationCompat.InboxStyle())

        return builder.build()
    }

    /**
     * Unlike createNotificationMissedCall, this falls back to empty strings when the event has no
     * notification title or body.
     */
    fun createHandsetAnsweredNotification(
        event: IntercomEvent
    ): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            App.instance,
            "missed_call"
        )

        setBuilderIcon(builder)
        builder
            .setColor(ContextCompat.getColor(App.instance, R.color.colorPrimary))
            .setContentTitle(
                event.notification?.title ?: ""
            )
            .setContentText(
                event.notification?.body ?: ""
            )
            .setContentIntent(
                getIntercomMissedPendingIntent(
                    event,
                    service
                )
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setGroup("missed_call_group")

        return builder.build()
    }

    fun createNotificationHandsetAnsweredGroup(
        context: Context
    ): Notification {
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            context,
            "missed_call"
        )
        setBuilderIcon(builder)
        builder
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setShowWhen(true)
            .setGroup("missed_call_group")
            .setGroupSummary(true)
            .setStyle(NotificationCompat.InboxStyle())

        return builder.build()
    }

    /**
     * event.data is read with safe calls, so a missing data object yields null extras rather than
     * an exception.
     */
    fun getIntercomMissedPendingIntent(
        event: IntercomEvent,
        context: Context
    ): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
            .apply {
                putExtra(
                    "INTERCOM_CAMERA_ID",
                    event.data?.camera_id
                )
                putExtra("INTERCOM_PUSH_TIME", event.data?.call_created_at)
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                        or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
            }
        // FLAG_ONE_SHOT lets each PendingIntent fire only once. The fresh request code keeps every
        // notification's intent separate.
        val flags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        requestCode++
        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            flags
        )
    }

    /**
     * Only the visitor-code id is passed to MainActivity. Unlike the other activity intents, no
     * launch flags are added here.
     */
    fun getIntercomCodeVisitorPendingIntent(
        event: PushCodeEvent
    ): PendingIntent {
        val openIntent = Intent(App.instance, MainActivity::class.java)
        openIntent.putExtra("INTERCOM_CODE_VISITOR_ID", event.data.id)
        val flags = PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        requestCode++
        return PendingIntent.getActivity(
            service,
            requestCode,
            openIntent,
            flags
        )
    }

    /**
     * Returns early when the helper reports the channel disabled, or below Android 8, where
     * channels do not exist. HIGH importance allows heads-up display, and the name is looked up in
     * LocalData by channel id. Android keeps the importance and sound of a channel that already
     * exists, so calling this on every push can only refresh the name. Errors are logged and
     * swallowed, so callers continue after a failure.
     */
    @SuppressLint("NewApi")
    fun createNotificationChannel(context: Context, channelId: String) {

        logcat { "createNotificationChannel = $channelId" }

        try {
            if (!context.isNotificationChannelEnabled(channelId)) {
                return
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }
            val importance = NotificationManager.IMPORTANCE_HIGH
            val name = LocalData.getStringForLayoutByKey(channelId)
            val channel =
                NotificationChannel(channelId, name, importance)
            // Only the silent channel drops its sound. Every other id gets vibration and lights.
            if (channelId == "intercom_silence") {
                channel.setSound(null, null)
            } else {
                channel.enableVibration(true)
                channel.enableLights(true)
            }
            val notificationManager =
                NotificationManagerCompat.from(context)
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel)
        } catch (e: Exception) {
            e.printStackTrace()
            e.message
            logcat { "e.message = ${e.message}" }
        }
    }

    /**
     * Switches the call to its accepted state by re-posting under id 112, which replaces the
     * ringing version. The silent channel is ensured first because createNotificationCall selects
     * it when isCallAccepted is true. The ringtone, the timer and the prefs flags are left
     * untouched.
     */
    fun updateNotification(event: IntercomEvent, context: Context) {
        logcat { "updateNotification" }

        createNotificationChannel(context, "intercom_silence")
        NotificationManagerCompat.from(context).apply {

            this.notify(
                112,
                createNotificationCall(
                    event,
                    context,
                    isCallAccepted = true
                )
            )
        }
    }

    /**
     * Tears down the call state held outside prefs: the 112 notification, the pusher connection
     * (only while the app is in the background), the looping ringtone and the timeout timer. The
     * prefs flags are reset by the callers. Nulling the companion references lets the next
     * callPush start fresh, and the safe calls skip a player or timer that is already gone.
     */
    fun closeNotification(context: Context) {
        logcat { "closeNotification mediaPlayer = ${mediaPlayer == null}" }

        NotificationManagerCompat.from(context).cancel(112)
        if (App.isVisible() == false) {
            AipixSDK.getPusherAipix().onDisconnect()
            if (context is IntercomCallingActivity) {
                logcat { " is IntercomCallingActivity" }
                logcat { " is IntercomCallingActivity" }
            } else {
                logcat { " not IntercomCallingActivity" }
                logcat { " context is $context" }
            }
        }
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        timerTimeout?.stop()
        timerTimeout = null
    }

    /**
     * Drops a pending call only while the app is in the background. If the app is visible, the
     * call and its flags are left as they are.
     */
    fun onLostConnection() {
        if (prefs.hasCall && App.isVisible() == false) {
            prefs.hasCall = false
            prefs.callAccepted = false
            closeNotification(App.instance)
        }
    }

    /**
     * Process-wide state shared by every instance. There is one ringtone player and one timeout
     * timer, and the id counters keep rising across instances until the process ends.
     */
    companion object {
        var mediaPlayer: MediaPlayer? = null

        var timerTimeout: CustomCountDownTimer? = null

        var notificationMissedId = 0

        var notificationVisitorCodeId = 0
    }
}
