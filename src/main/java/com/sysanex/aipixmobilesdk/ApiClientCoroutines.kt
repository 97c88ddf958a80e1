/*
 * Declares the SDK's coroutine HTTP API as a Retrofit service interface. When Retrofit builds an
 * implementation, each method becomes one request. Paths have no leading slash, so they resolve
 * against the base URL of the Retrofit instance, and its configured converter turns the models
 * into request bodies and decodes replies into them. Methods returning a model or ResponseBody
 * throw an HttpException on a non-2xx reply. Those returning Response hand back the status without
 * throwing. Several endpoints are reached by more than one method, which differ only in body type
 * or query.
 */
package com.sysanex.aipixmobilesdk

import com.sysanex.aipixmobilesdk.models.ActivationCode
import com.sysanex.aipixmobilesdk.models.ApiResponseCameras
import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import com.sysanex.aipixmobilesdk.models.ApiResponseGroups
import com.sysanex.aipixmobilesdk.models.ApiResponseIntercoms
import com.sysanex.aipixmobilesdk.models.ApiResponseVisitHistory
import com.sysanex.aipixmobilesdk.models.ApiResponseVisitors
import com.sysanex.aipixmobilesdk.models.AuthUrlExternalResponse
import com.sysanex.aipixmobilesdk.models.ChildGroup
import com.sysanex.aipixmobilesdk.models.CreateGroupResponse
import com.sysanex.aipixmobilesdk.models.ExternalAuthCodeRequest
import com.sysanex.aipixmobilesdk.models.ExternalAuthCodeSessionRequest
import com.sysanex.aipixmobilesdk.models.FcmRequest
import com.sysanex.aipixmobilesdk.models.GroupPasRequest
import com.sysanex.aipixmobilesdk.models.GroupPutRequest
import com.sysanex.aipixmobilesdk.models.GroupSync
import com.sysanex.aipixmobilesdk.models.GroupSyncRequest
import com.sysanex.aipixmobilesdk.models.HuaweiRequest
import com.sysanex.aipixmobilesdk.models.IntercomAnswer
import com.sysanex.aipixmobilesdk.models.IntercomChangeSettingsData
import com.sysanex.aipixmobilesdk.models.IntercomChangeTitleData
import com.sysanex.aipixmobilesdk.models.IntercomCodeData
import com.sysanex.aipixmobilesdk.models.IntercomDisabledData
import com.sysanex.aipixmobilesdk.models.IntercomFlatData
import com.sysanex.aipixmobilesdk.models.IntercomsDeleteData
import com.sysanex.aipixmobilesdk.models.LoginRequest
import com.sysanex.aipixmobilesdk.models.LoginResponse
import com.sysanex.aipixmobilesdk.models.LogoutRequest
import com.sysanex.aipixmobilesdk.models.MarkCreateData
import com.sysanex.aipixmobilesdk.models.NearestMark
import com.sysanex.aipixmobilesdk.models.RenameCameraRequest
import com.sysanex.aipixmobilesdk.models.SimpleName
import com.sysanex.aipixmobilesdk.models.Statics
import com.sysanex.aipixmobilesdk.models.StatusResponse
import com.sysanex.aipixmobilesdk.models.StreamsResponse
import com.sysanex.aipixmobilesdk.models.Translations
import com.sysanex.aipixmobilesdk.models.UrlPreviewResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolChildCamera
import com.sysanex.aipixmobilesdk.models.VideocontrolEvent
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolSession
import com.sysanex.aipixmobilesdk.models.VideocontrolSocketUrl
import com.sysanex.aipixmobilesdk.models.VideocontrolUser
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitHistory
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every method is suspend, so it must be called from a coroutine. The call resumes with the
 * decoded body or throws. Methods keep no state between calls.
 */
interface ApiClientCoroutines {

    /**
     * The parameter is named phone but carries a whole LoginRequest body. The same LoginResponse
     * type is also produced by both external auth callbacks further down.
     */
    @POST("api/v1/token")
    suspend fun login(@Body phone: LoginRequest): LoginResponse

    @GET("api/v1/cameras/favorites")
    suspend fun getFavorite(): ApiResponseCameras

