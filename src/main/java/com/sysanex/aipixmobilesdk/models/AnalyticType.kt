/*
 * Lets callers read a type's id, labels and name, and mark it as chosen.
 */
package com.sysanex.aipixmobilesdk.models

interface AnalyticType {
    fun getIdOfType(): Int
    fun typeFor(): String
    fun typeTitle(): String
    fun typeName(): String

    fun setIsChosen(isChosen: Boolean)
}
