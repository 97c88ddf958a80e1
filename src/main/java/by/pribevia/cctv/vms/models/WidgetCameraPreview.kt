/*
 * Preview info for one camera: the preview string, whether a token is needed, and an expiry
 * string. It is parcelled with a presence flag before the nullable Boolean, and createFromParcel
 * reads fields back in the order they were written.
 */
package by.pribevia.cctv.vms.models

import android.os.Parcel
import android.os.Parcelable

data class WidgetCameraPreview(
    val preview: String?,
    val is_need_token: Boolean?,
    val expired_at: String?
) : Parcelable{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(preview)
        // A flag of 1 and then the value means false is stored as 1,0, which keeps it apart from
        // null, stored as a single 0.
        if (is_need_token != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (is_need_token) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(expired_at)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<WidgetCameraPreview> {
        override fun createFromParcel(parcel: Parcel): WidgetCameraPreview {
            // The read order must match writeToParcel exactly; any change to one side shifts every
            // field after it.
            val preview = parcel.readString()
            val isNeedToken = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
            val expiredAt = parcel.readString()

            return WidgetCameraPreview(preview, isNeedToken, expiredAt)
        }

        override fun newArray(size: Int): Array<WidgetCameraPreview?> =
            arrayOfNulls<WidgetCameraPreview>(size)
    }
}
