/*
 * Wraps one page of marks, with nullable data plus links and meta.
 */
package by.pribevia.cctv.network.models

import java.util.ArrayList

data class ApiResponseMarks(
    val data: ArrayList<Mark>? = null,
    val links: Links,
    val meta: Meta
)
