/*
 * Single down flag defaulting to true, so PTZ_Down() needs no arguments.
 */
package by.pribevia.cctv.network.models

data class PTZ_Down (val down: Boolean = true)
