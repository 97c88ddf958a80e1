/*
 * Single right flag defaulting to true, so PTZ_Right() needs no arguments.
 */
package by.pribevia.cctv.network.models

data class PTZ_Right (val right: Boolean = true)
