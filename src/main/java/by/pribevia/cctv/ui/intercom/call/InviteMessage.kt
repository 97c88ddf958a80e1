/*
 * Holds the fields of a call invitation as strings, read from JSON by Gson under the keys named in
 * SerializedName and made Parcelable by @Parcelize so it can travel in a Bundle or Intent. If a
 * key is missing, Gson can leave a non-null field null.
 */
package by.pribevia.cctv.ui.intercom.call

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class InviteMessage(
   @SerializedName("sdp")
   var sdp: String,
   @SerializedName("stun")
   var stun: String,
   @SerializedName("name")
   var name: String,
   @SerializedName("pwd")
   var pwd: String,
   @SerializedName("candidate")
   var candidate: String,
   @SerializedName("recordRoutes")
   var recordRoutes: String,
   @SerializedName("viaUdp")
   var viaUdp: String,
   @SerializedName("to")
   var to: String,
   @SerializedName("from")
   var from: String,
   @SerializedName("call_id")
   var call_id: String,
   @SerializedName("cseq")
   var cseq: String,
) : Parcelable