    /**
     * Uses the same path as getSearchTree, but sends no search parameter and decodes elements as
     * VideocontrolChildCamera.
     */
    @GET("api/v1/cameras/flat-tree")
    suspend fun getFlatTree(): List<VideocontrolChildCamera>

    /**
     * The page is sent as a string, e.g. "2" gives ?page=2. getIntercoms, getVisitors and
     * getVisitHistory page the same way.
     */
    @GET("api/v1/groups")
    suspend fun getGroups(@Query("page") page: String): ApiResponseGroups

    @GET("api/v1/intercom")
    suspend fun getIntercoms(@Query("page") page: String): ApiResponseIntercoms

    @GET("api/v1/intercom/codes")
    suspend fun getVisitors(@Query("page") page: String): ApiResponseVisitors

    /**
     * The id fills the {id} segment and Retrofit URL-encodes it, so "42" requests
     * api/v1/intercom/calls/42.
     */
    @GET("api/v1/intercom/calls/{id}")
    suspend fun checkRing(@Path("id") id: String): VideocontrolVisitHistory

    @GET("api/v1/wsurl")
    suspend fun getSocketUrl(): VideocontrolSocketUrl

    @GET("api/v1/cameras/shows")
    suspend fun getExistedCameras(
        @Query("ids[]") shows: ArrayList<Int>,
    ): ArrayList<VideocontrolCamera>

    @GET("api/v1/intercom/shows")
    suspend fun getExistedIntercoms(
        @Query("ids[]") shows: ArrayList<Int>,
    ): ArrayList<VideocontrolIntercom>

    @GET("api/v1/intercom/calls")
    suspend fun getVisitHistory(@Query("page") page: String): ApiResponseVisitHistory

    /**
     * Shares the flat-tree path with getFlatTree, but adds the search query and decodes elements
     * as VideocontrolCamera.
     */
    @GET("api/v1/cameras/flat-tree")
    suspend fun getSearchTree(@Query("search") search: String): List<VideocontrolCamera>

    @POST("api/v1/cameras/{camera}/favorites")
    suspend fun createFavorite(@Path("camera") id: String): VideocontrolCamera

    /**
     * types[] is repeated per entry, like the ids lists. currentTimelineTime goes out as from and
     * direction as rewind, all as plain strings.
     */
    @GET("api/v1/cameras/{id}/marks/rewind")
    suspend fun getNearestMark(
        @Path("id") idCamera: String,
        @Query("from") currentTimelineTime: String,
        @Query("types[]") types: List<String>,
        @Query("rewind") direction: String
    ): NearestMark

    @GET("api/v1/cameras/{id}")
    suspend fun getCamera(@Path("id") id: String): VideocontrolCamera

    @POST("api/v1/cameras/{camera}/rename")
    suspend fun renameCamera(
        @Path("camera") id: String,
        @Body request: RenameCameraRequest
    ): VideocontrolCamera

    /**
     * The default "36000" is filled in by Kotlin before the Retrofit proxy is reached, so the
     * query always carries a duration even when the caller omits it.
     */
    @GET("api/v1/cameras/{id}/streams/archive")
    suspend fun getArchive(
        @Path("id") id: String,
        @Query("start") start: String,
        @Query("duration") duration: String = "36000"
    ): StreamsResponse

    @GET("api/v1/cameras/{id}/streams")
    suspend fun getStreams(
        @Path("id") id: String,
        @Query("type") type: String
    ): StreamsResponse

    @DELETE("api/v1/cameras/{camera}/favorites")
    suspend fun deleteFavorite(@Path("camera") id: String): StatusResponse

    @GET("api/v1/static")
    suspend fun getStatics(): Statics

    @GET("api/v1/sessions")
    suspend fun getSession(): ArrayList<VideocontrolSession>

    @POST("api/v1/sessions/{id}")
    suspend fun deleteSession(@Path("id") id: String): StatusResponse

    /**
     * Both placeholders are bound by name, so parameter order does not matter. The raw
     * ResponseBody is returned undecoded, and the caller must close it after reading.
     */
    @POST("api/v1/issues/{issue_key}/cameras/{id}")
    suspend fun sendReport(
        @Path("issue_key") key: String,
        @Path("id") id: String
    ): ResponseBody

