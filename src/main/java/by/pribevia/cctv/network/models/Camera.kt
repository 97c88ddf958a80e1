/*
 * Holds one camera record and lets Android pass it between components as a Parcelable, or through
 * Java serialization. writeToParcel writes each field in a fixed order. The private constructor
 * reads them back in that same order, and CREATOR calls that constructor when Android rebuilds a
 * Camera. Nullable numbers, booleans, lists and services are each preceded by a presence flag, so
 * both sides must agree field for field.
 */
package by.pribevia.cctv.network.models

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Camera(
    val id: Int = 0,
    val group_id: Int? = null,
    val status: String? = null,
    val type: String? = null,
    val start_at: String = "",
    val created_at: String? = null,
    val billing_id: Int? = null,
    var name: String? = null,
    val pretty_name: String? = null,
    val pretty_text: String? = null,
    val short_address: String? = null,
    val full_address: String? = null,
    val streams: List<Stream>? = null,
    val services: Services? = null,
    val group: String? = null,
    var has_sound: Boolean? = null,
    val archive_ranges: ArrayList<ArchiveRange>? = null,
    var is_favorite: Boolean? = null,
    var user_status: String = "active"
) : Parcelable, Serializable {
    /**
     * Every read here must match its write in writeToParcel, position by position; a missing or
     * extra read shifts all later fields. Each "readInt() == 0" check consumes a presence flag
     * before the value.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else ArrayList<Stream>().apply {
            // The size follows the presence flag. With two streams the parcel holds 1, 2, and then
            // two Stream records.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(Stream.CREATOR.createFromParcel(parcel))
            }
        },
        if (parcel.readInt() == 0) null else Services.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else ArrayList<ArchiveRange>().apply {
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(ArchiveRange.CREATOR.createFromParcel(parcel)!!)
            }
        },
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString()!!
    )

    // Nullable values are preceded by a presence flag: 1 if set, 0 if null.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id is non-null, so it is written bare with no flag.
        parcel.writeInt(id)
        group_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        // Strings need no flag because writeString records null itself; start_at and user_status
        // are non-null, which is why the constructor reads them with !!.
        parcel.writeString(status)
        parcel.writeString(type)
        parcel.writeString(start_at)
        parcel.writeString(created_at)
        billing_id?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(pretty_name)
        parcel.writeString(pretty_text)
        parcel.writeString(short_address)
        parcel.writeString(full_address)
        // Each Stream writes its own fields straight into this parcel, so Stream's reader must
        // consume exactly what it writes here.
        streams?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        services?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(group)
        has_sound?.let {
            parcel.writeInt(1)
            // Flag and value together encode three states: 0 for null, 1,0 for false and 1,1 for
            // true.
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        archive_ranges?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach { it.writeToParcel(parcel, 0) }
        } ?: parcel.writeInt(0)
        is_favorite?.let {
            parcel.writeInt(1)
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(user_status)
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Camera the static CREATOR field Android looks up to
     * unparcel the class.
     */
    companion object CREATOR : Parcelable.Creator<Camera> {
        override fun createFromParcel(parcel: Parcel): Camera {
            return Camera(parcel)
        }

        /**
         * Android fills the slots itself; newArray only allocates them.
         */
        override fun newArray(size: Int): Array<Camera?> {
            return arrayOfNulls(size)
        }
    }
}
