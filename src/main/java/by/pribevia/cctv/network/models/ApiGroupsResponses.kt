/*
 * Converts ChildGroup values and nullable lists of them into ChildCamera values, mapping each
 * element.
 */
package by.pribevia.cctv.network.models

import java.util.ArrayList

/**
 * Passes null as the second ChildCamera constructor argument and moves id and name after it.
 */
fun ChildGroup.toChildCamera() = ChildCamera(items, null, id, name)


/**
 * A null receiver yields a new empty list, so callers never get null.
 */
fun ArrayList<ChildGroup>?.transformToListChildCamera() =
        this?.mapTo(ArrayList<ChildCamera>()) { it.toChildCamera() } ?: ArrayList<ChildCamera>()
