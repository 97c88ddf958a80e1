package by.pribevia.cctv.data

/**
 * Body of the PTZ "up" move, like PTZ_Down.
 */
data class PTZ_Up(val up: Boolean = true)
