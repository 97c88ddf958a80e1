/*
 * Declares the camera service's REST API as a Retrofit interface, with each method binding an HTTP
 * verb and a relative path from NetworkConstants to a call that emits the parsed model, or a raw
 * ResponseBody, through an RxJava Observable. Path constants hold {placeholders} filled by the
 * @Path arguments whose names must match them, and @Query arguments become URL parameters. Because
 * the paths carry no leading slash, they resolve under the base URL's own path.
 */
package by.pribevia.cctv.network

import android.os.Build

import by.pribevia.cctv.network.models.ApiResponseCameras
import by.pribevia.cctv.network.models.ApiResponseGroups
import by.pribevia.cctv.network.models.ApiResponseMarks
import by.pribevia.cctv.network.models.AuthUrlExternalResponse
import by.pribevia.cctv.network.models.Camera
import by.pribevia.cctv.network.models.ChildCamera
import by.pribevia.cctv.network.models.ChildGroup
import by.pribevia.cctv.network.models.CreateGroupResponse
import by.pribevia.cctv.network.models.ExternalAuthCodeRequest
import by.pribevia.cctv.network.models.ExternalAuthCodeSessionRequest
import by.pribevia.cctv.network.models.FcmRequest
import by.pribevia.cctv.network.models.GroupPasRequest
import by.pribevia.cctv.network.models.GroupPutRequest
import by.pribevia.cctv.network.models.GroupSync
import by.pribevia.cctv.network.models.GroupSyncRequest
import by.pribevia.cctv.network.models.LoginRequest
import by.pribevia.cctv.network.models.LoginResponse
import by.pribevia.cctv.network.models.LogoutRequest
import by.pribevia.cctv.network.models.Mark
import by.pribevia.cctv.network.models.MarkCreateData
import by.pribevia.cctv.network.models.NearestMark
import by.pribevia.cctv.network.models.RenameCameraRequest
import by.pribevia.cctv.network.models.Session
import by.pribevia.cctv.network.models.SimpleName
import by.pribevia.cctv.network.models.SocketUrl
import by.pribevia.cctv.network.models.Statics
import by.pribevia.cctv.network.models.StatusResponse
import by.pribevia.cctv.network.models.StreamsResponse
import by.pribevia.cctv.network.models.Translations
import by.pribevia.cctv.network.models.UrlPreviewResponse
import by.pribevia.cctv.network.models.User

