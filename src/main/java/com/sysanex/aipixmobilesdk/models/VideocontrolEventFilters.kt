/*
 * Groups six mutable lists of EventType, each defaulting to its own new empty ArrayList, so a
 * no-argument instance holds no null lists.
 */
package com.sysanex.aipixmobilesdk.models

import java.util.ArrayList

/**
 * As a data class, copy() shares these list references, so mutating a copy's list also changes the
 * original's.
 */
data class VideocontrolEventFilters(
    var analytic_types: ArrayList<EventType> = ArrayList(),
    var analytic_cases: ArrayList<EventType> = ArrayList(),
    var analytic_events: ArrayList<EventType> = ArrayList(),
    var analytic_cameras_system: ArrayList<EventType> = ArrayList(),
    var analytic_cameras_custom: ArrayList<EventType> = ArrayList(),
    var analytic_cameras_analytics: ArrayList<EventType> = ArrayList()
)
