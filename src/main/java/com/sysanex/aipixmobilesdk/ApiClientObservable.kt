/*
 * Declares the Retrofit description of the server's REST API, with every call returned as an
 * RxJava Observable that performs its request when subscribed. Each annotation gives the HTTP verb
 * and a path relative to the client's base URL: @Path arguments fill the braces, @Query arguments
 * become query parameters, and @Body objects go through the configured converter. Methods typed
 * Observable<T> fail with a retrofit2 HttpException on a non-2xx status, which the error helpers
 * in ApiErrors turn into ApiError codes and messages. Methods typed Observable<Response<...>>
 * instead emit the response for any status, so callers read the code themselves.
 */
package com.sysanex.aipixmobilesdk

import com.sysanex.aipixmobilesdk.models.ActivationCode
import com.sysanex.aipixmobilesdk.models.AnalyticFilters
import com.sysanex.aipixmobilesdk.models.ApiResponseCameras
import com.sysanex.aipixmobilesdk.models.ApiResponseEvents
import com.sysanex.aipixmobilesdk.models.ApiResponseGroups
import com.sysanex.aipixmobilesdk.models.ApiResponseIntercoms
import com.sysanex.aipixmobilesdk.models.ApiResponseVisitHistory
import com.sysanex.aipixmobilesdk.models.ApiResponseVisitors
import com.sysanex.aipixmobilesdk.models.AuthUrlExternalResponse
import com.sysanex.aipixmobilesdk.models.Captcha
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
import com.sysanex.aipixmobilesdk.models.StaticBasic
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

import io.reactivex.Observable

import java.util.ArrayList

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

interface ApiClientObservable {

    @GET("api/v1/captcha")
    fun loadCaptcha(
    ): Observable<Captcha>

    /**
     * The body parameter is named phone but carries the whole LoginRequest; the same LoginResponse
     * type is returned by both external auth callbacks.
     */
    @POST("api/v1/token")
    fun login(
        @Body phone: LoginRequest
    ): Observable<LoginResponse>

    @GET("api/v1/sessions")
    fun getSession(
    ): Observable<ArrayList<VideocontrolSession>>

    @GET("api/v1/users/self")
    fun getUser(
    ): Observable<VideocontrolUser>

    /**
     * Both token calls PUT to the same devices path and differ only in body type; they return the
     * raw Response, so a non-2xx status is emitted rather than raised.
     */
    @PUT("api/v1/devices")
    fun sendFcmToken(
        @Body fcmRequest: FcmRequest
    ): Observable<Response<ResponseBody>>

    @PUT("api/v1/devices")
    fun sendHuaweiToken(
        @Body fcmRequest: HuaweiRequest
    ): Observable<Response<ResponseBody>>


    /**
     * Both query values are required, so every request sends language and revision, e.g.
     * language=en&revision=3.
     */
    @GET("api/v1/dictionary")
    fun getTranslations(
        @Query("language") language: String, @Query("revision") revision: Int
    ): Observable<Translations>

    /**
     * Same path as getSearchTree; without a search parameter the reply is decoded as
     * VideocontrolChildCamera items, with one as VideocontrolCamera items.
     */
    @GET("api/v1/cameras/flat-tree")
    fun getFlatTree(
    ): Observable<List<VideocontrolChildCamera>>

    @GET("api/v1/cameras/flat-tree")
    fun getSearchTree(@Query("search") search: String): Observable<List<VideocontrolCamera>>

    @GET("api/v1/cameras/{id}/streams")
    fun getStreams(@Path("id") id: String, @Query("type") type: String): Observable<StreamsResponse>

    /**
     * Retrofit leaves out a null query value, so the default call asks for the preview with no
     * date parameter.
     */
    @GET("api/v1/cameras/{id}/preview")
    fun getCamerasPreview(@Path("id") id: String, @Query("date") date: String? = null): Observable<UrlPreviewResponse>

    /**
     * duration defaults to the string 36000 and is always sent; only start must be given.
     */
    @GET("api/v1/cameras/{id}/streams/archive")
    fun getArchive(@Path("id") id: String, @Query("start") start: String, @Query("duration") duration : String = "36000"): Observable<StreamsResponse>

    @GET("api/v1/cameras/{id}/archive/link")
    fun getCameraIdArchiveLink(
        @Path("id") id: String,
        @Query("from") from: String,
        @Query("to") to: String
    ): Observable<StatusResponse>

    @GET("api/v1/wsurl")
    fun getSocketUrl(
    ): Observable<VideocontrolSocketUrl>

    /**
     * A list query repeats the key per element, so [4, 7] sends ids[]=4&ids[]=7 and an empty list
     * sends no ids at all.
     */
    @GET("api/v1/cameras/shows")
    fun getExistedCameras(@Query("ids[]") shows: ArrayList<Int>): Observable<ArrayList<VideocontrolCamera>>

