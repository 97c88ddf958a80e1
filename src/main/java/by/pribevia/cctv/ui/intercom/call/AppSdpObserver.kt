/*
 * Implements every WebRTC SdpObserver callback as an empty method, so subclasses override only the
 * session-description events they need.
 */
package by.pribevia.cctv.ui.intercom.call

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

open class AppSdpObserver : SdpObserver {
    override fun onCreateSuccess(p0: SessionDescription?) {}

    override fun onSetSuccess() {}

    override fun onCreateFailure(p0: String?) {}

    override fun onSetFailure(p0: String?) {}

}
