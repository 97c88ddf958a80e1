/*
 * Room database whose only table is local_camera, at schema version 6.
 */
package by.pribevia.cctv.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [LocalCamera::class],
    version = 6,
    exportSchema = false
)
abstract class LocalDatabase : RoomDatabase() {
    abstract fun getLocalDao(): LocalDao

    companion object {
        private const val PATH_NAME = "path_name"
        fun getInstance(context: Context): LocalDatabase {
            // A new database object is built on each call; a version change with no migration
            // wipes and recreates the tables, losing saved rows.
            return Room.databaseBuilder(context, LocalDatabase::class.java, PATH_NAME)
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
