package by.pribevia.cctv.intercom

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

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
        main.await<T>()
    } catch (e: AssertionError) {
        throw AssertionError("${T::class.simpleName} not shown: ${main.supportFragmentManager.findFragmentById(main.containerID)}")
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
}
