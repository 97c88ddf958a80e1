package by.pribevia.cctv.vms.widgets

/**
 * These strings are method names and saved-data keys. Any code that writes one of these values and
 * any code that reads it back must use the same text.
 */
const val CHANNEL = "android_native_widget_channel"
const val CREATE_WIDGET_KEY_METHOD = "create_widget_key"
const val CREATE_WIDGET_INTERCOM_METHOD = "create_widget_intercom"
const val CREATE_WIDGET_CAMERA_METHOD = "create_widget_camera"
const val OPEN_WIDGET_SETTINGS_METHOD = "open_widget_settings"

const val KEYS_LIST_IDS = "keys_list_ids"
const val CAMERAS_LIST_IDS = "cameras_list_ids"
const val INTERCOMS_LIST_IDS = "intercoms_list_ids"
const val WIDGET_SAVED_TYPE = "widget_saved_type"

/**
 * These action and extra names go on widget intents. The activity that receives them has to
 * compare against these exact strings.
 */
const val WIDGET_ACTION_KEY_OPEN = "WIDGET_ACTION_KEY_OPEN"
const val WIDGET_ACTION_INTERCOM_UNLOCK = "WIDGET_ACTION_INTERCOM_UNLOCK"

const val WIDGET_EXTRA_KEY_ID = "WIDGET_EXTRA_KEY_ID"
const val WIDGET_EXTRA_CAMERA_ID = "WIDGET_EXTRA_CAMERA_ID"
const val WIDGET_EXTRA_INTERCOM_ID = "WIDGET_EXTRA_INTERCOM_ID"
const val WIDGET_EXTRA_INTERCOM_KEY_ID = "WIDGET_EXTRA_INTERCOM_KEY_ID"
const val WIDGET_EXTRA_SHOW_CAMERAS_LIST = "WIDGET_EXTRA_SHOW_CAMERAS_LIST"
const val WIDGET_EXTRA_SHOW_INTERCOMS_LIST = "WIDGET_EXTRA_SHOW_INTERCOMS_LIST"

const val IS_LIGHT_THEME = "is_light_theme"
