/*
 * Bundles a mutable list of camera issues with one camera id string.
 */
package by.pribevia.cctv.data

import com.sysanex.aipixmobilesdk.models.CameraIssue

data class CameraIssueWrapper(var camera_issues: ArrayList<CameraIssue>, var idCamera:String)
