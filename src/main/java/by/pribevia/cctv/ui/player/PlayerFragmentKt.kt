/*
 * Shared constants for the player package: timings in milliseconds and string labels.
 */
@file:JvmName("PlayerFragmentKt")

package by.pribevia.cctv.ui.player

const val LONG_CLICK_DURATION = 4000L

const val LONG_CLICK_TIMEOUT = 500L

/**
 * The general toast lasts 2000 ms and the toast for marks lasts 1000 ms.
 */
const val TOAST_DURATION = 2000L

const val TOAST_DURATION_MARKS = 1000L

const val NOTIFICATION_ID = 1

internal const val LABEL_RESET = "LABEL_REST"

internal const val LABEL_ZOOM_IN = "LABEL_ZOOM_IN"

internal const val LABEL_ZOOM_OUT = "LABEL_ZOOM_OUT"

internal const val LABEL_LEFT = "LABEL_LEFT"

internal const val LABEL_RIGHT = "LABEL_RIGHT"

internal const val LABEL_UP = "LABEL_UP"

internal const val LABEL_DOWN = "LABEL_DOWN"

internal const val GO_TO_PREVIOUS_MARK_DELAY = 5000L

/**
 * Five minutes in milliseconds: 1000 × 60 × 5 = 300000.
 */
internal const val FIVE_MIN = 1000L * 60 * 5
