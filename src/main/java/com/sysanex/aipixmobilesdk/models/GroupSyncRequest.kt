/*
 * Wraps a list of int group ids, sent as JSON "groups" and parcelled as a count followed by each
 * value, so writeToParcel and the Parcel constructor must keep that exact order or later reads
 * shift.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GroupSyncRequest(
    @SerializedName("groups")
    val groups: ArrayList<Int>
) : Parcelable {
    // Reads the element count, then that many ints
    constructor(parcel: Parcel) : this(ArrayList<Int>().apply {
        // For groups [4, 7] the parcel holds 2, 4, 7 and the loop reads two values after the
        // count; a count of 0 yields an empty list.
        parcel.readInt().apply {
            var counter = 0
            while (counter != this) {
                add(parcel.readInt())
                counter++
            }
        }
    }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(groups.size)
        for (x in groups){
            parcel.writeInt(x)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupSyncRequest> {
        override fun createFromParcel(parcel: Parcel): GroupSyncRequest {
            return GroupSyncRequest(parcel)
        }

        override fun newArray(size: Int): Array<GroupSyncRequest?> {
            return arrayOfNulls(size)
        }
    }

}
