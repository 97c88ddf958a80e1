/*
 * Bundles three lists: camera issues, video rates and mark types. Each list is parcelled as a
 * count followed by its elements, and CREATOR rebuilds the lists in the same order. There is no
 * Parcel constructor, so reading goes only through CREATOR.createFromParcel.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable

data class Statics(
    var camera_issues: ArrayList<CameraIssue>,
    var video_rates: ArrayList<Double>,
    var mark_types: ArrayList<MarkType>
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count prefix tells the reader how many elements to read. For example, 2 issues, 3
        // rates and 0 marks write 2, issue data, 3, three doubles, 0.
        parcel.writeInt(camera_issues.count())
        camera_issues.forEach {
            it.writeToParcel(parcel, 0)
        }

        parcel.writeInt(video_rates.count())
        video_rates.forEach {
            parcel.writeDouble(it)
        }

        parcel.writeInt(mark_types.count())
        mark_types.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Statics> {
        override fun createFromParcel(parcel: Parcel): Statics {
            val cameraIssues = arrayListOf<CameraIssue>()
            val videoRates = arrayListOf<Double>()
            val markTypes = arrayListOf<MarkType>()

            // The reads must follow the write order exactly. Reading the lists in another order
            // would treat element data as counts.
            repeat(parcel.readInt()) {
                cameraIssues.add(CameraIssue.createFromParcel(parcel))
            }

            repeat(parcel.readInt()) {
                videoRates.add(parcel.readDouble())
            }

            repeat(parcel.readInt()) {
                markTypes.add(MarkType.createFromParcel(parcel))
            }

            return Statics(
                camera_issues = cameraIssues,
                video_rates = videoRates,
                mark_types = markTypes
            )
        }



        override fun newArray(size: Int): Array<Statics?> {
            return arrayOfNulls(size)
        }
    }
}
