/*
 * Shows a camera scanner that reads a QR code, decodes its text and parses it as JSON into an
 * ObjectQR whose title is offered in a bottom-sheet list. The scanner is built only if camera
 * permission is already held when the view is created, or when onPermissionGranted is called from
 * elsewhere. onResume restarts the preview and onPause releases the camera. The first decoded scan
 * fills the sheet's RecyclerView and expands the sheet. Choosing item 1 pushes the decoded line
 * into the activity's qrLine, item 2 pushes an empty string, and both leave the screen through the
 * router.
 */
package by.pribevia.cctv.ui.auth.central

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import by.pribevia.cctv.data.ObjectQR
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.decodeLineAfterScan
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.file_manager.Permissions
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson

class QRCameraFragment : BaseFragment(){

    /**
     * Null until onPermissionGranted runs, so the lifecycle calls use safe calls and do nothing
     * without camera permission.
     */
    private var codeScanner: CodeScanner? = null
    /**
     * Created only on the first decoded scan; while it is non-null, later scans don't rebuild the
     * list, so the sheet keeps the first code's title.
     */
    private var adapterScanner: ScannerAdapter? = null
    var bottomViewScanner: BottomSheetBehavior<LinearLayout>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qrcamera, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        authActivity.changeStatusBarByKey("KEY_SCREENSHOT_DETAIL_HIDDEN")

        if (Permissions.isCamerasPermissions(authActivity)) {
            onPermissionGranted()
        }
        // The hint toast is shown whether or not the camera could be started.
        this.getStringForLayoutByKey("scan_qr_text").showToast(5000, authActivity)
        // Sets the sheet up hidden before any scan can expand it.
        handleBottomViewScanner()
    }

    override fun onResume() {
        super.onResume()
        codeScanner?.startPreview()
    }

    fun onPermissionGranted() {
        val activity = requireActivity()
        codeScanner = CodeScanner(activity, requireView().findViewById<CodeScannerView>(R.id.scanner_view))
        // The decode callback may arrive off the main thread, so its handling is posted to the UI
        // thread before any view is touched.
        codeScanner?.setDecodeCallback { result ->
            activity.runOnUiThread {
                // Any exception from decoding or building the list is swallowed, so the sheet
                // still expands, showing whatever list an earlier scan built, or none.
                try {
                    val line = result.text
                    initScannerAdapter(line)
                } catch (e: Exception) {
                    e.message
                }
                setStateBehaviorScanner(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
        requireView().findViewById<CodeScannerView>(R.id.scanner_view).setOnClickListener {
            codeScanner?.startPreview()
        }
        codeScanner?.setZoom(8)
    }

    private fun initScannerAdapter(line: String){
        if (adapterScanner == null) {
            // The decoded line, not the raw scanned text, is what install later hands to qrLine.
            val decodedLine = decodeLineAfterScan(line)
            val objectQR = try {
                Gson().fromJson(decodedLine, ObjectQR::class.java)
            } catch (e: Exception) {
                // Text that isn't valid ObjectQR JSON falls back to empty fields, so the prompt
                // shows an empty title, yet install still passes the decoded line on.
                ObjectQR("", "", "")
            }
            adapterScanner = ScannerAdapter(authActivity, objectQR.title)
            adapterScanner?.onClick = {
                if (it == 1) {
                    authActivity.qrLine.onNext(decodedLine)
                    authActivity.router.exit()
                } else if (it == 2) {
                    authActivity.qrLine.onNext("")
                    authActivity.router.exit()
                }
                setStateBehaviorScanner(BottomSheetBehavior.STATE_HIDDEN)
            }
            requireView().findViewById<RecyclerView>(R.id.rv_scanner)?.setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.rv_scanner)?.layoutManager = LinearLayoutManager(authActivity)
            requireView().findViewById<RecyclerView>(R.id.rv_scanner)?.adapter = adapterScanner
        }
    }

    private fun handleBottomViewScanner(){
        // The guard keeps the behavior and its callback from being set up twice.
        if (bottomViewScanner == null) {
            bottomViewScanner = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.view_bottom_scanner))
            bottomViewScanner?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // A hidden sheet is also made invisible; setStateBehaviorScanner makes it
                        // visible again before expanding.
                        requireView().findViewById<LinearLayout>(R.id.view_bottom_scanner)?.visibility = View.INVISIBLE
                    }
                }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
            // Posting lets the state change run after the sheet view has been laid out.
            requireView().findViewById<LinearLayout>(R.id.view_bottom_scanner)?.post {
                bottomViewScanner?.state = BottomSheetBehavior.STATE_HIDDEN
            }
        }
    }

    private fun setStateBehaviorScanner(state: Int){
        if (state == BottomSheetBehavior.STATE_EXPANDED){
            // Visibility is restored first, because the hidden-state callback left the sheet
            // invisible.
            requireView().findViewById<LinearLayout>(R.id.view_bottom_scanner)?.isGone(false)
        }
        requireView().findViewById<LinearLayout>(R.id.view_bottom_scanner)?.post {
            bottomViewScanner?.state = state
        }
    }

    override fun onPause() {
        // Releasing before super frees the camera as the fragment pauses; onResume starts the
        // preview again.
        codeScanner?.releaseResources()
        super.onPause()
    }

    override fun onDestroyView() {
        // Switches the status bar away from the style set in onViewCreated.
        authActivity.changeStatusBarByKey("KEY_HIDDEN")
        super.onDestroyView()
    }
}
