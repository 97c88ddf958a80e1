/*
 * Sets the JVM class name and defines string keys for four group actions.
 */
@file:JvmName("MainContractKt")

package by.pribevia.cctv.ui.main

const val ACTION_RENAME_GROUP = "ACTION_RENAME_GROUP"
const val ACTION_PUT_IN_GROUP = "ACTION_PUT_IN_GROUP"
const val ACTION_DELETE_GROUP = "ACTION_DELETE_GROUP"
const val ACTION_CREATE_GROUP = "ACTION_CREATE_GROUP"
