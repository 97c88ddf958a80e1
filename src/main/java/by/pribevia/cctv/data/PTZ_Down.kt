/*
 * Single-field value; down defaults to true, so no-argument instances compare equal.
 */
package by.pribevia.cctv.data

data class PTZ_Down(val down:Boolean = true)
