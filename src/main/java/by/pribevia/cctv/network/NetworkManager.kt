/*
 * Forwards each app request to the injected ApiClientObservable and returns the client's RxJava
 * Observable unchanged, so subscription, threading and error handling all belong to the caller.
 * Where the client expects a request model, plain arguments are first wrapped in it, such as a
 * name in SimpleName or a list of ids in IntercomsDeleteData. No state is kept between calls. Only
 * sendDeviceToken, getMarks and getNearestMark read anything besides their own arguments: the
 * first checks the device through context, and the other two add the shared chosenMarkTypes
 * filter.
 */
package by.pribevia.cctv.network

import android.content.Context

import by.pribevia.cctv.ui.utils.chosenMarkTypes
import by.pribevia.cctv.ui.utils.isHuawei

import com.sysanex.aipixmobilesdk.ApiClientObservable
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
import com.sysanex.aipixmobilesdk.models.VideocontrolTimetable
import com.sysanex.aipixmobilesdk.models.VideocontrolUser
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor

import io.reactivex.Observable

import javax.inject.Inject

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Both fields are fixed at construction; context is read only to choose which push-token endpoint
 * to call.
 */
class NetworkManager @Inject constructor(
    private val apiClient: ApiClientObservable,
    private val context: Context
) {
    // Multilingual
    fun getTranslations(language: String, revision: Int): Observable<Translations> = apiClient.getTranslations(language, revision)

    //fcm firebase
    fun sendDeviceToken(token: String): Observable<Response<ResponseBody>> {
        // The check runs on every call and is not cached, so a Huawei device registers through
        // HuaweiRequest and any other device through FcmRequest.
        return if (isHuawei(context))
            apiClient.sendHuaweiToken(HuaweiRequest(token))
        else
            apiClient.sendFcmToken(FcmRequest(token))
    }

    //Login
    fun login(
        login: String,
        password: String,
        session_id: String = "",
        captcha: String? = null,
        key: String? = null
    ): Observable<LoginResponse> {
        // With the defaults, session_id is sent as an empty string and captcha and key as null, so
        // a plain login needs only the credentials.
        val request = LoginRequest(login, password, session_id, captcha, key)
        return apiClient.login(request)
    }

    fun authUrlExternal(): Observable<AuthUrlExternalResponse> {
        return apiClient.authUrlExternal()
    }

    /**
     * This call and callbackUrlExternalSession both resolve to LoginResponse, the same type as
     * login, so callers can handle all three sign-in paths alike.
     */
    fun callbackUrlExternal(code: String): Observable<LoginResponse> {
        val request = ExternalAuthCodeRequest(code)
        return apiClient.callbackUrlExternal(request)
    }

    fun callbackUrlExternalSession(key: String, session_id: String = ""): Observable<LoginResponse> {
        val request = ExternalAuthCodeSessionRequest(key, session_id)
        return apiClient.callbackUrlExternalSession(request)
    }

    //Logout
    fun logout(uuid: String): Observable<ResponseBody> {
        // The uuid overload sends a LogoutRequest body, while the overload below calls the
        // client's no-argument logout.
        val request = LogoutRequest(uuid)
        return apiClient.logout(request)
    }
    fun logout(): Observable<ResponseBody> {
        return apiClient.logout()
    }

    //Children
    fun getTree(): Observable<List<VideocontrolChildCamera>> {
        // The result comes from the client's getFlatTree, not from a call named getTree.
        return apiClient.getFlatTree()
    }

    fun getSearchTree(search: String): Observable<List<VideocontrolCamera>> {
        return apiClient.getSearchTree(search)
    }

    //Favorite
    fun getFavorite(): Observable<ApiResponseCameras> {
        return apiClient.getFavorite()
    }

    fun createFavorite(id: String): Observable<VideocontrolCamera> {
        return apiClient.createFavorite(id)
    }

    fun renameCamera(id: String, name: String): Observable<VideocontrolCamera> {
        // The camera id goes to the client as its own argument, and only the new name goes into
        // the RenameCameraRequest body.
        val request = RenameCameraRequest(name)
        return apiClient.renameCamera(id, request)
    }

    fun deleteFavorite(id: String): Observable<StatusResponse> {
        return apiClient.deleteFavorite(id)
    }

    //Streams
    fun getStreams(id: String, type: String): Observable<StreamsResponse> {
        return apiClient.getStreams(id, type)
    }

    fun getArchive(id: String, start: String): Observable<StreamsResponse> {
        return apiClient.getArchive(id, start)
    }

    //Preview
    fun getCamerasPreview(id: String, date: String? = null): Observable<UrlPreviewResponse> {
        return apiClient.getCamerasPreview(id, date)
    }

    //PTZ
    fun moveCamera(id: String, ptz: Any): Observable<StatusResponse> {
        // ptz is typed Any and is passed on untouched, so its shape is not checked here.
        return apiClient.moveCamera(id, ptz)
    }

    fun moveCameraHome(id: String): Observable<StatusResponse> {
        return apiClient.moveCameraHome(id)
    }


    // User
    fun getSession(): Observable<ArrayList<VideocontrolSession>> {
        return apiClient.getSession()
    }

    fun deleteSession(id: String): Observable<StatusResponse> {
        return apiClient.deleteSession(id)
    }

    fun getCamera(id: String): Observable<VideocontrolCamera> {
        return apiClient.getCamera(id)
    }

    fun getUser(): Observable<VideocontrolUser> {
        return apiClient.getUser()
    }

    //Statics
    fun getStatics(): Observable<Statics> {
        return apiClient.getStatics()
    }
    fun getStaticBasic(): Observable<StaticBasic> {
        return apiClient.getStaticBasic()
    }

    //Login Captcha
    fun loadCaptcha(): Observable<Captcha> {
        return apiClient.loadCaptcha()
    }

    //Report
    fun sendReport(key: String, id: String): Observable<ResponseBody> {
        return apiClient.sendReport(key, id)
    }

    //Marks
    fun getMarks(id: String, from: String, to: String): Observable<List<VideocontrolEvent>> {
        // chosenMarkTypes is read each time the method is called, so a change to it applies to the
        // next getMarks or getNearestMark request, and callers cannot pass a different type filter
        // through these methods.
        return apiClient.getMarks(id, from, to, chosenMarkTypes)
    }

    fun getNearestMark(idCamera: String, currentTimelineTime: String, direction: String): Observable<NearestMark> {
        return apiClient.getNearestMark(idCamera, currentTimelineTime, chosenMarkTypes, direction)
    }

    fun createMark(idCamera: String, createData: MarkCreateData): Observable<VideocontrolEvent> {
        return apiClient.createMark(idCamera, createData)
    }

    /**
     * Update and delete take Int camera and mark ids, while createMark takes the camera id as a
     * String.
     */
    fun updateMark(cameraId: Int, markId: Int, createData: MarkCreateData): Observable<VideocontrolEvent> {
        return apiClient.updateMark(cameraId, markId, createData)
    }

    fun deleteMark(cameraId: Int, markId: Int): Observable<ResponseBody> {
        return apiClient.deleteMark(cameraId, markId)
    }

    //General
    fun getSocketUrl(): Observable<VideocontrolSocketUrl> {
        return apiClient.getSocketUrl()
    }

    //Events
    fun getEventsCustom(page: String, cameras: List<Int>? = null): Observable<ApiResponseEvents> {
        // When cameras is left at its default, null is forwarded to the client; getEventsSystem
        // and getEventsAnalytic follow the same rule for their list filters.
        return apiClient.getEventsCustom(page, cameras)
    }

    fun getEventsSystem(page: String, cameras: List<Int>? = null): Observable<ApiResponseEvents> {
        return apiClient.getEventsSystem(page, cameras)
    }

    fun getEventsAnalytic(
        page: String,
        events: List<String>? = null,
        types: List<String>? = null,
        cameras: List<Int>? = null,
        cases: List<Int>? = null
    ): Observable<ApiResponseEvents> {
        return apiClient.getEventsAnalytic(page, events, types, cameras, cases)
    }

    /**
     * The default is a new empty ArrayList, so an empty list is sent rather than null.
     */
    fun getAnalyticFilters(types: List<String> = ArrayList()): Observable<AnalyticFilters> {
        return apiClient.getAnalyticFilters(types)
    }

    //Access Groups

    fun getGroups(page: String): Observable<ApiResponseGroups> {
        return apiClient.getGroups(page)
    }

    fun putGroup(id: String, name: String, list: List<Int>): Observable<ChildGroup> {
        // The cast assumes the caller passes an ArrayList. Any other List implementation throws
        // ClassCastException here, before any request is made.
        val request = GroupPutRequest(name, list as ArrayList<Int>)
        return apiClient.putGroup(id, request)
    }

    fun deleteGroup(id: Int): Observable<StatusResponse> {
        return apiClient.deleteGroup(id)
    }

    fun renameGroup(id: String, name: String): Observable<ChildGroup> {
        // The local val shadows the name parameter and wraps it in a SimpleName body; createGroup
        // below does the same.
        val name = SimpleName(name)
        return apiClient.renameGroup(id, name)
    }

    fun createGroup(name: String): Observable<CreateGroupResponse> {
        val name = SimpleName(name)
        return apiClient.createGroup(name)
    }

    fun syncGroups(id: String, list: ArrayList<Int>): Observable<GroupSync> {
        val request = GroupSyncRequest(list)
        return apiClient.syncGroups(id, request)
    }

    fun savePassword(group: GroupPasRequest): Observable<ResponseBody> {
        return apiClient.savePassword(group)
    }

    //Intercom
    fun answerCall(id: String): Observable<IntercomAnswer> {
        return apiClient.answerCall(id)
    }

    /**
     * This call, endCall and openDoor return Response<Unit>, so callers judge success by the HTTP
     * status, not by a body.
     */
    fun cancelCall(id: String): Observable<Response<Unit>> {
        return apiClient.cancelCall(id)
    }

    fun endCall(id: String): Observable<Response<Unit>> {
        return apiClient.endCall(id)
    }

    fun openDoor(id: String): Observable<Response<Unit>> {
        return apiClient.openDoor(id)
    }

    fun getIntercoms(page: String): Observable<ApiResponseIntercoms> {
        return apiClient.getIntercoms(page)
    }

    fun deleteIntercoms(list: ArrayList<Int>): Observable<Response<Unit>> {
        // Intercoms, visit history and visitors are all deleted by sending their ids wrapped in
        // the same IntercomsDeleteData model.
        return apiClient.deleteIntercoms(IntercomsDeleteData(list))
    }

    fun changeIntercomTitle(id: Int, title: String): Observable<VideocontrolIntercom> {
        // The Int id is turned into its decimal string before the call, so 42 is sent as "42"; the
        // settings and disable calls below do the same.
        return apiClient.changeIntercomTitle(id.toString(), IntercomChangeTitleData(title))
    }

    fun changeIntercomSettings(id: Int, isEnabled: Boolean, timetable: VideocontrolTimetable): Observable<VideocontrolIntercom> {
        return apiClient.changeIntercomSettings(id.toString(), IntercomChangeSettingsData(isEnabled, timetable))
    }

    fun setIntercomDisabled(id: Int): Observable<VideocontrolIntercom> {
        return apiClient.setIntercomDisabled(id.toString())
    }

    fun getVisitHistory(page: String): Observable<ApiResponseVisitHistory> {
        return apiClient.getVisitHistory(page)
    }

    fun deleteVisitHistory(list: ArrayList<Int>): Observable<Response<Unit>> {
        return apiClient.deleteVisitHistory(IntercomsDeleteData(list))
    }

    fun getVisitors(page: String): Observable<ApiResponseVisitors> {
        return apiClient.getVisitors(page)
    }

    fun deleteVisitors(list: ArrayList<Int>): Observable<Response<Unit>> {
        return apiClient.deleteVisitors(IntercomsDeleteData(list))
    }

    fun storeIntercomCode(id: String, data: IntercomCodeData): Observable<VideocontrolVisitor> {
        return apiClient.storeIntercomCode(id, data)
    }

    fun getActivationCode(): Observable<ActivationCode> {
        return apiClient.getActivationCode()
    }

    fun setIntercomFlat(id: String, flat: String): Observable<VideocontrolIntercom> {
        return apiClient.setIntercomFlat(id, IntercomFlatData(flat))
    }

    fun getCameraIdArchiveLink(idCamera: String, from: String, to: String): Observable<StatusResponse> {
        return apiClient.getCameraIdArchiveLink(idCamera, from, to)
    }
}
