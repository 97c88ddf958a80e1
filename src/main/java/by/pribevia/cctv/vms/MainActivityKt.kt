/*
 * Holds string identifiers for three channels and the method names carried over them, as top-level
 * constants so callers share one spelling. The JvmName annotation keeps the generated Java class
 * named MainActivityKt.
 */
@file:JvmName("MainActivityKt")

package by.pribevia.cctv.vms

/**
 * Nothing here ties a method name to a particular channel; the grouping below is by kind of
 * action.
 */
const val CALLBACK_CHANNEL = "native_widget_channel"
const val SETTINGS_CHANNEL = "widget_settings_channel"
const val AUDIO_SETTINGS_CHANNEL = "audio_settings_channel"

const val SET_URL_METHOD = "set_shared_url"
const val SET_LANGUAGE_METHOD = "set_shared_language"
const val SET_USER_ID_METHOD = "set_shared_user_id"
const val SET_TRANSLATIONS_METHOD = "set_shared_translations"
const val SET_USER_STATUS_METHOD = "set_shared_user_status"
const val SET_TOKEN_METHOD = "set_shared_token"
const val SET_PERMISSION_INTERCOM_METHOD = "set_shared_permission_intercom"

const val UPDATE_ALL_WIDGETS_METHOD = "update_all_widgets"
const val UPDATE_CAMERAS_WIDGETS_METHOD = "update_cameras_widget"
const val UPDATE_INTERCOM_WIDGETS_METHOD = "update_intercom_widget"

const val OPEN_CAMERA_METHOD = "open_camera"
const val OPEN_CAMERAS_LIST_METHOD = "open_cameras_list"
const val OPEN_INTERCOMS_LIST_METHOD = "open_intercoms_list"

const val MUTE_MICROPHONE_METHOD = "mute_microphone"
