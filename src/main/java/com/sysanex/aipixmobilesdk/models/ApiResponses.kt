/*
 * Converts ChildGroup items into VideocontrolChildCamera values, always passing null as the second
 * argument, and a null input list yields an empty list.
 */
package com.sysanex.aipixmobilesdk.models

import java.util.ArrayList

fun ChildGroup.toChildCamera() : VideocontrolChildCamera {
    return VideocontrolChildCamera(items, null, previews, id, name)
}

fun transformToListChildCamera(arrayList: ArrayList<ChildGroup>?) : ArrayList<VideocontrolChildCamera> {
    return arrayList?.map { it.toChildCamera() }?.toCollection(ArrayList()) ?: ArrayList<VideocontrolChildCamera>()
}
