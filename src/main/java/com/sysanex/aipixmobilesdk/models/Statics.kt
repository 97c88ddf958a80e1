/*
 * Carries the static reference lists, camera issues, video rates and several EventType lists,
 * which Gson fills from JSON and which travel between components as a Parcelable. Each list is
 * written as an int count followed by its items, and createFromParcel reads the seven lists back
 * in the same fixed order. CameraIssue and EventType items are written by their own writeToParcel
 * and read by their CREATOR. Those pairs must consume exactly what they produce, or every later
 * list will be misread.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Statics(
    @SerializedName("camera_issues")
    var camera_issues: ArrayList<CameraIssue>,
    @SerializedName("video_rates")
    var video_rates: ArrayList<Double>,
    @SerializedName("event_types")
    var event_types: ArrayList<EventType>,
    @SerializedName("mark_types")
    var mark_types: ArrayList<EventType>,
    @SerializedName("analytic_events")
    var analytic_events: ArrayList<EventType>,
    @SerializedName("analytic_cases")
    var analytic_cases: ArrayList<EventType>,
    @SerializedName("analytic_types")
    var analytic_types: ArrayList<EventType>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(camera_issues.size)
        // CameraIssue owns each item's layout; the count written just before the items tells the
        // reader how many to pull.
        camera_issues.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(video_rates.size)
        // Rates go in as raw doubles; for example [0.5, 1.0] is written as 2, 0.5, 1.0.
        video_rates.forEach { parcel.writeDouble(it) }

        parcel.writeInt(event_types.size)
        event_types.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(mark_types.size)
        mark_types.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(analytic_events.size)
        analytic_events.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(analytic_cases.size)
        analytic_cases.forEach { it.writeToParcel(parcel, flags) }

        parcel.writeInt(analytic_types.size)
        // A new list field needs its count and items inserted at the matching point both here and
        // in createFromParcel.
        analytic_types.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Statics> {
        override fun createFromParcel(parcel: Parcel): Statics {
            // Each list is stored as its size followed by the items
            val cameraIssuesSize = parcel.readInt()
            // The count also sets the initial capacity. An empty list reads back as a count of 0
            // and an empty ArrayList, while a negative count would make the ArrayList constructor
            // throw.
            val cameraIssues = ArrayList<CameraIssue>(cameraIssuesSize)
            repeat(cameraIssuesSize) { cameraIssues.add(CameraIssue.CREATOR.createFromParcel(parcel)) }

            val videoRatesSize = parcel.readInt()
            val videoRates = ArrayList<Double>(videoRatesSize)
            repeat(videoRatesSize) { videoRates.add(parcel.readDouble()) }

            val eventTypesSize = parcel.readInt()
            val eventTypes = ArrayList<EventType>(eventTypesSize)
            repeat(eventTypesSize) { eventTypes.add(EventType.CREATOR.createFromParcel(parcel)) }

            val markTypesSize = parcel.readInt()
            val markTypes = ArrayList<EventType>(markTypesSize)
            repeat(markTypesSize) { markTypes.add(EventType.CREATOR.createFromParcel(parcel)) }

            val analyticEventsSize = parcel.readInt()
            val analyticEvents = ArrayList<EventType>(analyticEventsSize)
            repeat(analyticEventsSize) { analyticEvents.add(EventType.CREATOR.createFromParcel(parcel)) }

            val analyticCasesSize = parcel.readInt()
            val analyticCases = ArrayList<EventType>(analyticCasesSize)
            repeat(analyticCasesSize) { analyticCases.add(EventType.CREATOR.createFromParcel(parcel)) }

            val analyticTypesSize = parcel.readInt()
            val analyticTypes = ArrayList<EventType>(analyticTypesSize)
            repeat(analyticTypesSize) { analyticTypes.add(EventType.CREATOR.createFromParcel(parcel)) }

            // The arguments follow the constructor's parameter order, which is the same order the
            // lists were read above.
            return Statics(
                cameraIssues,
                videoRates,
                eventTypes,
                markTypes,
                analyticEvents,
                analyticCases,
                analyticTypes
            )
        }

        override fun newArray(size: Int): Array<Statics?> {
            return arrayOfNulls(size)
        }
    }
}
