// Stand-in for the app's in-house RTSP/H.264 client (a MediaCodec decoder onto a Surface), which is
// not in the sources. It talks RTSP only as far as an OPTIONS request to check that the stream's
// server answers, then paints one plain frame on the Surface in place of decoded video.
package by.pribevia.cctv.ui.player.rtsp

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.view.Surface
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class RtspThread(
    private val activity: Activity,
    private val surface: Surface?,
    private val url: String,
    private val onError: () -> Unit,
    private val onFirstFrame: () -> Unit,
    private val onEmpty: (Boolean) -> Unit
) : Thread("RtspThread") {

    @Volatile
    private var stopped = false
    private var socket: Socket? = null

    override fun run() {
        try {
            val uri = Uri.parse(url)
            val s = Socket().also { socket = it }
            s.connect(InetSocketAddress(uri.host, if (uri.port > 0) uri.port else 554), TIMEOUT)
            s.soTimeout = TIMEOUT
            s.getOutputStream().write("OPTIONS $url RTSP/1.0\r\nCSeq: 1\r\n\r\n".toByteArray())
            val status = s.getInputStream().bufferedReader().readLine().orEmpty()
            if (stopped) return
            if (!status.startsWith("RTSP/1.0 200")) {
                onEmpty(true)
                return
            }
            surface?.takeIf { it.isValid }?.let {
                val canvas = it.lockCanvas(null)
                canvas.drawColor(Color.DKGRAY)
                it.unlockCanvasAndPost(canvas)
            }
            onEmpty(false)
            onFirstFrame()
            while (!stopped) sleep(500)
        } catch (e: InterruptedException) {
            // stopped from outside
        } catch (e: IOException) {
            if (!stopped) onError()
        } finally {
            socket?.close()
        }
    }

    fun onRtspClientStopped() {
        stopped = true
        try {
            socket?.close()
        } catch (e: IOException) {
        }
    }

    companion object {
        private const val TIMEOUT = 5000
    }
}
