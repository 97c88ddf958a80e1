/*
 * Checks and requests Android runtime permissions for storage, camera, SIP, audio and
 * notifications on behalf of an Activity or Fragment. The storage, camera and SIP helpers return
 * true when access is already held. Otherwise they start an asynchronous system request and return
 * false at once. The caller then learns the outcome in its permission-result callback, matched by
 * the request codes declared here. Audio and notifications have separate check and request
 * methods, so the caller decides when to prompt.
 */
package by.pribevia.cctv.ui.utils.file_manager

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Permission utility singleton for checking and requesting various permissions.
 */
object Permissions {
    /**
     * Request codes come back in the permission-result callback and tell the caller which request
     * finished.
     */
    const val REQUEST_EXTERNAL_STORAGE = 1
    const val REQUEST_SIP = 2
    const val REQUEST_CAMERA = 2
    const val REQUEST_EXTERNAL_STORAGE_DOWNLOAD = 123
    const val REQUEST_WEBRTC = 223

    const val CAMERA_PERMISSION = Manifest.permission.CAMERA
    const val SIP_PERMISSION = Manifest.permission.USE_SIP
    const val AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO
    const val AUDIO_PERMISSION_REQUEST_CODE = 111

    val REQUEST_CODE_NOTIFICATION = 9000

    /**
     * Storage requests always ask for both read and write, even though only write is checked.
     */
    private val PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun Activity.checkSelfPermGranted(perm: String): Boolean {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The check only runs below API 30, so on API 30 and above this returns true without
     * prompting. For example, on API 29 without write access it requests both storage permissions
     * under the given code and returns false.
     */
    fun isStoragePermissions(activity: Activity, request: Int = REQUEST_EXTERNAL_STORAGE): Boolean {
        if (Build.VERSION.SDK_INT < 30 && ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                request
            )
            return false
        }
        return true
    }

    fun isStoragePermissionsFromFragment(activity: Activity, fragment: Fragment): Boolean {
        // On API 30 and above the method returns true and requests nothing.
        if (Build.VERSION.SDK_INT >= 30) {
            Environment.isExternalStorageManager()
        } else {
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The request goes through the Fragment, so the result is delivered to that
                // Fragment's callback.
                fragment.requestPermissions(
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
                )
                return false
            }
        }
        return true
    }

    fun isCamerasPermissions(activity: Activity?): Boolean {
        // A null activity throws NullPointerException here because of the non-null assertion.
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA),
                REQUEST_CAMERA
            )
            return false
        }
        return true
    }

    fun isSipPermissions(activity: Activity?): Boolean {
        if (ActivityCompat.checkSelfPermission(activity!!, Manifest.permission.USE_SIP) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.USE_SIP),
                REQUEST_SIP
            )
            return false
        }
        return true
    }

    /**
     * Both permissions must be held, so if either is missing this returns false.
     */
    fun hasAudioPermission(activity: Activity): Boolean {
        return (activity.checkSelfPermGranted(Manifest.permission.RECORD_AUDIO)
                && activity.checkSelfPermGranted(Manifest.permission.USE_SIP))
    }

    /**
     * Both permissions are asked for in one request, and the result arrives with code 111.
     */
    fun requestAudioPermission(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.USE_SIP
            ), AUDIO_PERMISSION_REQUEST_CODE
        )
    }

    fun hasNotificationPermission(activity: Activity): Boolean {
        return ActivityCompat.checkSelfPermission(
            activity,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The result arrives with code 9000 and covers both permissions.
     */
    fun requestNotificationAndSipPermissions(activity: Activity) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.USE_SIP
            ),
            REQUEST_CODE_NOTIFICATION
        )
    }
}
