/*
 * Runs an incoming intercom call over the lock screen: it streams the intercom's RTSP video onto a
 * TextureView surface and, once the call is answered, carries two-way audio through a
 * SIP-over-WebSocket session with a WebRTC client. Call data comes from intent extras. The
 * presenter answers, declines, ends or opens the door, and its startSipSession callback supplies
 * the host, number and path for the socket. isCallAccepted, isCallOpenDoor, prefs.hasCall and
 * prefs.callAccepted steer most branches. onCreate reads extras, subscribes to intercom events and
 * checks audio permission before any video or answer UI appears; user-driven endings go through
 * sendBye into cancelCall.
 */
package by.pribevia.cctv.ui.intercom.call

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.TextureView
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.network.MessagingService
import by.pribevia.cctv.ui.dialogs.DialogInternetUtils
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.player.rtsp.RtspThread
import by.pribevia.cctv.ui.player.zoom.ZoomableTextureView
import by.pribevia.cctv.ui.receiver.NetworkStateReceiverForActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.file_manager.Permissions
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.copyToClipBoard
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.obsIO
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isVisible
import by.pribevia.cctv.prefs
import by.pribevia.cctv.userStorage

import com.google.android.exoplayer2.ExoPlayer
import com.sysanex.aipixmobilesdk.models.IntercomAnswer
import com.sysanex.aipixmobilesdk.socket.custom.IntercomData
import com.sysanex.aipixmobilesdk.socket.custom.IntercomEvent
import com.sysanex.aipixmobilesdk.socket.custom.intercomEvent

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.KeyStore
import java.security.SecureRandom

import javax.inject.Inject
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import logcat.logcat

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.logging.HttpLoggingInterceptor

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * Acts as the presenter's view, owns the lifecycle of the video TextureView's surface, and
 * receives RTCAudioManager device events, which it ignores.
 */
