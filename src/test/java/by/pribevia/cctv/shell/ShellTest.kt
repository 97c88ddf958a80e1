package by.pribevia.cctv.shell

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.AppTest
import by.pribevia.cctv.R
import by.pribevia.cctv.userStorage
import com.google.gson.Gson
import com.google.gson.JsonElement
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.shadows.ShadowToast

/** The shell's screens as the app opens them, and the server's side of what they did. */
abstract class ShellTest : AppTest() {

    fun FragmentActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)

    /** Waits until the screen shown is a [T]. */
    inline fun <reified T : Fragment> FragmentActivity.await(): T = waitFor { screen() as? T }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Row [position] of a list, laid out first. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.clickRow(position: Int) = row(position).performClick()

    operator fun JsonElement.get(name: String): JsonElement = asJsonObject.get(name)

    /** What the server holds now, read with the signed-in user's token. */
    fun api(method: String, path: String, body: String? = null): JsonElement {
        val request = Request.Builder().url(server.baseUrl() + "api/v1/" + path)
            .header("Authorization", "Bearer " + userStorage.token)
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { Gson().fromJson(it.body!!.string(), JsonElement::class.java) }
    }
}
