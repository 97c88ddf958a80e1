/*
 * Names the strings of the socket protocol: type values found in a message's inner data object,
 * which PusherApi.handle matches to choose a holder, and the Pusher event names under which
 * messages arrive on the private channels. The event names use escaped backslashes, so each actual
 * name holds single backslashes.
 */
package com.sysanex.aipixmobilesdk.socket

public const val MARK_CREATED = "mark_created"
public const val MARK_UPDATED = "mark_updated"
public const val MARK_DELETED = "mark_deleted"

public const val INTERCOM_ADD = "intercom.add"
public const val INTERCOM_STORE = "intercom.store"
public const val INTERCOM_ADD_ERROR = "intercom.add_error"
public const val INTERCOM_KEY_CONFIRMED = "intercom.key_confirmed"
public const val INTERCOM_KEY_ERROR = "intercom.key_error"
public const val INTERCOM_DELETE = "intercom.delete"
public const val INTERCOM_UPDATE = "intercom.update"
public const val INTERCOM_RENAME = "intercom.rename"
public const val INTERCOM_CODE_STORE = "intercom.code.store"
public const val INTERCOM_CODE_DELETE = "intercom.code.delete"
public const val INTERCOM_CANCEL = "intercom_cancel";

public const val INTERCOM_CALL_DELETE = "intercom.call.delete"
public const val INTERCOM_CALL_STORE = "intercom.call.store"

public const val CAMERAS_UPDATED = "cameras_updated"
public const val GROUPS_UPDATED = "groups_updated"
public const val CAMERA_GROUPS_SYNCED = "camera_groups_synced"
public const val PERMISSIONS_UPDATED = "permissions_updated"
public const val ARCHIVE_GENERATED = "archive_generated"

/**
 * Bound on the private-user channel; TOKEN_PUSH is bound on private-token.
 */
public const val USER_PUSH = "App\\Events\\UserPush"
public const val TOKEN_PUSH = "App\\Events\\TokenPush"
/**
 * Also bound on private-user, and its payload is parsed without the usual envelope.
 */
public const val INTERCOM_PUSH = "Illuminate\\Notifications\\Events\\BroadcastNotificationCreated"
