/*
 * Holds one event type record that Gson fills from JSON through the serialized names, that is
 * exposed through the AnalyticType methods, and that passes between Android components as a
 * Parcelable. The display getters fall back in a chain, so they return a non-null value even when
 * fields are missing. writeToParcel and Creator must write and read the same fields in the same
 * order.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventType(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("color")
    val color: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("analytic_type")
    val analytic_type: String? = null,

    var isChosen: Boolean = false
) : Parcelable, AnalyticType {

    override fun getIdOfType(): Int {
        return this.id ?: 0
    }

    override fun typeName(): String {
        // With name null this falls back to typeFor, so a record with only type "x" gives "x", and
        // one with neither gives an empty string.
        return this.name ?: typeFor()
    }

    override fun typeTitle(): String {
        // Tries title, then description, then typeName, so an empty string comes back only when
        // title, description, name and type are all null.
        return this.title ?: this.description ?: typeName()
    }

    override fun typeFor(): String {
        return this.type ?: ""
    }

    override fun setIsChosen(isChosen: Boolean) {
        this.isChosen = isChosen
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable id is written as a presence flag followed by the value
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(title)
        parcel.writeString(color)
        parcel.writeString(description)
        parcel.writeString(analytic_type)
        // isChosen goes out as an int, and Creator turns any nonzero value back into true.
        parcel.writeInt(if (isChosen) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<EventType> {
        override fun createFromParcel(parcel: Parcel): EventType {
            return EventType(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<EventType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventType> = Creator()
    }
}