class IntercomCallingActivity : AppCompatActivity(), IntercomCallingContract.View,
    TextureView.SurfaceTextureListener, RTCAudioManager.AudioManagerEvents {

    /**
     * Filled by App.appComponent in onCreate. onDestroy checks isInitialized before detaching,
     * because it is lateinit.
     */
    @Inject
    lateinit var presenter: IntercomCallingContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intercom_calling)
        // These window flags let the call show over the keyguard and wake the screen from the
        // first frame. showWhenLockedAndTurnScreenOn below applies the matching per-activity
        // settings for newer API levels.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
        )
        logcat { "onCreate" }
        App.appComponent?.inject(this)
        // attachView needs the injection on the previous line to have set presenter; otherwise the
        // lateinit access throws.
        presenter.attachView(this)

        // Keep the screen on while calling
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        logcat { "surface = null ${surface == null}" }
        // Video must not start until the TextureView reports a fresh surface through
        // onSurfaceTextureAvailable or onSurfaceTextureUpdated.
        surface = null
        testLogs.append("onCreate; clear surface\n")
        (findViewById<ZoomableTextureView>(R.id.surfaceViewVideo))?.surfaceTextureListener =
            this

        if (!isDestroyed && !isFinishing) changeStatusBarByKey(this, "KEY_INTERCOM_BG")
        showWhenLockedAndTurnScreenOn()

        // One button with two roles: before the call is accepted it answers, and afterwards it
        // toggles the microphone.
        findViewById<ImageView>(R.id.iv_answer_call)?.setSafeOnClickListener {
            if (isCallAccepted) {
                isMicrophoneTurnOn = !isMicrophoneTurnOn
                changeMicrophoneImageAndSound()
            } else {
                answerCall()
            }
        }
        findViewById<ImageView>(R.id.iv_speakerphone)?.setSafeOnClickListener {
            isSpeakerphoneTurnOn = !isSpeakerphoneTurnOn
            changeSpeakerphoneImageAndSound()
        }
        // If the call is already accepted, this hangs up and asks the presenter to open the door
        // right away. Otherwise it marks isCallOpenDoor and answers first. The door is then opened
        // through cancelOpenedDoor and cancelCall once the SIP side reports back.
        findViewById<ImageView>(R.id.iv_open_door)?.setSafeOnClickListener {
            if (isCallAccepted) {
                sendBye()
                presenter.openDoor(intercomId)
            } else {
                isCallOpenDoor = true
                answerCall()
            }
        }
        findViewById<ImageView>(R.id.iv_cancel_call)?.setSafeOnClickListener {
            // The prefs flags are cleared here, before sendBye. cancelCall later clears them
            // again, since its cancel path is also reached from other entry points.
            prefs.hasCall = false
            prefs.callAccepted = false
            sendBye()
        }

        // Tapping the SIP label copies the accumulated testLogs text to the clipboard.
        findViewById<TextView>(R.id.sipLabel)?.setSafeOnClickListener {
            copyToClipBoard(this, testLogs.text) {}
        }

        // newBundle holds extras from a later intent delivered by onNewIntent. It is read here
        // only, and it is nulled so each bundle is used once. Without it, the launching intent's
        // extras apply.
        if (newBundle == null) getExtras(intent.extras)
        else {
            getExtras(newBundle)
            newBundle = null
        }
        // The subscription starts before the permission check, so a remote cancel is still handled
        // while the permission dialog is open.
        onMessageEventPusherAipix()
        checkAudioPermission()
    }

    /**
     * Only stores the new extras. This instance keeps its current call fields until onCreate runs
     * again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        newBundle = intent?.extras
    }

    /**
     * With audio permission missing, a dialog either requests it (the result arrives in
     * onRequestPermissionsResult) or shows the denial toast. With permission granted but
     * prefs.hasCall false, the call is already over, so the app returns to MainActivity, reusing
     * an existing instance through CLEAR_TOP and SINGLE_TOP, and this screen finishes.
     */
    private fun checkAudioPermission() {
        if (!Permissions.hasAudioPermission(this)) {
            val alertDialog =
                DialogInternetUtils().showSimpleAlertDialog(
                    this,
                    LocalData.getStringForLayoutByKey("audio_permissions_required"),
                    LocalData.getStringForLayoutByKey("audio_permissions_needs"),
                    LocalData.getStringForLayoutByKey("grant"),
                    { Permissions.requestAudioPermission(this) },
                    LocalData.getStringForLayoutByKey("deny"),
                    { onCameraPermissionDenied() })
            alertDialog.create().show()
        } else {
            if (prefs.hasCall) {
                onAudioPermissionGranted()
            } else {
                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * An empty intercomId means the extras held no usable call, so the call flags are cleared and
     * the screen closes. Otherwise it shows the video, or the empty placeholder when there is no
     * URL. It then answers at once if the call was already accepted, for example through
     * prefs.callAccepted, or shows the ringing UI.
     */
    fun onAudioPermissionGranted() {
        if (intercomId.isNotEmpty()) {
            (findViewById<TextView>(R.id.tv_intercom_title))?.text = intercomTitle
            if (intercomVideoUrl.isNotEmpty()) {
                showVideo()
            } else showEmptyScreen(true)
            if (isCallAccepted) answerCall()
            else showInitialScreen()
        } else {
            prefs.hasCall = false
            prefs.callAccepted = false
            finish()
        }
    }

    /**
     * Called only from startSocket, so audioManager stays null until a SIP session begins. It
     * starts unmuted and routed to the earpiece; the mic and speaker toggles adjust it afterwards.
     */
    private fun createAudioManager() {
        audioManager = RTCAudioManager.create(this)
        audioManager?.mute(false)
        audioManager?.setDefaultAudioDevice(RTCAudioManager.AudioDevice.EARPIECE)
    }

    private var newBundle: Bundle? = null

    /**
     * Missing string extras become empty strings, while cameraId stays null. event is built here
     * and is later passed to analytics, so getExtras must run before answerCall, startSipSession
     * or doorOpened.
     */
    private fun getExtras(bundle: Bundle?) {
        callId = bundle?.getString("CALL_ID") ?: ""
        intercomId = bundle?.getString("INTERCOM_ID") ?: ""
        intercomTitle = bundle?.getString("INTERCOM_TITLE") ?: ""
        intercomVideoUrl = bundle?.getString("INTERCOM_VIDEO_URL") ?: ""
        testLogs.append("getExtras; intercomVideoUrl = $intercomVideoUrl\n")
        // When prefs.callAccepted is already true, the extra is ignored and the call counts as
        // answered.
        isCallAccepted = prefs.callAccepted ||
            bundle?.getBoolean("INTERCOM_IS_CALL_ACCEPTED") ?: false
        cameraId = bundle?.getString("INTERCOM_CAMERA_ID")
        createdAt = bundle?.getString("INTERCOM_PUSH_TIME") ?: ""
        event = IntercomEvent(
            IntercomData(
                intercomId,
                callId,
                intercomTitle,
                intercomVideoUrl,
                createdAt,
                cameraId
            ),
            "intercom_ring"
        )
        logcat { "getExtras intercomId = $intercomId" }
    }

    /**
     * Remote SDP offers go to rtcClient, and ICE candidates are only logged. rtcClient must
     * already be initialized; this holds because the listener is created only right after
     * RTCClient in actionCreatePeerConnection.
     */
    private fun createSignallingClientListener() = object : SignalingClientListener {
        override fun onOfferReceived(description: SessionDescription) {
            logcat { "onOfferReceived: $description" }
            rtcClient.onRemoteSessionReceived(description)
        }

        override fun onIceCandidateReceived(iceCandidate: IceCandidate) {
            logcat { "onIceCandidateReceived: $iceCandidate" }
        }

        override fun onIceCandidateReceived() {
            logcat { "onIceCandidateReceived: ok" }
        }

        override fun onCallEnded() {
            logcat { "onCallEnded called" }
            rtcClient.endCall()
        }
    }

    /**
     * Wait before using a new surface: 1000 ms on API levels above 30, otherwise 2000 ms.
     */
    private val DELAY_LOAD_SURFACE: Long = if (Build.VERSION.SDK_INT > 30) 1000 else 2000

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        logcat { "onSurfaceTextureAvailable isDestroyed = $isDestroyed isFinishing = $isFinishing" }
        // The activity state is checked again after the delay, because the activity may have
        // finished in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            logcat { "onSurfaceTextureAvailable isDestroyed = $isDestroyed isFinishing = $isFinishing" }
            if (!isDestroyed && !isFinishing) {
                this.surface = Surface(surface)
                testLogs.append("onSurfaceTextureAvailable; set surface\n")
                isSurfaceInstalled = true
                showVideo()
            }
        }, DELAY_LOAD_SURFACE)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    /**
     * The RTSP thread is stopped before the Surface is released, so it no longer holds a surface
     * that is about to go away.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        logcat { "onSurfaceTextureDestroyed" }
        stopRtspThread()
        this.surface?.release()
        this.surface = null
        testLogs.append("onSurfaceTextureDestroyed; release surface\n")
        // Returning true lets the TextureView release the SurfaceTexture.
        return true
    }

    /**
     * Runs on every new frame. When no Surface exists, for example after the RTSP error path
     * released it, it wraps the texture and retries showVideo. The rtspThread null check in
     * showVideo keeps repeated calls from starting a second stream.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        testLogs.append("onSurfaceTextureUpdated; surface = ${this.surface}\n")
        if (this.surface == null) {
            this.surface = Surface(surface)
            testLogs.append("onSurfaceTextureUpdated; set new surface\n")
            isSurfaceInstalled = true
            logcat { "onSurfaceTextureAvailable onSurfaceTextureUpdated: showVideo()" }
            showVideo()
        }
        isSurfaceInstalled = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            Permissions.AUDIO_PERMISSION_REQUEST_CODE -> {
                // Request code 111 with a non-empty result, all granted, continues the call. An
                // empty grantResults means the request was interrupted. Any other code or
                // result shows the denial toast.
                if (grantResults.isNotEmpty() &&
                    grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    onAudioPermissionGranted()
                    return
                }
            }
        }
        onCameraPermissionDenied()
    }

    /**
     * Only shows a toast. The call screen stays open, and no new permission request is made.
     */
    private fun onCameraPermissionDenied() {
        Toast.makeText(this, "Audio Permission Denied", Toast.LENGTH_LONG).show()
    }

    override fun onResume() {
        super.onResume()
        // The progress bar is hidden 5000 ms after each resume, whether or not video has arrived.
        Handler(Looper.getMainLooper()).postDelayed({
            hideProgressbar()
        }, 5000)
        // The null check keeps the receiver from being registered twice. onPause unregisters it
        // and nulls it again, so each resume registers exactly one receiver.
        if (networkStateReceiver == null) {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            networkStateReceiver = NetworkStateReceiverForActivity(this)
            registerReceiver(networkStateReceiver, filter)
        }
    }

    override fun onPause() {
        super.onPause()
        logcat { "onMessageEventPusherAipix removeLD" }
        playbackPosition = mediaPlayer?.currentPosition ?: 0
        networkStateReceiver?.let {
            unregisterReceiver(it)
            networkStateReceiver = null
        }
    }

    /**
     * Restarts the stream after onStop stopped it, provided a surface still exists. On a first
     * start the surface is null, so nothing happens until the texture callbacks fire.
     */
    override fun onStart() {
        super.onStart()
        showVideo()
    }

    override fun onStop() {
        // Refreshes the notification for an active accepted call while the screen is hidden. The
        // RTSP stop is posted to the main looper, so it runs after onStop returns.
        if (prefs.hasCall && isCallAccepted) updateNotification()
        Handler(Looper.getMainLooper()).post {
            stopRtspThread()
        }
        super.onStop()
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {

    }

    override fun onAudioDeviceChanged(
        selectedAudioDevice: RTCAudioManager.AudioDevice,
        availableAudioDevices: Set<RTCAudioManager.AudioDevice>
    ) {

    }

    /**
     * The dialog's continue action calls sendBye, so confirming it ends the call.
     */
    fun onLostConnection() {
        var alertDialog =
            DialogInternetUtils().showSimpleAlertDialog(
                this,
                LocalData.getStringForLayoutByKey("no_connection"),
                LocalData.getStringForLayoutByKey("call_will_be_ended"),
                LocalData.getStringForLayoutByKey("continue_text"),
                { sendBye() })
        alertDialog.create().show()
    }

    /**
     * Set by answerCall and cleared by every cancel path. It decides the answer button's role and
     * which presenter call cancelCall makes.
     */
    private var isCallAccepted = false
    private var isMicrophoneTurnOn = true
    /**
     * True when the door button was tapped before answering; cancelOpenedDoor and cancelCall read
     * it to open the door instead of ending the call.
     */
    private var isCallOpenDoor = false
    private var isSpeakerphoneTurnOn = false

    /**
     * Ringing state: 16 dp padding (answerCall uses 15), mic reset to on, speaker reset to off,
     * pulsing answer halo, and speakerphone controls hidden.
     */
    private fun showInitialScreen() {
        val paddingPx = 16.toPx()
        findViewById<ImageView>(R.id.iv_answer_call)?.setPadding(
            paddingPx, paddingPx, paddingPx, paddingPx
        )
        findViewById<LocalizedTextView>(R.id.tv_cancel_call)?.text =
            LocalData.getStringForLayoutByKey("dismiss")

        isMicrophoneTurnOn = true
        changeMicrophoneImageAndSound()
        isSpeakerphoneTurnOn = false
        changeSpeakerphoneImageAndSound()

        showCallAnimation()
        findViewById<LocalizedTextView>(R.id.tv_intercom_text)?.isGone(false)
        findViewById<ImageView>(R.id.iv_answer_call_add)?.isGone(false)
        findViewById<ImageView>(R.id.iv_speakerphone)?.isGone(true)
        findViewById<LocalizedTextView>(R.id.tv_speakerphone)?.isGone(true)
    }

    private fun showCallAnimation() {
        // Fades from fully opaque to transparent in 1000 ms and repeats without end until
        // stopCallAnimation clears it.
        val anim = AlphaAnimation(1f, 0f)
        anim.duration = 1000
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.iv_answer_call_add)?.startAnimation(anim)
    }

    private fun stopCallAnimation() {
        findViewById<ImageView>(R.id.iv_answer_call_add)?.clearAnimation()
    }

    /**
     * Builds an event with the same fields as the one from getExtras. If getMainServices returns
     * null, no notification is updated.
     */
    private fun updateNotification() {
        val event = IntercomEvent(
            IntercomData(
                intercomId,
                callId,
                intercomTitle,
                intercomVideoUrl,
                createdAt,
                cameraId
            ),
            "intercom_ring"
        )
        logcat { "updateNotification()" }
        MessagingService().getMainServices()?.updateNotification(event, this)
    }

    private var playbackPosition = 0
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Owned by this activity. It is created from the TextureView's SurfaceTexture and released on
     * texture destruction, RTSP error and onDestroy. While it is null, showVideo cannot start a
     * stream.
     */
    private var surface: Surface? = null
    private var cameraId: String? = null

    /**
     * Non-null exactly while a stream thread exists. showVideo uses this to avoid starting a
     * second thread, and stopRtspThread resets it.
     */
    var rtspThread: RtspThread? = null
    /**
     * Assigned only inside actionCreatePeerConnection, once the SIP invite has arrived.
     */
    private lateinit var rtcClient: RTCClient

    private var networkStateReceiver: NetworkStateReceiverForActivity? = null
    private var exoPlayer: ExoPlayer? = null

    private var audioManager: RTCAudioManager? = null

    private var callId = ""
    private var intercomId = ""
    private var intercomTitle = ""
    private var intercomVideoUrl = ""
    private var createdAt = ""
    private lateinit var event: IntercomEvent

    private var webSocket: WebSocket? = null
    private var signallingClient: SignalingClient? = null
    private var inviteMessage: InviteMessage? = null
    private var regMessage: RegistrationMessage? = null

    /**
     * Filled by startSipSession just before startSocket opens the WebSocket to sipPath.
     */
    private var sipDomain = ""
    private var sipNumber = ""
    private var sipPath = ""

    private var mClient: OkHttpClient? = null

    private var webSocketCallListener: WebSocketCallListener? = null

    private var intercomEventDisposable: Disposable? = null

    /**
     * Looked up from the layout on every access. It collects diagnostic lines that the SIP label
     * copies to the clipboard.
     */
    private val testLogs: EditText
        get() = findViewById(R.id.testLogs)

    /**
     * Runs 2000 ms later and checks isCallOpenDoor at that moment, so if cancelCall already opened
     * the door and cleared the flag, nothing happens. cancelCall(false) keeps the activity and
     * socket open; doorOpened finishes the screen after the presenter confirms.
     */
    fun cancelOpenedDoor() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (isCallOpenDoor) {
                sendBye()
                cancelCall(false)
            }
        }, 2000)
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun startSocket() {
        // A non-null webSocket means a session already exists, so repeated startSipSession calls
        // do not open a second socket. cancelOrEndCall and cancelCall reset it to null.
        if (webSocket == null) {
            createAudioManager()

            mClient = getOkHttpClient()
            // The UUID, together with the SIP number and domain, identifies this client to the
            // listener that builds the SIP messages.
            val uuid = userStorage.getRandomUuidForCall()
            logcat { "uuid*** = $uuid" }
            webSocketCallListener = WebSocketCallListener(sipNumber, sipDomain, uuid)
            webSocket = mClient?.newWebSocket(
                Request.Builder().url(sipPath).build(),
                webSocketCallListener!!
            )

            webSocketCallListener?.actionCancelCall = {
                cancelCallAfterBye()
            }
            webSocketCallListener?.actionCancelOpened = {
                cancelOpenedDoor()
            }
            // Stores the invite and registration messages and creates the RTCClient, passing
            // sendOk as the callback that returns the local SDP. It then starts microphone
            // capture. A SignalingClient is created only when both a peer connection and an invite
            // exist.
            webSocketCallListener?.actionCreatePeerConnection = { invite, reg ->
                inviteMessage = invite
                regMessage = reg
                rtcClient =
                    RTCClient(invite, reg, application, ::sendOk)
                if (::rtcClient.isInitialized) rtcClient.startAudioCapture()
                if (rtcClient.peerConnection != null && inviteMessage != null) {
                    signallingClient =
                        SignalingClient(invite, createSignallingClientListener())
                    logcat { "signallingClient created" }
                } else logcat { "signallingClient not created" }
            }

            mClient?.dispatcher?.executorService?.shutdown()
        }
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    private fun getOkHttpClient(): OkHttpClient {
        var builder = OkHttpClient.Builder()
        // Validates the SIP socket's server certificate against the platform trust store
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        // first throws NoSuchElementException if the factory offers no X509TrustManager.
        val trustManager = trustManagerFactory.trustManagers
            .first { it is X509TrustManager } as X509TrustManager

        val sslContext = SSLContext.getInstance(
            if (Build.MANUFACTURER.equals("HUAWEI", ignoreCase = true)) "SSL" else "TLS"
        )
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())

        val sslSocketFactory = sslContext.socketFactory
        builder.sslSocketFactory(sslSocketFactory, trustManager)
        return builder.addInterceptor(
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
        ).addInterceptor(
            headerInterceptor("Sec-WebSocket-Protocol", "sip")
        ).retryOnConnectionFailure(true).build()

    }

    // Adds the given header to every request
    private fun headerInterceptor(name: String, value: String): Interceptor =
        object : Interceptor {
            // header() replaces any existing header with this name instead of adding a second one.
            override fun intercept(chain: Interceptor.Chain): Response =
                chain.proceed(chain.request().newBuilder().header(name, value).build())
        }

    /**
     * Does not call super, so Back is ignored. The call ends only through the cancel, door,
     * remote-cancel or connection-loss paths.
     */
    override fun onBackPressed() {

    }

    /**
     * Presenter callback after the answer request succeeds. Null host, number or SIP path become
     * empty strings before the socket opens.
     */
    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    override fun startSipSession(response: IntercomAnswer) {
        FirebaseAnalyticsManager.logEvent(event, "INTERCOM_CALL_ANSWERED")
        sipDomain = response.host ?: ""
        sipNumber = response.number ?: ""
        sipPath = response.sip ?: ""
        startSocket()
    }

    /**
     * Closes the socket with the WebSocket "going away" code 1001, tears down signalling and
     * resets the accepted flag. It does not release audio, stop video or finish the screen.
     */
    override fun cancelOrEndCall() {
        webSocket?.close(1001, "Android: User exited the call.")
        webSocket = null
        signallingClient?.destroy()
        signallingClient = null
        isCallAccepted = false
    }

    /**
     * Three visual states: not accepted shows the green answer icon and "accept"; accepted with
     * the mic on shows the unmute icon; accepted with the mic off shows the mute icon tinted with
     * the input color. Before startSocket creates audioManager, only the UI changes.
     */
    private fun changeMicrophoneImageAndSound() {
        (findViewById<ImageView>(R.id.iv_answer_call))?.background =
            ContextCompat.getDrawable(
                this, if (!isCallAccepted) R.drawable.ripple_effect_00b410_round
                else if (isMicrophoneTurnOn) R.drawable.ripple_effect_white_30_round_call
                else R.drawable.ripple_effect_white_round_call
            )
        (findViewById<ImageView>(R.id.iv_answer_call))?.setImageResource(
            if (!isCallAccepted) R.drawable.ic_call_answer
            else if (isMicrophoneTurnOn) R.drawable.ic_unmute_microphone
            else R.drawable.ic_mute_microphone
        )
        (findViewById<ImageView>(R.id.iv_answer_call))?.setColorFilter(
            ContextCompat.getColor(
                this, if (isCallAccepted && !isMicrophoneTurnOn) R.color.input else R.color.white
            ), android.graphics.PorterDuff.Mode.SRC_ATOP
        )
        (findViewById<LocalizedTextView>(R.id.tv_answer_call))?.text =
            LocalData.getStringForLayoutByKey(
                if (!isCallAccepted) "accept"
                else if (isMicrophoneTurnOn) "turn_microphone_off"
                else "turn_microphone_on"
            )
        audioManager?.mute(!isMicrophoneTurnOn)
    }

    /**
     * Speaker on gives the solid white background with the input tint, and off gives the
     * translucent background with a white tint. The audio routing follows only once audioManager
     * exists.
     */
    private fun changeSpeakerphoneImageAndSound() {
        (findViewById<ImageView>(R.id.iv_speakerphone))?.background =
            ContextCompat.getDrawable(
                this, if (isSpeakerphoneTurnOn) R.drawable.ripple_effect_white_round_call
                else R.drawable.ripple_effect_white_30_round_call
            )
        (findViewById<ImageView>(R.id.iv_speakerphone))?.setColorFilter(
            ContextCompat.getColor(
                this, if (isSpeakerphoneTurnOn) R.color.input else R.color.white
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        audioManager?.setSpeakerphoneOn(isSpeakerphoneTurnOn)
    }

    /**
     * Only logs the error; the call state is left unchanged.
     */
    override fun handleSipError() {
        logcat { "handleSipError" }
    }

    /**
     * Finishes one second after the toast, unless the screen is already finishing.
     */
    override fun doorOpened() {
        FirebaseAnalyticsManager.logEvent(event, "INTERCOM_DOOR_OPENED")
        showToast(LocalData.getStringForLayoutByKey("door_opened"))
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing) finish()
        }, 1000)
    }

    /**
     * Used when the SIP listener reports a remote cancel. It releases audio, clears the call flags
     * and the notification, but leaves the socket, video and screen in place.
     */
    private fun cancelCallAfterBye() {
        releaseAudio()
        prefs.hasCall = false
        prefs.callAccepted = false
        MessagingService().getMainServices()?.closeNotification(this)
        isCallAccepted = false
    }

    /**
     * Chooses the presenter request: accepted with isCallOpenDoor set opens the door and clears
     * the flag; accepted otherwise ends the call; not accepted declines it. Example: door tapped
     * before answering, then cancelOpenedDoor runs cancelCall(false), which opens the door and
     * keeps the screen up. With isFinishAvailable false, the socket stays open and finish is
     * skipped.
     */
    private fun cancelCall(isFinishAvailable: Boolean = true) {
        releaseAudio()
        if (isCallAccepted) {
            if (isCallOpenDoor) {
                presenter.openDoor(intercomId)
                isCallOpenDoor = false
            } else presenter.endCall(callId)
        } else presenter.cancelCall(callId)

        stopRtspThread()
        prefs.hasCall = false
        prefs.callAccepted = false
        signallingClient?.destroy()
        signallingClient = null
        MessagingService().getMainServices()?.closeNotification(this)
        isCallAccepted = false
        if (isFinishAvailable) {
            webSocket?.close(1001, "Android: User exited the call.")
            webSocket = null
            finish()
        }
    }

    /**
     * Notifies the thread's client, interrupts the thread and drops the reference, so a later
     * showVideo may create a new one. Calling it with no thread does nothing.
     */
    private fun stopRtspThread() {
        logcat { "stopRtspThread()" }
        rtspThread?.onRtspClientStopped()
        rtspThread?.interrupt()
        rtspThread = null
    }

    /**
     * Handed to RTCClient. It sends the SDP answer through the listener on whichever socket is
     * current.
     */
    private fun sendOk(sdp: String) {
        webSocketCallListener?.sendOk(webSocket, sdp)
    }

    /**
     * Signalling is destroyed and BYE is sent first. An unanswered call is then cancelled at once;
     * an accepted one is cancelled 2000 ms later, with the socket still open during that wait.
     */
    private fun sendBye() {
        signallingClient?.destroy()
        signallingClient = null
        webSocketCallListener?.setBye(webSocket)
        if (!isCallAccepted) cancelCall()
        else {
            Handler(Looper.getMainLooper()).postDelayed({
                cancelCall()
            }, 2000)
        }
    }

    /**
     * isCallAccepted is set before the UI refresh, so both change methods draw their accepted
     * variants. presenter.answerCall runs only while prefs.callAccepted is false, so answering
     * again after recreation does not repeat the request. Its success leads to startSipSession.
     */
    private fun answerCall() {
        val tag = if (isCallOpenDoor) "INTERCOM_TAP_ON_OPEN_DOOR" else "INTERCOM_TAP_ON_CALL_ANSWER"
        FirebaseAnalyticsManager.logEvent(event, tag)
        isCallAccepted = true

        val paddingPx = 15.toPx()
        findViewById<ImageView>(R.id.iv_answer_call)?.setPadding(
            paddingPx, paddingPx, paddingPx, paddingPx
        )
        findViewById<LocalizedTextView>(R.id.tv_cancel_call)?.text =
            LocalData.getStringForLayoutByKey("finish")

        MessagingService().getMainServices()?.closeNotification(this)

        changeMicrophoneImageAndSound()
        changeSpeakerphoneImageAndSound()

        stopCallAnimation()
        findViewById<LocalizedTextView>(R.id.tv_intercom_text)?.isGone(true)
        findViewById<ImageView>(R.id.iv_answer_call_add)?.isGone(true)
        findViewById<ImageView>(R.id.iv_speakerphone)?.isGone(false)
        findViewById<LocalizedTextView>(R.id.tv_speakerphone)?.isGone(false)

        if (!prefs.callAccepted) presenter.answerCall(callId)
        prefs.callAccepted = true
    }

    /**
     * Starts a stream only with a surface, no running thread and a non-empty URL. The error
     * callback tears down the thread and surface and calls showVideo, which then does nothing
     * because surface is null; the next onSurfaceTextureUpdated creates a new surface and retries.
     * After start, showEmptyScreen() with its default false hides the placeholder.
     */
    private fun showVideo() {
        testLogs.append("showVideo; surface = $surface; rtspThread = $rtspThread\n")
        if (surface != null && rtspThread == null && intercomVideoUrl.isNotEmpty()) {
            isSurfaceInstalled = true
            logcat { "onSurfaceTextureAvailable showVideo url = $intercomVideoUrl" }
            testLogs.append("showVideo; create rtspThread\n")
            rtspThread = RtspThread(this, surface, intercomVideoUrl, {
                runOnUiThread {
                    stopRtspThread()
                    testLogs.append("showVideo error; release surface\n")
                    surface?.release()
                    surface = null
                    logcat { "onSurfaceTextureAvailable showVideo RtspThread: surface = null" }
                    showVideo()
                }
            }, {
                hideProgressbar()
            }, {
                runOnUiThread { showEmptyScreen(it) }
            })
            rtspThread?.start()
            showEmptyScreen()
        } else {
            logcat { "onSurfaceTextureAvailable showVideo isSurfaceInstalled = false" }
            isSurfaceInstalled = false
        }
    }

    /**
     * Called from delayed handlers and RTSP callbacks, so the view change is posted to the UI
     * thread. It is skipped once the activity is finishing or destroyed.
     */
    private fun hideProgressbar() {
        logcat { "showProgress " }
        if (!isDestroyed && !isFinishing) {
            runOnUiThread { (findViewById<ProgressBar>(R.id.progressBarCalling))?.isVisible(false) }
        }
    }

    /**
     * The placeholder image depends on isExternalBrand. Showing the placeholder also hides the
     * progress bar, because no video will replace it.
     */
    private fun showEmptyScreen(needShow: Boolean = false) {
        if (!isExternalBrand()) (findViewById<ImageView>(R.id.ivEmptyUrl))?.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.icon_empty_screen_nsc
            )
        )
        else (findViewById<ImageView>(R.id.ivEmptyUrl))?.setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.icon_empty_screen)
        )
        (findViewById<LinearLayout>(R.id.llEmptyUrl))?.isVisible(needShow)
        if (needShow) hideProgressbar()
    }

    /**
     * An event is handled only when both intercomId and callId match this call.
     * INTERCOM_CANCEL_OURSELF sends BYE on the UI thread; any other matching type cancels the call
     * and finishes the screen after 2000 ms. Stream errors are only logged. onDestroy disposes the
     * subscription.
     */
    private fun onMessageEventPusherAipix() {
        intercomEvent.unsubscribeOn(Schedulers.io())
        intercomEventDisposable = intercomEvent.obsIO().subscribe({
            logcat { "onMessageEventPusherAipix intercomId = $intercomId, it.data?.id = ${it?.data?.id}" }
            logcat { "onMessageEventPusherAipix callId = $callId it!!.data.call_id = ${it!!.data.call_id}" }
            logcat { "it.type = ${it?.type}" }
            if (it != null && intercomId == it.data.id && callId == it.data.call_id) {
                if (it.type == "INTERCOM_CANCEL_OURSELF") {
                    runOnUiThread { sendBye() }
                } else {
                    logcat { "cancel from push or cancel from timer1" }
                    Handler(Looper.getMainLooper()).postDelayed({
                        cancelCall()
                        if (!isFinishing) {
                            logcat { "cancel from push or cancel from timer2" }
                            finish()
                        }
                    }, 2000)
                }
                intercomEvent.unsubscribeOn(Schedulers.io())
            }
        }, {
            it.printStackTrace()
            logcat { "onMessageEventPusherAipix error = $it" }
        })
    }

    /**
     * From API 27 the activity's own setters are used, and older versions fall back to window
     * flags. On API 26 and above, keyguard dismissal is also requested, with no callback for the
     * result.
     */
    private fun showWhenLockedAndTurnScreenOn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Поддержка Android 8.1 и выше
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            // Поддержка более старых версий Android
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            keyguardManager.requestDismissKeyguard(this, null)
        }
    }

    override fun showToast(text: String) {
        showToast(text, this)
    }

    /**
     * The release is posted through runOnUiThread, which runs it immediately when already on the
     * UI thread. Afterwards audioManager is null, so later mute and speaker calls do nothing.
     */
    private fun releaseAudio() {
        runOnUiThread {
            audioManager?.stop()
            audioManager = null
        }
    }

    /**
     * The event subscription is disposed first, so a late event cannot trigger cancelCall during
     * teardown. The RTSP thread is stopped before its surface is released, and the presenter is
     * detached only if injection happened.
     */
    override fun onDestroy() {
        intercomEventDisposable?.dispose()
        intercomEventDisposable = null
        signallingClient?.destroy()
        signallingClient = null
        webSocket?.close(1001, "Android: User exited the call.")
        webSocket = null
        releaseAudio()
        exoPlayer?.stop()
        exoPlayer?.release()
        exoPlayer = null
        stopRtspThread()
        surface?.release()
        surface = null
        logcat { "onDestroy" }
        logcat { "onSurfaceTextureAvailable onDestroy: surface = null" }
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

    /**
     * Set to true whenever a surface is installed or a stream starts, and reset to false when
     * showVideo cannot start one.
     */
    var isSurfaceInstalled = false
}
