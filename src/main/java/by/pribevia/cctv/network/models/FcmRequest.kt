/*
 * Plain class, not a data class, so equality is by identity even when uuid and fcm_token match.
 */
package by.pribevia.cctv.network.models

class FcmRequest(val uuid : String, val fcm_token : String)