    /**
     * Two overloads post to the same logout path: this one sends no body, and the next sends a
     * LogoutRequest.
     */
    @POST("api/v1/logout")
    suspend fun logout(): ResponseBody

    @POST("api/v1/logout")
    suspend fun logout(
        @Body logoutRequest: LogoutRequest
    ): ResponseBody

    /**
     * changeIntercomTitle, setIntercomDisabled and changeIntercomSettings all PATCH the same
     * intercom path. Which fields change depends only on the body model sent.
     */
    @PATCH("api/v1/intercom/{id}")
    suspend fun changeIntercomTitle(
        @Path("id") id: String,
        @Body data: IntercomChangeTitleData
    ): VideocontrolIntercom

    /**
     * If data is omitted, a default-constructed IntercomDisabledData is serialized. What it
     * contains is decided by that model.
     */
    @PATCH("api/v1/intercom/{id}")
    suspend fun setIntercomDisabled(
        @Path("id") id: String,
        @Body data: IntercomDisabledData = IntercomDisabledData()
    ): VideocontrolIntercom

    @HTTP(method = "DELETE", path = "api/v1/intercom/codes", hasBody = true)
    suspend fun deleteVisitors(@Body data: IntercomsDeleteData): Response<Unit>

    @HTTP(method = "DELETE", path = "api/v1/intercom", hasBody = true)
    suspend fun deleteIntercoms(@Body data: IntercomsDeleteData): Response<Unit>

    @HTTP(method = "DELETE", path = "api/v1/intercom/calls", hasBody = true)
    suspend fun deleteVisitHistory(@Body data: IntercomsDeleteData): Response<Unit>

    @PATCH("api/v1/intercom/{id}")
    suspend fun changeIntercomSettings(
        @Path("id") id: String,
        @Body data: IntercomChangeSettingsData
    ): VideocontrolIntercom

    /**
     * revision is an Int written in its text form, e.g. language=en&revision=3.
     */
    @GET("api/v1/dictionary")
    suspend fun getTranslations(
        @Query("language") language: String,
        @Query("revision") revision: Int
    ): Translations

    /**
     * Uses the same users/self path as getUser, but as a PUT. The parameter named group holds a
     * GroupPasRequest.
     */
    @PUT("api/v1/users/self")
    suspend fun savePassword(
        @Body group: GroupPasRequest,
    ): ResponseBody

    @GET("api/v1/users/self")
    suspend fun getUser(): VideocontrolUser

    /**
     * sendFcmToken and sendHuaweiToken PUT to the same devices path and differ only in request
     * model. The caller must check the status and close the wrapped ResponseBody.
     */
    @PUT("api/v1/devices")
    suspend fun sendFcmToken(@Body fcmRequest: FcmRequest): Response<ResponseBody>

    @POST("api/v1/groups")
    suspend fun createGroup(@Body name: SimpleName): CreateGroupResponse

    /**
     * putGroup and renameGroup PUT to the same group path. renameGroup sends only a SimpleName.
     */
    @PUT("api/v1/groups/{id}")
    suspend fun putGroup(
        @Path("id") id: String,
        @Body group: GroupPutRequest,
    ): ChildGroup

    @PUT("api/v1/groups/{id}")
    suspend fun renameGroup(
        @Path("id") id: String,
        @Body name: SimpleName,
    ): ChildGroup

    /**
     * The id is an Int here, while most other path ids are Strings. Retrofit writes either one as
     * text into the path.
     */
    @DELETE("api/v1/groups/{id}")
    suspend fun deleteGroup(
        @Path("id") id: Int
    ): StatusResponse

    @POST("api/v1/cameras/{id}/sync-groups")
    suspend fun syncGroups(
        @Path("id") id: String,
        @Body groups: GroupSyncRequest,
    ): GroupSync

    @POST("api/v1/cameras/{id}/marks")
    suspend fun createMark(
        @Path("id") idCamera: String,
        @Body createData: MarkCreateData
    ): VideocontrolEvent

