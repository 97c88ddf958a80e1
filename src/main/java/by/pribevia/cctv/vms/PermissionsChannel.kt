/*
 * Answers Dart permission checks and requests on one method channel and turns each Android
 * runtime-permission flow into a single boolean result. configureChannel must run first, because
 * it stores the activity and registers the handler, and any request made without an activity
 * answers false. A request that needs the system dialog stores its result in pendingResult.
 * onRequestPermissionsResult, called from MainActivity, completes and clears it, so only one
 * dialog is tracked at a time.
 */
package by.pribevia.cctv.vms

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * These request codes mark the system results that belong to this class, and
 * onRequestPermissionsResult ignores any other code.
 */
private const val REQUEST_CODE_MICROPHONE = 1001
private const val REQUEST_CODE_CAMERA = 1002
private const val REQUEST_CODE_STORAGE = 1003

private const val PERMISSIONS_CHANNEL = "permissions_channel"

class PermissionsChannel : PluginRegistry.RequestPermissionsResultListener {
    private var activity: Activity? = null
    /**
     * Holds at most one unanswered Dart result, and it is non-null while a system request awaits
     * its answer.
     */
    private var pendingResult: MethodChannel.Result? = null

    fun configureChannel(flutterEngine: FlutterEngine, activity: Activity) {
        this.activity = activity

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, PERMISSIONS_CHANNEL).setMethodCallHandler { call, result ->
            when (call.method) {
                "hasNotificationPermission" -> {
                    result.success(hasNotificationPermission())
                }

                "requestMicrophonePermission" -> {
                    requestPermission(
                        Manifest.permission.RECORD_AUDIO,
                        REQUEST_CODE_MICROPHONE,
                        result
                    )
                }

                "requestCameraPermission" -> {
                    requestPermission(
                        Manifest.permission.CAMERA,
                        REQUEST_CODE_CAMERA,
                        result
                    )
                }

                "requestStoragePermission" -> {
                    requestStoragePermission(result)
                }

                else -> result.notImplemented()
            }
        }
    }

    private fun hasPermission(permission: String): Boolean {
        val activity = this.activity ?: return false
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun hasNotificationPermission(): Boolean {
        // Before API 33 notifications need no runtime permission, so true is returned without a
        // check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        } else true
    }

    private fun requestPermission(
        permission: String,
        requestCode: Int,
        result: MethodChannel.Result
    ) {
        val activity = this.activity ?: run {
            result.success(false)
            return
        }
        if (hasPermission(permission)) {
            result.success(true)
            return
        }

        // When Android advises showing a rationale, no dialog is shown and Dart gets false.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            result.success(false)
            return
        }

        // A second request while one still awaits its answer gets false at once. Replacing the
        // stored result would leave the first Dart call unanswered.
        if (pendingResult != null) {
            result.success(false)
            return
        }
        pendingResult = result
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    private fun requestStoragePermission(result: MethodChannel.Result) {
        val activity = this.activity ?: run {
            result.success(false)
            return
        }
        // From API 29 the read-storage permission is reported as granted without any check or
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            result.success(true)
            return
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            result.success(false)
            return
        }

        if (pendingResult != null) {
            result.success(false)
            return
        }
        pendingResult = result
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            REQUEST_CODE_STORAGE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ): Boolean {
        // Returning false when nothing is pending signals that this listener did not handle the
        // callback.
        val pendingResult = pendingResult ?: return false
        if (requestCode in listOf(
                REQUEST_CODE_MICROPHONE,
                REQUEST_CODE_CAMERA,
                REQUEST_CODE_STORAGE
            )
        ) {
            // Only the first grant entry is read, because each request asks for a single
            // permission. An empty array, as when the dialog is interrupted, counts as denied.
            pendingResult.success(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            this.pendingResult = null
            return true
        }

        return false
    }
}
