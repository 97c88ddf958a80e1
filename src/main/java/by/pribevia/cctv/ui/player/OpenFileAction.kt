/*
 * Click handler that opens a local file in another app. It wraps the file in a FileProvider
 * content URI, guesses the MIME type from the extension and starts an ACTION_VIEW intent that
 * grants read access.
 */
package by.pribevia.cctv.ui.player

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import java.io.File

import logcat.logcat

class OpenFileAction(
    private val playerFragment: PlayerFragment,
    private val file: File
) : (View) -> Unit {

    override fun invoke(it: View) {
        // The authority is the package name plus .provider, and getUriForFile throws if no
        // FileProvider with that authority covers the file.
        val myFileUri =
            FileProvider.getUriForFile(
                playerFragment.mainActivity as Context,
                playerFragment.mainActivity.applicationContext.packageName + ".provider",
                file
            )

        val mime = MimeTypeMap.getSingleton()
        val ext = MimeTypeMap.getFileExtensionFromUrl(file.name)
        // An unknown or missing extension falls back to video/mp4.
        val type = mime.getMimeTypeFromExtension(ext) ?: "video/mp4"
        playerFragment.logcat { "myFileUri*** - $myFileUri}" }
        playerFragment.logcat { "type*** - $type}" }
        val openFileIntent = Intent(Intent.ACTION_VIEW).apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(MediaStore.EXTRA_OUTPUT, myFileUri)
            setDataAndType(myFileUri, type)
        }
        playerFragment.startActivity(openFileIntent)
    }
}
