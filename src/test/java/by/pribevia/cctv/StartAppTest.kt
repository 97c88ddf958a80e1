/*
 * Each test reaches a first screen through AppTest.launch, then holds it while the main looper
 * runs on, then saves what it draws and the texts it shows. The signed-in case first stores a
 * token, so the splash screen leads to the main screen.
 */
package by.pribevia.cctv

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start as Android does it: the launcher activity under the App, against the stand-in server.
 * It leaves a PNG of the screen it reaches and its visible texts in target/start/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {

    private fun start(): Activity {
        val screen = launch<Activity>()
        // waitFor treats false as not yet met, so this loops, idling the looper, until two seconds
        // of wall time have passed. The screen's own requests can complete in that time.
        val settled = System.currentTimeMillis() + 2000
        waitFor { System.currentTimeMillis() > settled }
        return screen
    }

    private fun record(screen: Activity, name: String) {
        val root = screen.window.decorView
        // createBitmap rejects a zero width or height, so a decor view that is not yet laid out
        // still gives a 1 by 1 image.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the test's working directory.
        val dir = File("target/start").apply { mkdirs() }
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(root)
        File(dir, "$name.txt").writeText(texts.joinToString("\n"))
        println("${screen.javaClass.simpleName}: ${texts.joinToString(" | ")}")
    }

    @Test
    fun signedOutUserReachesSignIn() {
        val screen = start()
        assertEquals(AuthActivity::class.java, screen.javaClass)
        record(screen, "signed-out")
    }

    @Test
    fun signedInUserReachesMainScreen() {
        signIn()
        val screen = start()
        assertEquals(MainActivity::class.java, screen.javaClass)
        record(screen, "signed-in")
    }
}
