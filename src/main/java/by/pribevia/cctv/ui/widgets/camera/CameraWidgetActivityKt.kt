/*
 * String constants, each equal to its own name, used as camera widget intent extra and action
 * keys.
 */
@file:JvmName("CameraWidgetActivityKt")

package by.pribevia.cctv.ui.widgets.camera

const val WIDGET_EXTRA_CAMERA = "WIDGET_EXTRA_CAMERA"

const val WIDGET_ACTION_CAMERA_NO_LOGIN = "WIDGET_ACTION_CAMERA_NO_LOGIN"

/**
 * No network connection
 */
const val WIDGET_ACTION_CAMERA_NO_NETWORK = "WIDGET_ACTION_CAMERA_NO_NETWORK"

/**
 * No camera selected
 */
const val WIDGET_ACTION_CAMERA_CHOOSE = "WIDGET_ACTION_CAMERA_CHOOSE"

const val WIDGET_ACTION_CAMERA_CLICK = "WIDGET_ACTION_CAMERA_CLICK"
