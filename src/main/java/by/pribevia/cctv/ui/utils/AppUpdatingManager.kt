/*
 * Runs Play Core flexible in-app updates for one activity. checkForSoftUpdateFlow fetches update
 * info, records in prefs whether an update exists and, only on some calls, starts the flexible
 * flow with IN_APP_REQUEST_CODE. resumeUpdateCheck registers this object as the install-state
 * listener at most once and offers installation if a download has already finished.
 * unregisterListener removes that registration, and the listenerRegistered flag keeps the two
 * calls balanced. Install-state updates then bring up the install prompt once the update is
 * downloaded and recreate the activity once it is installed.
 */
package by.pribevia.cctv.ui.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Log

import by.pribevia.cctv.prefs
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdatingManager(private val activity: Activity) : InstallStateUpdatedListener {

	private var listenerRegistered = false

	private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)

	fun checkForSoftUpdateFlow() {
		Log.d("AppExtensions", "START 1 Update flow!")
		// Returns before any Play Core call when there is no network or when isHuawei reports
		// true.
		if (isNetworkAvailable(activity).not() || isHuawei(activity)) return
		Log.d("AppExtensions", "START 2 Update flow!")
		appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
			if (appUpdateInfo.updateAvailability()  == UpdateAvailability.UPDATE_AVAILABLE &&
				appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
				prefs.newUpdateAvailable = true
				// The counter grows only on calls that find a flexible update available, and it is
				// not reset here. Counts 1, 5 and 10 open the flow, while counts 2 to 4 do not.
				prefs.countSessionInAppUpdate++
				// Offer the update on the first such session and then on every fifth one
				if (prefs.countSessionInAppUpdate == 1 || prefs.countSessionInAppUpdate % 5 == 0) {
					appUpdateManager.startUpdateFlowForResult(
						appUpdateInfo,
						AppUpdateType.FLEXIBLE,
						activity,
						IN_APP_REQUEST_CODE
					)
				}
			} else  {
				prefs.newUpdateAvailable = false
			}
		}
	}

	override fun onStateUpdate(state: InstallState) {
		Log.d("AppExtensions", "state $state")
		when (state.installStatus()) {
			InstallStatus.INSTALLED -> {
				activity.recreate()
			}
			InstallStatus.DOWNLOADED -> {
				showInstallConfirmationDialog()
			}
			InstallStatus.FAILED -> {
				showUpdateErrorDialog()
			}
			InstallStatus.CANCELED -> {
				showUpdateErrorDialog()
			}
		}
	}

	fun resumeUpdateCheck() {
		if (listenerRegistered.not()) {
			appUpdateManager.registerListener(this)
			listenerRegistered = true
		}

		// This catches a download that finished while no listener was registered, so the install
		// prompt still appears.
		appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
			if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
				showInstallConfirmationDialog()
			}
		}
	}

	private fun showInstallConfirmationDialog() {
		AlertDialog.Builder(activity).apply {
			setTitle(LocalData.getStringForLayoutByKey("update_app_optional_title"))
			setMessage(LocalData.getStringForLayoutByKey("update_app_optional_description"))
			// completeUpdate asks Play Core to install the downloaded update, which restarts the
			// app.
			setPositiveButton(LocalData.getStringForLayoutByKey("update_action")) { _, _ ->
				appUpdateManager.completeUpdate()
			}
		}.create().show()
	}

	fun unregisterListener() {
		if (listenerRegistered) {
			appUpdateManager.unregisterListener(this)
			listenerRegistered = false
		}
	}

	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
	}

	private fun showUpdateErrorDialog() {
	}
}
