/*
 * Wraps one page of child groups, with nullable data plus links and meta.
 */
package by.pribevia.cctv.network.models

import java.util.ArrayList

data class ApiResponseGroups(
    val data: ArrayList<ChildGroup>? = null,
    val links: Links,
    val meta: Meta
)
