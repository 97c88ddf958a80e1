/*
 * Holds basic static settings that Gson fills from the JSON keys in the annotations, and passes
 * them between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same sequence, because a Parcel is read back strictly in the order it
 * was written.
 */
package com.sysanex.aipixmobilesdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StaticBasic(
    @SerializedName("available_locales")
    val sip: List<String>? = null,
    @SerializedName("is_download_available")
    val is_download_available: Boolean? = null,
    @SerializedName("is_captcha_available")
    val is_captcha_available: Boolean? = null,
    @SerializedName("is_external_auth_enabled")
    val is_external_auth_enabled: Boolean? = null,
    @SerializedName("branch")
    val branch: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(sip)
        // Nullable booleans: a presence flag first, then the value
        if (is_download_available == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // Example: false is written as 1 then 0, and null as a lone 0, so a null field takes
            // one int and a set field takes two.
            parcel.writeInt(if (is_download_available) 1 else 0)
        }
        if (is_captcha_available == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_captcha_available) 1 else 0)
        }
        if (is_external_auth_enabled == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (is_external_auth_enabled) 1 else 0)
        }
        parcel.writeString(branch)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StaticBasic> {
        override fun createFromParcel(parcel: Parcel): StaticBasic {
            // Kotlin evaluates constructor arguments left to right, which keeps the reads in write
            // order. A zero flag yields null without reading a second int, and a null sip list
            // round-trips as null through writeStringList and createStringArrayList.
            return StaticBasic(
                parcel.createStringArrayList(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<StaticBasic?> {
            return arrayOfNulls(size)
        }
    }
}
