/*
 * Exposes one read-only Boolean, isBackActionIntercept, for implementers to report.
 */
package by.pribevia.cctv.ui.navigation

interface OnBackInterceptCallback {
    val isBackActionIntercept: Boolean
}
