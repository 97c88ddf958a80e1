/*
 * Checks rules that hold apart from whole flows: the password form's local checks, the profile
 * form's field validation, and that every text key read in main sources or layouts has a non-empty
 * text in both the en and ru dictionaries. The password test opens the form straight from
 * MainActivity and reads only visible error labels. The profile test calls NewProfileAdapter's
 * validator directly with a callback that collects errors, so they come back in call order.
 */
package by.pribevia.cctv.shell

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.auth.central.NewProfileAdapter
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.password.PasswordFragment
import by.pribevia.cctv.ui.utils.manager.LocalData
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

/**
 * The rules the shell's forms rest on: the password form's local checks and the server profile's fields; and every
 * text key that the code or a layout reads has a text in both bundled dictionaries (the stand-in server serves them).
 */
class ShellRulesTest : ShellTest() {

    /**
     * Dictionary lookup used to build the expected messages in the language the app has loaded.
     */
    private fun text(key: String) = LocalData.getStringForLayoutByKey(key)

    @Test
    fun passwordFormChecksLengthsMatchAndChangeBeforeSending() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.openPasswordFragment()
        val form = main.await<PasswordFragment>().requireView()
        fun field(id: Int) = form.findViewById<EditText>(id)
        // Returns a label's text only while it is visible, and null otherwise.
        fun shown(id: Int) = form.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()
        fun submit(current: String, new: String, confirm: String) {
            field(R.id.et_current_pas).setText(current)
            field(R.id.et_new_pas).setText(new)
            field(R.id.et_new_pas_confirm).apply { setText(confirm) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        }

        submit("abc", "newpass1", "newpass1")
        // "abc" has 3 characters, under the 4 named in the current-password message. New and
        // confirm passwords must reach 6, so "short" (5) and "newp" (4) each fail on their own
        // label.
        assertTrue(shown(R.id.tv_current_pas_error)!!.startsWith(text("pas_error_length") + " 4 "))
        submit("demo12345", "short", "short")
        assertTrue(shown(R.id.tv_new_pas_error)!!.startsWith(text("pas_error_length") + " 6 "))
        submit("demo12345", "newpass1", "newp")
        assertTrue(shown(R.id.tv_new_pas_error_confirm)!!.startsWith(text("pas_error_length") + " 6 "))
        submit("demo12345", "newpass1", "newpass2")
        // The lengths pass here, so the mismatch message is what the confirm label shows.
        assertEquals(text("pas_error_confirm"), shown(R.id.tv_new_pas_error_confirm))
        submit("demo12345", "demo12345", "demo12345")
        // A new password equal to the current one is refused as a repeat.
        assertEquals(text("pas_error_repeat"), shown(R.id.tv_new_pas_error))
        // Spaces and Cyrillic letters are not taken.
        field(R.id.et_new_pas).setText("new пароль1")
        // The field filters text as it is set: the space and the Cyrillic letters are dropped,
        // leaving "new1".
        assertEquals("new1", field(R.id.et_new_pas).text.toString())
        // Signing in with the original password still works, so none of the refused submits
        // changed it on the server.
        signIn("demo", "demo12345") // nothing reached the server
    }

    @Test
    fun profileFieldsNeedNameUniqueNameAndWebUrl() {
        val errors = mutableListOf<String>()
        // Each check uses a fresh adapter and returns whether validation passed, paired with the
        // adapter so its url can be read afterwards.
        fun check(name: String, url: String) = NewProfileAdapter(arrayOf()).also { it.name = name; it.url = url }
            .let { adapter -> adapter.validateFieldsProfile { errors += it } to adapter }

        assertFalse(check("", server.baseUrl()).first)
        assertFalse(check("stub", server.baseUrl()).first)
        assertFalse(check("Office", "ftp://files").first)
        // One error per failing check, in order: an empty name, the name "stub" that is already
        // taken, and a non-web ftp URL.
        assertEquals(listOf(text("error_empty_fields"), text("error_repeat_name"), text("error_profile_api")), errors)
        // A URL with any trailing slash trimmed passes, and the adapter's url comes back equal to
        // baseUrl().
        val (ok, adapter) = check("Office", server.baseUrl().trimEnd('/'))
        assertTrue(ok)
        assertEquals(server.baseUrl(), adapter.url)
    }

    @Test
    fun everyKeyTheCodeOrALayoutReadsHasATextInBothDictionaries() {
        // Keys come from two places. The first is sources under src/main/java: literal keys passed
        // to getStringForLayoutByKey or setLocTagText, including both branches of an if-else pair.
        // The second is layouts under src/main/res, through the textLKey and hintLKey attributes.
        // Empty groups from a missing else branch are filtered out below.
        val keys = sequenceOf(
            "java" to Regex("""(?:getStringForLayoutByKey|setLocTagText)\((?:key = |if \([^()]*\) )?"(\w+)"(?: else "(\w+)")?"""),
            "res" to Regex("""(?:textLKey|hintLKey)="(\w+)""""),
        ).flatMap { (dir, key) ->
            File("src/main/$dir").walk().filter { it.isFile }.flatMap { file -> key.findAll(file.readText()).flatMap { it.groupValues.drop(1) } }
        }.filter { it.isNotEmpty() }.toSortedSet()
        // The File paths are relative to the working directory. Every key that is missing or empty
        // is listed in the failure, whose message names the language.
        for (language in listOf("en", "ru")) {
            val texts = Gson().fromJson(File("src/main/assets/dictionary_$language.json").readText(), JsonObject::class.java)
            assertEquals(language, emptyList<String>(), keys.filter { texts.get(it)?.asString.isNullOrEmpty() })
        }
    }
}
