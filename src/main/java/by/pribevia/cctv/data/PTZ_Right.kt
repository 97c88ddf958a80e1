/*
 * Carries one boolean, right, which is true unless the caller sets it.
 */
package by.pribevia.cctv.data

data class PTZ_Right (
    val right : Boolean = true)
