/*
 * Room DAO over local_camera that inserts rows and reads or updates one column at a time, matching
 * rows by camera_id rather than by the generated primary key.
 */
package by.pribevia.cctv.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Single

@Dao
interface LocalDao {

    @Insert
    fun addLocalCamera(localCamera: LocalCamera)

    /**
     * Room's Single errors with EmptyResultSetException when no row matches; camera_id is not
     * unique, so duplicates can exist.
     */
    @Query("select local_camera.camera_id from local_camera where camera_id == :id")
    fun getLocalCameraId(id: Int): Single<Int>

    @Query("select local_camera.camera_name from local_camera where camera_id == :id")
    fun getLocalCameraName(id: Int): Single<String>

    /**
     * Changes every row with this camera_id, and changes nothing if none match.
     */
    @Query("UPDATE local_camera SET camera_name = :name WHERE camera_id = :id")
    fun updateLocalCameraName(id: Int, name: String)

    @Query("select local_camera.camera_local_path from local_camera where camera_id == :id")
    fun getLocalCameraPath(id: Int): Single<String>

    @Query("UPDATE local_camera SET camera_local_path = :path WHERE camera_id = :id")
    fun updateLocalCameraPath(id: Int, path: String)
}