    /**
     * The camera and mark ids are Ints bound to two placeholders, and the full MarkCreateData is
     * sent again as the new contents.
     */
    @PUT("api/v1/cameras/{id}/marks/{markId}")
    suspend fun updateMark(
        @Path("id") cameraId: Int,
        @Path("markId") markId: Int,
        @Body createData: MarkCreateData
    ): VideocontrolEvent

    @DELETE("api/v1/cameras/{id}/marks/{markId}")
    suspend fun deleteMark(
        @Path("id") cameraId: Int,
        @Path("markId") markId: Int
    ): ResponseBody


    @GET("api/v1/cameras/{id}/marks")
    suspend fun getMarks(
        @Path("id") id: String,
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("types[]") types: List<String>,
    ): List<VideocontrolEvent>

    /**
     * The query combines page, sort and dir with repeated cameras[] and types[] entries, e.g.
     * cameras [1, 2] gives cameras[]=1&cameras[]=2.
     */
    @GET("api/v1/marks")
    suspend fun getEventsCustom(
        @Query("page") page: String,
        @Query("sort") sort: String,
        @Query("dir") dir: String,
        @Query("cameras[]") cameras: ArrayList<Int>,
        @Query("types[]") types: List<String>,
    ): ApiResponseEvents

    @POST("api/v1/intercom/{id}/open-door")
    suspend fun openDoor(@Path("id") id: String): Response<Unit>

    @POST("api/v1/intercom/calls/{id}/start")
    suspend fun answerCall(@Path("id") id: String): IntercomAnswer

    @POST("api/v1/intercom/{id}/flat")
    suspend fun setIntercomFlat(
        @Path("id") id: String,
        @Body data: IntercomFlatData
    ): VideocontrolIntercom

    @POST("api/v1/intercom/{id}/codes")
    suspend fun storeIntercomCode(
        @Path("id") id: String,
        @Body data: IntercomCodeData
    ): VideocontrolVisitor

    @POST("api/v1/intercom")
    suspend fun getActivationCode(): ActivationCode

    /**
     * Retrofit omits a null query parameter, so calling without a date requests just the preview
     * path.
     */
    @GET("api/v1/cameras/{id}/preview")
    suspend fun getCamerasPreview(
        @Path("id") id: String,
        @Query("date") date: String? = null
    ): UrlPreviewResponse

    @PUT("api/v1/devices")
    suspend fun sendHuaweiToken(@Body fcmRequest: HuaweiRequest): Response<ResponseBody>

    /**
     * The ptz parameter is typed Any, so the converter serializes whatever runtime object is
     * passed. This signature does not fix the body's shape.
     */
    @POST("api/v1/cameras/{id}/move")
    suspend fun moveCamera(@Path("id") id: String, @Body ptz: Any): StatusResponse

    @GET("api/v1/cameras/{id}/archive/link")
    suspend fun getCameraIdArchiveLink(
        @Path("id") id: String,
        @Query("from") from: String,
        @Query("to") to: String
    ): StatusResponse

    @POST("api/v1/cameras/{id}/move/home")
    suspend fun moveCameraHome(@Path("id") id: String): StatusResponse

    /**
     * endCall and cancelCall return Response<Unit>, so a rejected call comes back as a status to
     * check rather than an exception.
     */
    @POST("api/v1/intercom/calls/{id}/end")
    suspend fun endCall(@Path("id") id: String): Response<Unit>

    @POST("api/v1/intercom/calls/{id}/cancel")
    suspend fun cancelCall(@Path("id") id: String): Response<Unit>

    @GET("api/v1/external/auth/url")
    suspend fun authUrlExternal(): AuthUrlExternalResponse

    /**
     * Both callback variants post to the same path and differ only in request model.
     */
    @POST("api/v1/external/auth/callback")
    suspend fun callbackUrlExternal(
        @Body request: ExternalAuthCodeRequest
    ): LoginResponse

    @POST("api/v1/external/auth/callback")
    suspend fun callbackUrlExternalSession(
        @Body request: ExternalAuthCodeSessionRequest
    ): LoginResponse
}
