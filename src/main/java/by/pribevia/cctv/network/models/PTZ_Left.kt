/*
 * Single left flag defaulting to true, so PTZ_Left() needs no arguments.
 */
package by.pribevia.cctv.network.models

data class PTZ_Left (val left: Boolean = true)
