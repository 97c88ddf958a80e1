/*
 * Writes a ChildCamera tree into a Parcel and rebuilds it, recursing through children. The writer
 * and the reader must handle the fields in the same order: cameras, children, id, name, main_name,
 * sub_main, items_count. Nested entries are written inline with no class marker, so the reader
 * calls each type's createFromParcel directly.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

class ChildCamera(
    val cameras: ArrayList<Camera>? = null,
    val children: ArrayList<ChildCamera>? = null,
    val id: Int = 0,
    val name: String = "",
    val main_name: String = "",
    val sub_main: String? = null,
    val items_count: String? = null
) : Parcelable, Serializable {

    /**
     * A null list writes only 0, but an empty list writes 1 and then 0. This keeps null and empty
     * apart after the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Each list is prefixed with a presence flag, then its size
        if (cameras != null) {
            parcel.writeInt(1)
            parcel.writeInt(cameras.size)
            for (element in cameras) {
                element.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        if (children != null) {
            parcel.writeInt(1)
            parcel.writeInt(children.size)
            for (element in children) {
                element.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }

        // The scalar fields come after both lists, in the same order the reader passes them to the
        // constructor.
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(main_name)
        parcel.writeString(sub_main)
        parcel.writeString(items_count)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChildCamera> {
        override fun createFromParcel(parcel: Parcel): ChildCamera {

            // Example: a stream starting 1, 2 reads two Camera records. A leading 0 leaves
            // camerasTemp null and no size is read.
            val hasCameras = parcel.readInt()
            var camerasTemp: ArrayList<Camera>? = null
            if (hasCameras != 0) {
                var size = parcel.readInt()
                camerasTemp = ArrayList(size)
                while (size != 0) {
                    camerasTemp.add(Camera.createFromParcel(parcel))
                    size--
                }
            }

            val hasChildren = parcel.readInt()
            var childrenTemp: ArrayList<ChildCamera>? = null
            if(hasChildren != 0){
                var size = parcel.readInt()
                childrenTemp = ArrayList(size)
                while (size != 0) {
                    childrenTemp.add(ChildCamera.createFromParcel(parcel))
                    size--
                }
            }

            // Kotlin evaluates arguments left to right, so the reads match the written order. A
            // null name or main_name becomes an empty string.
            return ChildCamera(
                camerasTemp,
                childrenTemp,
                parcel.readInt(),
                parcel.readString() ?: "",
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString()
            )
        }

        /**
         * Every slot in the returned array starts as null.
         */
        override fun newArray(size: Int): Array<ChildCamera?> {
            return arrayOfNulls(size)
        }
    }

}
