package com.sysanex.aipixmobilesdk.socket

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

public fun print(message: String) {
}

/**
 * Sets the value to null and detaches this owner's observers.
 */
public fun <T> MutableLiveData<T>.removeLD(viewLifecycleOwner: LifecycleOwner) {
    postValue(null)
    removeObservers(viewLifecycleOwner)
}

public const val BEARER = "Bearer "
public const val AUTHORIZATION = "Authorization"
public const val WS_URL_ERROR = "wsurl_error"
public const val LOST_TIMEOUT = 25
/**
 * 25 s in milliseconds: 25000.
 */
public const val PING_TIMEOUT : Long = 25 * 1000
/**
 * Half of PING_TIMEOUT: 12500 ms.
 */
public const val PONG_TIMEOUT : Long = (PING_TIMEOUT.toDouble() / 2).toLong()
public const val BROADCASTING_AUTH = "broadcasting/auth"
