/*
 * Keys naming the analytic filter lists, matched against the type argument in EventHelper's when
 * branches.
 */
package by.pribevia.cctv.ui.events

const val ANALYTIC_CAMERAS_ANALYTICS = "analytic_cameras_analytics"
const val ANALYTIC_CAMERAS_CUSTOM = "analytic_cameras_custom"
const val ANALYTIC_CAMERAS_SYSTEM = "analytic_cameras_system"

const val ANALYTICS_EVENTS = "analytics_events"

const val ANALYTICS_CASES = "analytics_cases"

const val ANALYTICS_TYPES = "analytics_types"
