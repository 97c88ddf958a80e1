package by.pribevia.cctv.ui.utils.file_manager

import androidx.core.content.FileProvider

/**
 * Internal FileProvider for file sharing
 */
class InternalFileProvider : FileProvider()
