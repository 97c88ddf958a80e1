/*
 * Data class holding one code string, so equality and hashing go by value.
 */
package by.pribevia.cctv.network.models

data class ExternalAuthCodeRequest (val code : String)
