/*
 * Single-field value; left defaults to true, so no-argument instances compare equal.
 */
package by.pribevia.cctv.data

data class PTZ_Left(val left:Boolean=true)
