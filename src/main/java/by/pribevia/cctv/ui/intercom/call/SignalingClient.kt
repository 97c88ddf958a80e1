/*
 * Turns an invite into a WebRTC offer for a listener. Construction launches one IO coroutine,
 * which hands the invite's SDP to the listener as a remote OFFER. destroy reports that the call
 * ended and completes the job.
 */
package by.pribevia.cctv.ui.intercom.call

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.webrtc.SessionDescription

class SignalingClient(
    private val inviteMessage: InviteMessage,
    private val listener: SignalingClientListener
) : CoroutineScope {

    private val job = Job()
    override val coroutineContext = Dispatchers.IO + job

    /**
     * connect only launches a coroutine, so this catch sees launch failures, not exceptions thrown
     * inside onOfferReceived.
     */
    init {
        try {
            connect()

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    // Hands the SDP from the invite to the listener as a remote offer.
    private fun connect() = launch {


        listener.onOfferReceived(SessionDescription(SessionDescription.Type.OFFER, inviteMessage.sdp))


    }

    fun destroy() {
        listener.onCallEnded()
        job.complete()
    }
}
