/*
 * Pairs a mutable list of CameraIssue items with idCamera, stored as a string.
 */
package by.pribevia.cctv.network.models

data class CameraIssueWrapper(
    var camera_issues: ArrayList<CameraIssue>,
    var idCamera: String
)
