/*
 * Room entity for the local_camera table, holding one row per saved camera with its camera_id,
 * name and local path; the id default of 0 lets Room generate the key.
 */
package by.pribevia.cctv.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "local_camera")
data class LocalCamera(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "camera_id") val cameraId: Int,
    @ColumnInfo(name = "camera_name") val cameraName: String,
    @ColumnInfo(name = "camera_local_path") val localPath: String
)
