/*
 * Answers an incoming audio-only intercom call over WebRTC. Construction initializes the WebRTC
 * library and builds a single STUN server entry from the registration host, while the factory,
 * audio source and peer connection are created lazily on first access. onRemoteSessionReceived
 * applies the remote offer, and its success starts answer(), which creates the local answer,
 * stores it, applies it and then adds the candidate carried in the invite message. When ICE
 * reports CONNECTED, the observer passes the local SDP text to actionOk, and endCall releases the
 * connection, the audio source and the factory.
 */
package by.pribevia.cctv.ui.intercom.call

import android.app.Application
import logcat.logcat
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class RTCClient(

    private val inviteMessage: InviteMessage,
    regMessage: RegistrationMessage,
    val context: Application,
    val actionOk: (String) -> Unit
) {

    /**
     * Holds the local answer, written by sdpObserver once answer creation succeeds; it stays null
     * until then.
     */
    var localeSessionDescription: SessionDescription? = null
    var newState: PeerConnection.IceConnectionState? = null

    private var localAudioTrack: AudioTrack? = null
    var mediaConstraints: MediaConstraints

    /**
     * Asks to receive audio but not video; these constraints are also used by the lazy audio
     * source. The library is initialized here so that it is ready before the lazy factory builder
     * runs.
     */
    init {
        mediaConstraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("offerToReceiveAudio", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("offerToReceiveVideo", "false"))
        }
        initPeerConnectionFactory(context)
    }

    /**
     * Built on first use, which happens from audioSource, peerConnection, startAudioCapture or
     * endCall.
     */
    private val peerConnectionFactory by lazy { buildPeerConnectionFactory() }
    private val audioSource: AudioSource by lazy { peerConnectionFactory.createAudioSource(mediaConstraints) }
    /**
     * Lazy, so the observer declared further down is already assigned when buildPeerConnection
     * runs. It is nullable because createPeerConnection may return null, which is why every use
     * goes through a safe call.
     */
    val peerConnection: PeerConnection? by lazy { buildPeerConnection(observer) }
    private val iceServer: List<PeerConnection.IceServer>
    init {
        Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO)
        // Uses the registration host as the only ICE server; a host h becomes the URL stun:h.
        iceServer =  listOf(
            PeerConnection.IceServer.builder("stun:"+regMessage.host).createIceServer())
    }

    val observer: PeerConnection.Observer = object : PeerConnectionObserver() {
        override fun onIceCandidate(candidate: IceCandidate?) {
            super.onIceCandidate(candidate)
            logcat { "onIceCandidate: $candidate" }
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            }
        }

        override fun onAddStream(p0: MediaStream?) {
            super.onAddStream(p0)
            logcat { "onAddStream: $p0" }
            // не используется в нашем варианте подключения

        }

        override fun onSignalingChange(p0: PeerConnection.SignalingState?) {
            logcat { "onSignalingChange: $p0" }
        }

        // Forwards the removed candidates to the connection so it stops using them.
        override fun onIceCandidatesRemoved(p: Array<IceCandidate?>?) {
            logcat { "onIceCandidatesRemoved: $p" }
            peerConnection?.removeIceCandidates(p)
        }

        override fun onRemoveStream(p0: MediaStream?) {
            logcat { "onRemoveStream: $p0" }
            // не используется в нашем варианте подключения
        }

        override fun onRenegotiationNeeded() {
            logcat { "onRenegotiationNeeded: ok"  }
        }

        override fun onIceGatheringChange(p: PeerConnection.IceGatheringState?) {
            logcat { "onIceGatheringChange: $p"  }
        }

        override fun onIceConnectionChange(p: PeerConnection.IceConnectionState?) {
            logcat { "onIceConnectionChange: $p" }
            // Only the CONNECTED state triggers delivery. If no local description exists yet,
            // actionOk is not called. A later return to CONNECTED calls it again.
            if (p==PeerConnection.IceConnectionState.CONNECTED){
                peerConnection?.localDescription?.description?.let {  actionOk(it)}
               logcat { "onCreateSuccessNew: \n${peerConnection?.localDescription?.description}" }
            }

        }

        override fun onIceConnectionReceivingChange(p: Boolean) {
            logcat { "onIceConnectionReceivingChange: $p" }

        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
            logcat { "onConnectionChange: $newState" }
        }

        override fun onDataChannel(p0: DataChannel?) {
            logcat { "onDataChannel: $p0" }
            // не используется в нашем варианте подключения
        }

        override fun onStandardizedIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
            logcat { "onStandardizedIceConnectionChange: $newState" }
        }

        override fun onAddTrack(p0: RtpReceiver?, p1: Array<MediaStream?>?) {
            logcat { "onAddTrack: $p0 \n $p1" }
        }

        override fun onTrack(transceiver: RtpTransceiver?) {
            logcat { "onTrack: $transceiver" }
        }
    }

    private fun initPeerConnectionFactory(context: Application) {
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context)
                .setEnableInternalTracer(true)
                .createInitializationOptions()
        )
    }

    private fun buildPeerConnectionFactory(): PeerConnectionFactory {
        return PeerConnectionFactory.builder()
            .createPeerConnectionFactory()
    }

    /**
     * BALANCED bundling, with continual gathering so candidates keep being collected after the
     * first gathering pass.
     */
    private fun buildPeerConnection(observer: PeerConnection.Observer):PeerConnection? {

        return peerConnectionFactory.createPeerConnection(
            PeerConnection.RTCConfiguration(iceServer).apply {
                bundlePolicy = PeerConnection.BundlePolicy.BALANCED
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY

            },
            observer
        )
    }


    /**
     * Creates a local track with id RTCmS from the shared audio source, attaches it to the
     * connection and enables it.
     */
    fun startAudioCapture() {
        // Создаем аудиопоток

        localAudioTrack =peerConnectionFactory.createAudioTrack("RTCmS", audioSource)
        peerConnection?.addTrack(localAudioTrack)
        localAudioTrack?.setEnabled(true)
    }

    /**
     * Relies on the remote offer already being applied, since it is called from the remote
     * description's success callback.
     */
    fun answer() {
        peerConnection?.createAnswer(
            object : AppSdpObserver() {
                override fun onCreateSuccess(p: SessionDescription?) {
                    super.onCreateSuccess(p)
                    logcat { "onCreateSuccess: answer" }
                    // Passes this same observer, so its onSetSuccess runs once the answer is
                    // applied locally.
                    peerConnection?.setLocalDescription(this, p)
                    // Forwards the answer to sdpObserver, which records it in
                    // localeSessionDescription.
                    sdpObserver.onCreateSuccess(p)
                }

                override fun onSetFailure(p: String?) {
                    logcat { "onSetFailure: $p" }
                }

                override fun onSetSuccess() {
                    logcat { "onSetSuccess answer" }
                    // Adds the invite's candidate only after both descriptions are set, using
                    // media id 0 and line index 0.
                    addIceCandidate(IceCandidate("0",0,inviteMessage.candidate) )
                }

                override fun onCreateFailure(p: String?) {
                    logcat { "onCreateFailure: $p" }
                }
            },
            mediaConstraints
        )


    }

    /**
     * Applies the remote offer. On success the answer is created; failures are only logged, and no
     * answer follows them.
     */
    fun onRemoteSessionReceived(sessionDescription: SessionDescription) {
        peerConnection?.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(p: SessionDescription?) {
                logcat { "onCreateSuccessRemoteSession: Description $p" }
            }

            override fun onSetSuccess() {
                logcat { "onSetSuccessRemoteSession" }
                answer()
            }

            override fun onCreateFailure(p0: String?) {
                logcat { "onCreateFailure" }
            }

            override fun onSetFailure(p0: String?) {
                logcat { "onSetFailure $p0" }
            }
        }, sessionDescription)
    }
    fun addIceCandidate(iceCandidate: IceCandidate){
        logcat { "addIceCandidate: $iceCandidate" }
        peerConnection?.addIceCandidate(iceCandidate)
    }
    /**
     * Closes and disposes the connection first, then the audio source, and disposes the factory
     * last, after the objects it created.
     */
    fun endCall() {
        peerConnection?.close()
        peerConnection?.dispose()
        audioSource.dispose()
        peerConnectionFactory.dispose()
    }

    /**
     * Only create success is overridden here; its job is to record the created answer.
     */
    private val sdpObserver = object:AppSdpObserver(){
        override fun onCreateSuccess(p: SessionDescription?) {
            super.onCreateSuccess(p)
            logcat { "onCreateSuccess: sdpObserver" }
            localeSessionDescription = p
        }
    }
}