    @GET("api/v1/intercom/shows")
    fun getExistedIntercoms(@Query("ids[]") shows: ArrayList<Int>): Observable<ArrayList<VideocontrolIntercom>>

    @POST("api/v1/cameras/{camera}/rename")
    fun renameCamera(@Path("camera") id: String, @Body request: RenameCameraRequest): Observable<VideocontrolCamera>

    /**
     * Sent as a POST with no body to the session's own path.
     */
    @POST("api/v1/sessions/{id}")
    fun deleteSession(
        @Path("id") id: String
    ): Observable<StatusResponse>

    @PUT("api/v1/users/self")
    fun savePassword(@Body group: GroupPasRequest): Observable<ResponseBody>

    @POST("api/v1/issues/{issue_key}/cameras/{id}")
    fun sendReport(
        @Path("issue_key") key: String,
        @Path("id") id: String
    ): Observable<ResponseBody>

    @GET("api/v1/cameras/favorites")
    fun getFavorite(): Observable<ApiResponseCameras>

    @DELETE("api/v1/cameras/{camera}/favorites")
    fun deleteFavorite(@Path("camera") id: String): Observable<StatusResponse>

    /**
     * cameras defaults to null and is then omitted, so only page is sent; page is passed as text.
     */
    @GET("api/v1/events")
    fun getEventsSystem(
        @Query("page") page: String,
        @Query("cameras[]") cameras: List<Int>? = null
    ): Observable<ApiResponseEvents>

    /**
     * Same parameters as getEventsSystem but read from the marks path, decoded into the same
     * ApiResponseEvents type.
     */
    @GET("api/v1/marks")
    fun getEventsCustom(
        @Query("page") page: String,
        @Query("cameras[]") cameras: List<Int>? = null
    ): Observable<ApiResponseEvents>

    @POST("api/v1/cameras/{camera}/favorites")
    fun createFavorite(
        @Path("camera") id: String
    ): Observable<VideocontrolCamera>

    @GET("api/v1/intercom")
    fun getIntercoms(@Query("page") page: String): Observable<ApiResponseIntercoms>

    /**
     * These three PATCH the same intercom path with different bodies; the default body here is a
     * freshly built IntercomDisabledData with its own defaults.
     */
    @PATCH("api/v1/intercom/{id}")
    fun setIntercomDisabled(@Path("id") id: String, @Body data: IntercomDisabledData = IntercomDisabledData()): Observable<VideocontrolIntercom>

    @PATCH("api/v1/intercom/{id}")
    fun changeIntercomSettings(@Path("id") id: String, @Body data: IntercomChangeSettingsData): Observable<VideocontrolIntercom>

    @PATCH("api/v1/intercom/{id}")
    fun changeIntercomTitle(@Path("id") id: String, @Body data: IntercomChangeTitleData): Observable<VideocontrolIntercom>

    @HTTP(method = "DELETE", path = "api/v1/intercom", hasBody = true)
    fun deleteIntercoms(@Body data: IntercomsDeleteData): Observable<Response<Unit>>

    @POST("api/v1/intercom/{id}/flat")
    fun setIntercomFlat(@Path("id") id: String, @Body data: IntercomFlatData): Observable<VideocontrolIntercom>

    @GET("api/v1/intercom/codes")
    fun getVisitors(@Query("page") page: String): Observable<ApiResponseVisitors>

    @GET("api/v1/intercom/calls")
    fun getVisitHistory(@Query("page") page: String): Observable<ApiResponseVisitHistory>

    @HTTP(method = "DELETE", path = "api/v1/intercom/calls", hasBody = true)
    fun deleteVisitHistory(@Body data: IntercomsDeleteData): Observable<Response<Unit>>

    @POST("api/v1/intercom/{id}/codes")
    fun storeIntercomCode(@Path("id") id: String, @Body data: IntercomCodeData): Observable<VideocontrolVisitor>

    @HTTP(method = "DELETE", path = "api/v1/intercom/codes", hasBody = true)
    fun deleteVisitors(@Body data: IntercomsDeleteData): Observable<Response<Unit>>

    /**
     * answerCall, endCall and cancelCall post to start, end and cancel under one call id; only
     * answerCall decodes a body.
     */
    @POST("api/v1/intercom/calls/{id}/start")
    fun answerCall(@Path("id") id: String): Observable<IntercomAnswer>

    @POST("api/v1/intercom/calls/{id}/end")
    fun endCall(@Path("id") id: String): Observable<Response<Unit>>

    /**
     * A POST with no body on the intercom collection path, returning an ActivationCode.
     */
    @POST("api/v1/intercom")
    fun getActivationCode(): Observable<ActivationCode>

    @POST("api/v1/intercom/{id}/open-door")
    fun openDoor(@Path("id") id: String): Observable<Response<Unit>>

    @POST("api/v1/intercom/calls/{id}/cancel")
    fun cancelCall(@Path("id") id: String): Observable<Response<Unit>>

