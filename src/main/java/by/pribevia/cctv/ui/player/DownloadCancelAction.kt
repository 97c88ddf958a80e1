/*
 * Click handler that cancels one DownloadManager download and resets the loading row, progress bar
 * and percent label.
 */
package by.pribevia.cctv.ui.player

import android.app.DownloadManager
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.utils.isGone

class DownloadCancelAction(
    private val manager: DownloadManager,
    private val downloadId: Long,
    private val playerFragment: PlayerFragment
) : (View) -> Unit {

    override fun invoke(it: View) {
        // DownloadManager.remove cancels the download and deletes any partly downloaded file.
        manager.remove(downloadId)
        val downloadingCancelInfoLnr: LinearLayout? = playerFragment.view!!
            .findViewById(R.id.lnrLoading)
        downloadingCancelInfoLnr?.isGone(true)
        // The animated setProgress overload exists only from API 24, so on older devices the bar
        // keeps its old value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            playerFragment.view!!.findViewById<ProgressBar>(R.id.downloadingProgressBar)
                .setProgress(0, true)
        }
        playerFragment.view!!.findViewById<TextView>(R.id.tvPercent).text = "0%"
    }
}
