package by.pribevia.cctv.ui.intercom.pages.main.adapter

/**
 * String keys that tell widget-settings entries from intercom entries.
 */
const val VIEW_TYPE_WIDGET_SETTINGS = "VIEW_TYPE_WIDGET_SETTINGS"
const val VIEW_TYPE_INTERCOM_MAIN = "VIEW_TYPE_INTERCOM_MAIN"