    @GET("api/v1/intercom/calls/{id}")
    fun checkRing(@Path("id") id: String): Observable<VideocontrolVisitHistory>

    @GET("api/v1/cameras/{id}")
    fun getCamera(@Path("id") id: String): Observable<VideocontrolCamera>

    @GET("api/v1/static/basic")
    fun getStaticBasic(): Observable<StaticBasic>

    @GET("api/v1/static")
    fun getStatics(): Observable<Statics>

    /**
     * Every filter is optional; each null one is dropped and each list repeats its key per
     * element, so calling with no arguments sends no query at all.
     */
    @GET("api/v1/analytic-case/events")
    fun getEventsAnalytic(
        @Query("page") page: String? = null,
        @Query("events[]") events: List<String>? = null,
        @Query("analytic_types[]") types: List<String>? = null,
        @Query("cameras[]") cameras: List<Int>? = null,
        @Query("ids[]") cases: List<Int>? = null
    ): Observable<ApiResponseEvents>

    @GET("api/v1/analytic-case")
    fun getAnalyticFilters(@Query("types[]") types: List<String>): Observable<AnalyticFilters>

    /**
     * All four values are required; the direction string is sent as the rewind parameter and the
     * types list repeats types[] per entry.
     */
    @GET("api/v1/cameras/{id}/marks/rewind")
    fun getNearestMark(
        @Path("id") idCamera: String,
        @Query("from") currentTimelineTime: String,
        @Query("types[]") types: List<String>,
        @Query("rewind") direction: String
    ): Observable<NearestMark>

    @GET("api/v1/cameras/{id}/marks")
    fun getMarks(
        @Path("id") id: String, @Query("from") from: String,
        @Query("to") to: String, @Query("types[]") types: List<String>
    ): Observable<List<VideocontrolEvent>>

    /**
     * deleteMark and updateMark take Int ids, which Retrofit turns into path text just as it does
     * String ids.
     */
    @DELETE("api/v1/cameras/{id}/marks/{markId}")
    fun deleteMark(
        @Path("id") cameraId: Int,
        @Path("markId") markId: Int
    ): Observable<ResponseBody>

    @POST("api/v1/cameras/{id}/marks")
    fun createMark(
        @Path("id") idCamera: String, @Body createData: MarkCreateData
    ): Observable<VideocontrolEvent>

    @PUT("api/v1/cameras/{id}/marks/{markId}")
    fun updateMark(
        @Path("id") cameraId: Int,
        @Path("markId") markId: Int,
        @Body createData: MarkCreateData
    ): Observable<VideocontrolEvent>

    /**
     * The body is typed Any, so any object is accepted and its shape is left to the caller.
     */
    @POST("api/v1/cameras/{id}/move")
    fun moveCamera(@Path("id") id: String, @Body ptz: Any): Observable<StatusResponse>

    @POST("api/v1/cameras/{id}/move/home")
    fun moveCameraHome(@Path("id") id: String): Observable<StatusResponse>

    @GET("api/v1/groups")
    fun getGroups(
        @Query("page") page: String
    ): Observable<ApiResponseGroups>

    /**
     * renameGroup and putGroup hit the same PUT path with different bodies and both decode a
     * ChildGroup.
     */
    @PUT("api/v1/groups/{id}")
    fun renameGroup(@Path("id") id: String, @Body name: SimpleName): Observable<ChildGroup>

    @PUT("api/v1/groups/{id}")
    fun putGroup(@Path("id") id: String, @Body group: GroupPutRequest): Observable<ChildGroup>

    @POST("api/v1/groups")
    fun createGroup(@Body name: SimpleName): Observable<CreateGroupResponse>

    @DELETE("api/v1/groups/{id}")
    fun deleteGroup(@Path("id") id: Int): Observable<StatusResponse>

    @GET("api/v1/external/auth/url")
    fun authUrlExternal(
    ): Observable<AuthUrlExternalResponse>

    /**
     * Same callback path as the next method; only the request body type differs.
     */
    @POST("api/v1/external/auth/callback")
    fun callbackUrlExternal(
        @Body request: ExternalAuthCodeRequest
    ): Observable<LoginResponse>

    @POST("api/v1/external/auth/callback")
    fun callbackUrlExternalSession(
        @Body request: ExternalAuthCodeSessionRequest
    ): Observable<LoginResponse>

    /**
     * Two overloads post to the same logout path, one with no body and one with a LogoutRequest.
     */
    @POST("api/v1/logout")
    fun logout(): Observable<ResponseBody>

    @POST("api/v1/logout")
    fun logout(@Body logoutRequest: LogoutRequest): Observable<ResponseBody>

    /**
     * Posts a GroupSyncRequest for one camera and decodes the GroupSync reply.
     */
    @POST("api/v1/cameras/{id}/sync-groups")
    fun syncGroups(@Path("id") id: String, @Body groups: GroupSyncRequest): Observable<GroupSync>


}
