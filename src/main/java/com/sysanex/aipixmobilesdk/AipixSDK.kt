/*
 * Holds the SDK's connection settings in a singleton and forwards each change to the REST client
 * and the socket client once those exist. Builder must run before clientAipix or pusherAipix is
 * read, because both are lateinit. Setters check isInitialized, so values assigned earlier are
 * kept only in the fields and are not forwarded to clients created later.
 */
package com.sysanex.aipixmobilesdk

import com.sysanex.aipixmobilesdk.socket.PusherApi

object AipixSDK {

    /**
     * Points at the object itself, so it is never null unless reassigned.
     */
    var instance: AipixSDK? = this

    var baseUrl: String = ""
        get() {
            if (field.isEmpty()) return ""

            return field
        }
        set(value) {
            field = value
            // The isInitialized check stops a setter from throwing
            // UninitializedPropertyAccessException when called before Builder.
            if (AipixSDK::clientAipix.isInitialized) {
                clientAipix.baseUrl=value
            }
            if (AipixSDK::pusherAipix.isInitialized) {
                pusherAipix.baseUrl=value
            }
        }

    /**
     * The property setter would share the JVM signature of setUserToken(String?) below, so it is
     * renamed. userId and accessTokenId use the same approach.
     */
    @set:JvmName("userTokenValue")
    var userToken: String = ""
        get() {
            if (field.isEmpty()) return ""

            return field
        }
        set(value) {
            field = value
            if (AipixSDK::clientAipix.isInitialized) {
                clientAipix.userToken=value
            }
            if (AipixSDK::pusherAipix.isInitialized) {
                pusherAipix.userToken=value
            }
        }

    var socketUrl: String = ""
        get() {
            if (field.isEmpty()) return ""

            return field
        }
        set(value) {
            field = value
            if (AipixSDK::pusherAipix.isInitialized) {
                pusherAipix.socketUrl=value
            }
        }
    @set:JvmName("userIdValue")
    var userId: String = ""
        get() {
            if (field.isEmpty()) return ""

            return field
        }
        set(value) {
            field = value
            if (AipixSDK::pusherAipix.isInitialized) {
                pusherAipix.userId=value
            }
        }
    @set:JvmName("accessTokenIdValue")
    var accessTokenId: String = ""
        get() {
            if (field.isEmpty()) return ""

            return field
        }
        set(value) {
            field = value
            if (AipixSDK::pusherAipix.isInitialized) {
                pusherAipix.accessTokenId=value
            }
        }
    var language: String = ""
        get() {
            if (field.isEmpty()) return ""

            return field
        }
        set(value) {
            field = value
            if (AipixSDK::clientAipix.isInitialized) {
                clientAipix.language=value
            }
        }

    /**
     * Maps null to an empty string, which the non-null property requires.
     */
    fun setUserToken(value: String?) { userToken = value ?: "" }
    fun setUserId(value: String) { userId = value }
    fun setAccessTokenId(value: String) { accessTokenId = value }

    lateinit var clientAipix: ClientApi
    /**
     * Renamed because getPusherAipix() below would otherwise clash with the generated getter.
     */
    @get:JvmName("pusherAipixValue")
    lateinit var pusherAipix: PusherApi
    fun getPusherAipix(): PusherApi = pusherAipix

    /**
     * On a first call clientAipix is not yet set, so these assignments only fill the fields, and
     * ClientApi receives its values through its own builder.
     */
    fun Builder(baseUrl: String,
                userToken: String,
                uuid:String,
                language: String? = "ru"
    ){
        this.baseUrl = baseUrl
        this.userToken = userToken
        // For example, Builder(url, token, uuid, null) stores "ru" here.
        this.language = language ?:"ru"
        clientAipix = ClientApi.Builder(baseUrl,userToken,uuid,language)
        // Assigns the PusherApi object itself, so later setters change that shared instance.
        pusherAipix = PusherApi
    }
}
