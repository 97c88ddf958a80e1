package com.sysanex.aipixmobilesdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Kind and text of an ApiError.
 */
@Parcelize
data class TypeInfo(val type: String, val message: String) : Parcelable
