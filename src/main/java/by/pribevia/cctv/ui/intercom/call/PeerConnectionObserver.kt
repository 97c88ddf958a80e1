/*
 * Implements every WebRTC PeerConnection.Observer callback as a no-op, so a subclass of this open
 * class overrides only the events it handles. onConnectionChange is the one callback that passes
 * its state on to the interface's default method; all other bodies are empty, so signaling, ICE,
 * stream, track and data-channel events are ignored unless overridden.
 */
package by.pribevia.cctv.ui.intercom.call

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

open class PeerConnectionObserver : PeerConnection.Observer {

    /**
     * Calling super reaches the default body that PeerConnection.Observer provides for this
     * callback.
     */
    override fun onConnectionChange(newState: PeerConnection.PeerConnectionState?) {
        super.onConnectionChange(newState)
    }

    override fun onSignalingChange(newState: PeerConnection.SignalingState?) {
    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {
    }

    override fun onIceCandidate(candidate: IceCandidate?) {
    }

    override fun onAddStream(stream: MediaStream?) {
    }

    override fun onRemoveStream(stream: MediaStream?) {
    }

    override fun onDataChannel(channel: DataChannel?) {
    }

    override fun onRenegotiationNeeded() {
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate?>?) {
    }

    /**
     * Inherited subclasses get nothing for remote tracks unless they override this, since the body
     * is empty.
     */
    override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<MediaStream?>?) {
    }

}
