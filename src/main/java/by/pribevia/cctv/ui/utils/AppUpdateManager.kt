/*
 * Request code that identifies the in-app update flow started by AppUpdatingManager.
 */
package by.pribevia.cctv.ui.utils

const val IN_APP_REQUEST_CODE = 2020327
