package by.pribevia.cctv.shell

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.AppTest
import org.robolectric.shadows.ShadowToast

/** The shell's screens as the app opens them, and the server's side of what they did. */
abstract class ShellTest : AppTest() {

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Row [position] of a list, laid out first. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.clickRow(position: Int) = row(position).performClick()
}
