/*
 * Retrofit service for the widget's camera and intercom endpoints, written as suspend functions so
 * calls run inside coroutines. The three list endpoints take a list of ids and return parsed
 * models, and openDoor posts a door-open command for one intercom.
 */
package by.pribevia.cctv.vms.api

import by.pribevia.cctv.vms.models.WidgetCamera
import by.pribevia.cctv.vms.models.WidgetCameraPreview
import by.pribevia.cctv.vms.models.WidgetIntercom
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ClientCoroutines {
    /**
     * Each id in the list is sent as its own repeated "ids[]" query parameter.
     */
    @GET("api/v1/cameras/shows")
    suspend fun getWidgetCameras(@Query("ids[]") shows: ArrayList<Int>): List<WidgetCamera>

    /**
     * The result is a map from camera id to that camera's preview data.
     */
    @GET("api/v1/cameras/previews")
    suspend fun getWidgetCamerasWithPreviews(@Query("ids[]") shows: ArrayList<Int>): Map<Int, WidgetCameraPreview>

    @GET("api/v1/intercom/shows")
    suspend fun getWidgetIntercoms(@Query("ids[]") shows: ArrayList<Int>): List<WidgetIntercom>

    /**
     * The Response wrapper hands back the HTTP status instead of throwing on non-2xx codes, so
     * callers must check it themselves.
     */
    @POST("api/v1/intercom/{id}/open-door")
    suspend fun openDoor(@Path("id") id: String): Response<Unit>
}
