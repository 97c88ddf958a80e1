/*
 * Callbacks that receive a remote offer, ICE candidates and the end of a call.
 */
package by.pribevia.cctv.ui.intercom.call

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

interface SignalingClientListener {
    fun onOfferReceived(description: SessionDescription)
    fun onIceCandidateReceived()
    fun onIceCandidateReceived(iceCandidate: IceCandidate)
    fun onCallEnded()
}
