package by.pribevia.cctv.ui.player.timeline

/**
 * Диапозон архива, если не использоваться с задержкой, по умоляанию = 30 сек
 */
const val CUT_LAST_RANGE_ARCHIVE: Int = 30000

/**
 * Диапозон архива, если использовать с предзагрузкой, по умоляанию = 31 сек
 */
const val CUT_LAST_RANGE_ARCHIVE_WITH_DELAY: Int = 31000
