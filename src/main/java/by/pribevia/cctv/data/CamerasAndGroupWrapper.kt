/*
 * Bundles a child-camera list with one group entry and optional view settings.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters

/**
 * The analytic filters default to null and the tab to analytic_cameras_system.
 */
data class CamerasAndGroupWrapper(var list: ArrayList<VideocontrolChildCamera>, var group: VideocontrolChildCamera, var analyticFilters: VideocontrolEventFilters? = null, var currentTab: String = "analytic_cameras_system")
