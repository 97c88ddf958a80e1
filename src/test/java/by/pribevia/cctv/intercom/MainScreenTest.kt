package by.pribevia.cctv.intercom

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.userStorage
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request

/** The main screen signed in, with the helpers the intercom and events tests share. */
abstract class MainScreenTest : AppTest() {

    lateinit var main: MainActivity

    /** Signs in and starts the app as the launcher does, on to the main screen. */
    fun startMain(): MainActivity {
        signIn()
        main = launch()
        screen<CamerasFragment>().let { cameras -> waitFor { cameras.view } }
        return main
    }

    /** Taps a bottom tab once the user's permissions have made it visible. */
    fun selectTab(id: Int) {
        val nav = main.findViewById<BottomNavigationView>(R.id.navigation)
        waitFor { nav.menu.findItem(id).isVisible }
        nav.selectedItemId = id
    }

    inline fun <reified T : Fragment> screen(): T = try {
        waitFor { main.supportFragmentManager.findFragmentById(main.containerID) as? T }
    } catch (e: AssertionError) {
        throw AssertionError("${T::class.simpleName} not shown: ${main.supportFragmentManager.findFragmentById(main.containerID)}")
    }

    /** The texts shown under [view], in order. */
    fun texts(view: View?): List<String> {
        val out = mutableListOf<String>()
        fun collect(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) }
        }
        view?.let { collect(it) }
        return out
    }

    /** The laid-out row of [list] whose texts hold [text]. */
    fun row(list: RecyclerView, text: String): View = try {
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { texts(it).any { t -> t.contains(text) } }
        }
    } catch (e: AssertionError) {
        throw AssertionError("no row with '$text' in ${texts(list)}")
    }

    /** The user goes on over mobile data when the app asks. */
    fun continueOnMobileData() {
        val dialog = waitFor { (main.supportFragmentManager.findFragmentByTag("settings") as? androidx.fragment.app.DialogFragment)?.dialog as? androidx.appcompat.app.AlertDialog }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** What the server holds, read as the signed-in user. */
    fun api(path: String): JsonObject {
        val request = Request.Builder().url(server.baseUrl() + path).header("Authorization", "Bearer " + userStorage.token).build()
        return OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }
}
