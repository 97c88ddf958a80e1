/*
 * Sends a refreshed FCM token, paired with the stored user uuid, to the server through the
 * NetworkManager passed in. onTokenRefresh reads the new token and hands it to the one-argument
 * setTokenToServer. The two-argument overload also runs a callback once the request ends, whether
 * it succeeds or fails. A failed request clears prefs and logs the user out. All subscriptions go
 * into one CompositeDisposable, and when no NetworkManager is given (the default) nothing is sent.
 */
package by.pribevia.cctv.network.fcm

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.models.FcmRequest
import by.pribevia.cctv.prefs
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.subsIoObsMain

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import io.reactivex.disposables.CompositeDisposable

/**
 * Service that sends the refreshed FCM token to the server
 **/
class CctvFirebaseInstanceIdService(private val apiManager: NetworkManager? = null) :
    FirebaseInstanceIdService() {

    private var compositeDisposable = CompositeDisposable()
    private val TAG = CctvFirebaseInstanceIdService::class.java.simpleName

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val refreshedToken = FirebaseInstanceId.getInstance().token
        setTokenToServer(refreshedToken)
    }

    /**
     * Send token to server on app after refresh FCM token
     **/
    fun setTokenToServer(refreshedToken: String?) {
        // A null token still builds a request, because toString() on null gives the text "null".
        val request = FcmRequest(userStorage.uuid, refreshedToken.toString())
        apiManager?.let {
            it.sendRegistrationToServer(request)
                .subsIoObsMain()
                .subscribe({ }, {
                    prefs.clear()
                    userStorage.logout()
                })
                .addTo(compositeDisposable)
        }
    }

    /**
     * Send token to server on app after refresh FCM token, then run the action
     **/
    fun setTokenToServer(refreshedToken: String?, action: () -> Unit) {
        val request = FcmRequest(userStorage.uuid, refreshedToken.toString())
        apiManager?.let {
            it.sendRegistrationToServer(request)
                .subsIoObsMain()
                .subscribe({ action() }, {
                    prefs.clear()
                    userStorage.logout()
                    // The action runs on both paths, so the caller always continues, even after a
                    // logout.
                    action()
                })
                .addTo(compositeDisposable)
        }
    }
}