import com.google.gson.JsonObject

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiClient {

    /**
     * Hits the same path as getSearchTree but sends no search parameter, and parses the body as
     * ChildCamera items rather than Camera.
     */
    @GET(FLAT_REE)
    fun getFlatTree(): Observable<List<ChildCamera>>

    @GET(CAMERA_ID)
    fun getCamera(@Path(ID) id: String): Observable<Camera>

    @GET(STREAMS)
    fun getStreams(@Path(ID) id: String, @Query("type") type: String): Observable<StreamsResponse>

    /**
     * When the caller omits duration, the string "36000" is sent as is; start is passed through
     * exactly as the caller formats it.
     */
    @GET(ARCHIVE)
    fun getArchive(
        @Path(ID) id: String,
        @Query("start") start: String,
        @Query("duration") duration: String = "36000"
    ): Observable<StreamsResponse>

    // API 23 devices get jpg previews, all others mp4
    @GET(ARCHIVE_PREVIEW_LIVE)
    fun getArchivePreviewLive(
        @Path(ID) id: String,
        @Query("type") type: String = if (Build.VERSION.SDK_INT == 23) "jpg" else "mp4"
    ): Observable<UrlPreviewResponse>

    @GET(ARCHIVE_PREVIEW)
    fun getArchivePreview(
        @Path(ID) id: String,
        @Query("date") date: String,
        @Query("type") type: String = if (Build.VERSION.SDK_INT == 23) "jpg" else "mp4"
    ): Observable<UrlPreviewResponse>

    /**
     * putGroup and renameGroup both PUT to groups/{id} and differ only in the body, a
     * GroupPutRequest versus a SimpleName; both parse the reply as ChildGroup.
     */
    @PUT(GROUPS_ID)
    fun putGroup(@Path(ID) id: String, @Body group: GroupPutRequest): Observable<ChildGroup>

    @POST(GROUPS)
    fun createGroup(@Body name: SimpleName): Observable<CreateGroupResponse>

    /**
     * Retrofit leaves a null page out of the URL, so passing null requests the list with no page
     * parameter.
     */
    @GET(GROUPS)
    fun getGroups(@Query("page") page: String?): Observable<ApiResponseGroups>

    @PUT(GROUPS_ID)
    fun renameGroup(@Path(ID) id: String, @Body name: SimpleName): Observable<ChildGroup>

    @DELETE(GROUPS_ID)
    fun deleteGroup(@Path(ID) id: Int): Observable<StatusResponse>

    @GET(USER_SELF)
    fun getUser(): Observable<User>

    /**
     * PASSWORD holds the same path as USER_SELF, so this PUTs to users/self, the endpoint getUser
     * reads with GET, and returns the body unparsed.
     */
    @PUT(PASSWORD)
    fun savePassword(@Body group: GroupPasRequest): Observable<ResponseBody>

    /**
     * Each element of cameras and types becomes its own parameter, e.g. cameras [3, 7] gives
     * cameras[]=3&cameras[]=7; an empty list adds nothing.
     */
    @GET(MARKS)
    fun getMarksAll(
        @Query("page") page: String,
        @Query("sort") sort: String,
        @Query("dir") dir: String,
        @Query("cameras[]") cameras: ArrayList<Int>,
        @Query("types[]") types: List<String>
    ): Observable<ApiResponseMarks>

    @GET(CAMERA_ID_MARKS)
    fun getMarks(
        @Path(ID) id: String,
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("types[]") types: List<String>
    ): Observable<List<Mark>>

    @POST(CAMERA_ID_MARKS_CREATE)
    fun createMark(
        @Path(ID) idCamera: String,
        @Body createData: MarkCreateData
    ): Observable<Mark>

    @PUT(CAMERA_ID_MARKS_UPDATE)
    fun updateMark(
        @Path("cameraId") cameraId: Int,
        @Path("markId") markId: Int,
        @Body createData: MarkCreateData
    ): Observable<Mark>

    @DELETE(CAMERA_ID_MARKS_DELETE)
    fun deleteMark(@Path("cameraId") cameraId: Int, @Path("markId") markId: Int): Observable<ResponseBody>

    @GET(WS_URL)
    fun getSocketUrl(): Observable<SocketUrl>

    @GET(DICTIONARY)
    fun getTranslation(
        @Query("language") language: String,
        @Query("revision") revision: Int
    ): Observable<Translations>

    @POST(DEVICE_USER)
    fun sendTokenUser(@Body fcmRequest: FcmRequest): Observable<JsonObject>

    @POST(DEVICE_GUEST)
    fun sendTokenGuest(@Body fcmRequest: FcmRequest): Observable<JsonObject>

    /**
     * from, types and rewind all go in the query string; direction fills rewind as the raw string
     * the caller passes.
     */
    @GET(CAMERA_NEAREST_MARK)
    fun getNearestMark(
        @Path(ID) idCamera: String,
        @Query("from") currentTimelineTime: String,
        @Query("types[]") types: List<String>,
        @Query("rewind") direction: String
    ): Observable<NearestMark>

    @GET(FAVORITES)
    fun getFavorite(): Observable<ApiResponseCameras>

    /**
     * createFavorite and deleteFavorite fill {camera} through the CAMERA constant rather than ID,
     * and differ only in verb on the same path.
     */
    @POST(CRUD_FAVORITES)
    fun createFavorite(@Path(CAMERA) id: String): Observable<Camera>

    @DELETE(CRUD_FAVORITES)
    fun deleteFavorite(@Path(CAMERA) id: String): Observable<StatusResponse>

    @GET(SESSIONS)
    fun getSession(): Observable<ArrayList<Session>>

    @POST(SESSIONS_ID)
    fun deleteSession(@Path(ID) id: String): Observable<StatusResponse>

    @GET("users/flat-tree")
    fun getSearchTree(@Query("search") search: String): Observable<List<Camera>>

    @GET(STATICS)
    fun getStatics(): Observable<Statics>

    @POST(GROUPS_SYNC)
    fun syncGroups(@Path(ID) id: String, @Body groups: GroupSyncRequest): Observable<GroupSync>

    @GET(EXTERNAL_AUTH_URL)
    fun authUrlExternal(): Observable<AuthUrlExternalResponse>

    /**
     * Both callback methods POST to the same path and differ only in the request type sent as the
     * body.
     */
    @POST(EXTERNAL_AUTH_CALLBACK)
    fun callbackUrlExternal(@Body request: ExternalAuthCodeRequest): Observable<LoginResponse>

    @POST(EXTERNAL_AUTH_CALLBACK)
    fun callbackUrlExternalSession(@Body request: ExternalAuthCodeSessionRequest): Observable<LoginResponse>

    /**
     * ptz is typed Any, so whatever object the caller passes is serialized by the configured
     * converter as the body.
     */
    @POST(CAMERAS_MOVE)
    fun moveCamera(@Path(ID) id: String, @Body ptz: Any): Observable<StatusResponse>

    @POST(CAMERAS_MOVE_HOME)
    fun moveCameraHome(@Path(ID) id: String): Observable<StatusResponse>

    @POST(CAMERA_RENAME)
    fun renameCamera(@Path(CAMERA) id: String, @Body request: RenameCameraRequest): Observable<Camera>

    /**
     * KEY fills {issue_key} and ID fills {id} in ISSUES_CAMERAS; no body is sent.
     */
    @POST(ISSUES_CAMERAS)
    fun sendReport(@Path(KEY) key: String, @Path(ID) id: String): Observable<ResponseBody>

    @POST(TOKEN)
    fun login(@Body phone: LoginRequest): Observable<LoginResponse>

    /**
     * Both logout overloads hit the same path; the second attaches a LogoutRequest body, the first
     * sends none.
     */
    @POST(LOGOUT)
    fun logout(): Observable<ResponseBody>

    @POST(LOGOUT)
    fun logout(@Body logoutRequest: LogoutRequest): Observable<ResponseBody>
}
