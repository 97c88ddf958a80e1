package by.pribevia.cctv.ui.archive

import by.pribevia.cctv.ui.player.PlayerFragment

/**
 * The archive screen of this version is the player in archive mode: its time tape is the slider.
 */
typealias ArchiveFragment = PlayerFragment
