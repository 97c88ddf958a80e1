package by.pribevia.cctv

import by.pribevia.cctv.network.MessagingService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** A new push token, handed by Firebase to the service Android made, reaches the server. */
class PushTokenTest : AppTest() {

    @Test
    fun newTokenIsSentToTheServer() {
        signIn()
        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("push-token-1")
        assertEquals("push-token-1", waitFor { server.fcmToken() })
        assertEquals("push-token-1", prefs.tokenFCM)
    }
}
