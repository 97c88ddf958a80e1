/*
 * Maps analytics event type strings to drawable icons, and reads and rewrites the analytic filter
 * state kept in localData.analyticFilters. That state holds three dependent levels (types, cases,
 * events) plus three camera lists. hasFilterByType reports whether the level named by a key counts
 * as filtered. saveFilters builds a replacement VideocontrolEventFilters with one chosen list
 * swapped in. The two extension functions narrow lists by matching names.
 */
package by.pribevia.cctv.ui.events

import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import com.sysanex.aipixmobilesdk.models.AnalyticCase
import com.sysanex.aipixmobilesdk.models.EventType
import com.sysanex.aipixmobilesdk.models.VideocontrolEventFilters

object EventHelper {


    /**
     * Unknown type strings fall back to the same cross-lines icon used for line-intersection.
     */
    fun getIconByEventType(type: String): Int {
        return when (type) {
            "visitor_counting" -> {
                R.drawable.ic_analytics_visitor
            }
            "motion-detect" -> {
                R.drawable.ic_analytics_moving
            }
            "line-intersection" -> {
                R.drawable.ic_analytics_cross_lines
            }
            "license_plate" -> {
                R.drawable.ic_analytics_sign
            }
            "face" -> {
                R.drawable.ic_analytics_face
            }
            "person_counting" -> {
                R.drawable.ic_analytics_people
            }
            "camera-obstacle" -> {
                R.drawable.ic_analytics_damadge
            }
            "smoke-fire" -> {
                R.drawable.ic_analytics_fire
            }
            "loud-sound" -> {
                R.drawable.ic_analytics_sounds
            }
            else -> {
                R.drawable.ic_analytics_cross_lines
            }
        }
    }

    /**
     * Any key other than ANALYTICS_TYPES or ANALYTICS_CASES, including unknown strings, yields the
     * events list.
     */
    fun getListByType(type: String): ArrayList<EventType> {
        return when (type) {
            ANALYTICS_TYPES -> localData.analyticFilters.analytic_types
            ANALYTICS_CASES -> localData.analyticFilters.analytic_cases
            else -> localData.analyticFilters.analytic_events
        }
    }

    /**
     * A level counts as filtered only if every level above it also has a chosen item. For example,
     * ANALYTICS_CASES with a chosen case but no chosen type gives false. Unknown keys give false.
     */
    fun hasFilterByType(type: String): Boolean {
        return when (type) {
            ANALYTICS_EVENTS -> {
                localData.analyticFilters.analytic_types.any { it.isChosen } &&
                        localData.analyticFilters.analytic_cases.any { it.isChosen } &&
                        localData.analyticFilters.analytic_events.any { it.isChosen }
            }
            ANALYTIC_CAMERAS_CUSTOM -> {
                localData.analyticFilters.analytic_cameras_custom.any { it.isChosen }
            }
            ANALYTIC_CAMERAS_SYSTEM -> {
                localData.analyticFilters.analytic_cameras_system.any { it.isChosen }
            }
            ANALYTICS_CASES -> {
                localData.analyticFilters.analytic_types.any { it.isChosen } &&
                        localData.analyticFilters.analytic_cases.any { it.isChosen }
            }
            ANALYTICS_TYPES -> {
                localData.analyticFilters.analytic_types.any { it.isChosen }
            }
            // Unlike the other keys, this uses OR: any chosen item in types, cases, events or the
            // analytics camera list makes it true.
            ANALYTIC_CAMERAS_ANALYTICS -> {
                localData.analyticFilters.analytic_types.any { it.isChosen } ||
                        localData.analyticFilters.analytic_cases.any { it.isChosen } ||
                        localData.analyticFilters.analytic_events.any { it.isChosen } ||
                        localData.analyticFilters.analytic_cameras_analytics.any { it.isChosen }
            }
            else -> {
                false
            }
        }
    }

    /**
     * Collects, type by type, the cases whose typeFor() equals the type's name, so the result is
     * grouped in the receiver's order.
     */
    fun List<EventType>.flatMapAnalyticCaseByNameOfEventType(list: List<AnalyticCase>): List<AnalyticCase> =
            this.flatMap { type -> list.filter {
                type.name == it.typeFor()
            } }


    /**
     * Keeps the receiver's order and its items whose name occurs anywhere in list; duplicates in
     * the receiver are kept.
     */
    fun List<EventType>.filterListsByEventName(list: List<EventType>) =
            this.filter { type -> list.any { type.name == it.name } }


    /**
     * position selects which slot listChooser fills (0 types, 1 cases, 2 events, otherwise
     * analytics cameras); type further decides what positions 0 and other change.
     */
    fun saveFilters(listChooser: ArrayList<EventType>, position: Int, type: String) {
        val list = listChooser
        val empty = listChooser.isEmpty()
        val filter = when (position) {
            // An empty selection also empties cases and events. For example, listChooser = [] with
            // type ANALYTIC_CAMERAS_SYSTEM keeps stored types, sets cases, events and system
            // cameras to [], and keeps the other camera lists.
            0 -> //events_types
                VideocontrolEventFilters(
                        if (type == ANALYTIC_CAMERAS_ANALYTICS) {
                            // With ANALYTIC_CAMERAS_ANALYTICS and an empty choice, types reset to
                            // the full localData.analyticTypes; for any other type the stored
                            // types list stays.
                            if (empty) localData.analyticTypes else list
                        } else {
                            localData.analyticFilters.analytic_types
                        },
                        if (empty) arrayListOf() else localData.analyticFilters.analytic_cases,
                        if (empty) arrayListOf() else localData.analyticFilters.analytic_events,
                        if (type == ANALYTIC_CAMERAS_SYSTEM) list else localData.analyticFilters.analytic_cameras_system,
                        if (type == ANALYTIC_CAMERAS_CUSTOM) list else localData.analyticFilters.analytic_cameras_custom,
                        localData.analyticFilters.analytic_cameras_analytics)
            // An empty case selection clears events but keeps types.
            1 -> //events_cases
                VideocontrolEventFilters(localData.analyticFilters.analytic_types,
                        listChooser,
                        if (empty) arrayListOf() else localData.analyticFilters.analytic_events,
                        localData.analyticFilters.analytic_cameras_system,
                        localData.analyticFilters.analytic_cameras_custom,
                        localData.analyticFilters.analytic_cameras_analytics)
            2 -> { //events_events
                VideocontrolEventFilters(localData.analyticFilters.analytic_types,
                        localData.analyticFilters.analytic_cases,
                        listChooser,
                        localData.analyticFilters.analytic_cameras_system,
                        localData.analyticFilters.analytic_cameras_custom,
                        localData.analyticFilters.analytic_cameras_analytics)
            }
            else -> {
                // Only ANALYTIC_CAMERAS_ANALYTICS changes anything here; any other type rebuilds
                // the same lists unchanged.
                VideocontrolEventFilters(
                        localData.analyticFilters.analytic_types,
                        localData.analyticFilters.analytic_cases,
                        localData.analyticFilters.analytic_events,
                        localData.analyticFilters.analytic_cameras_system,
                        localData.analyticFilters.analytic_cameras_custom,
                        if (type == ANALYTIC_CAMERAS_ANALYTICS) list else localData.analyticFilters.analytic_cameras_analytics)
            }
        }
        localData.analyticFilters = filter
    }

}
