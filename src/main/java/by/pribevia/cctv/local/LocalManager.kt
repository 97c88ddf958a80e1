/*
 * Exposes LocalDao to callers as Rx types. Writes are wrapped in Completables that run the DAO
 * call only on subscription, so a caller must subscribe, normally off the main thread, for
 * anything to happen. Reads pass Room's Singles straight through.
 */
package by.pribevia.cctv.local

import io.reactivex.Completable
import io.reactivex.Single
import javax.inject.Inject

class LocalManager @Inject constructor(private val localDao: LocalDao) {


    fun addLocalCamera(id: Int, name: String, path: String):Completable {
        // Each subscription inserts a new row, and an id already present is not rejected, so
        // repeated calls leave duplicate camera_id rows.
        return Completable.fromAction {
            localDao.addLocalCamera(
                LocalCamera(
                    cameraId = id,
                    cameraName = name,
                    localPath = path,

                )
            )
        }
    }

    fun getLocalCameraId(id: Int): Single<Int> {
        return localDao.getLocalCameraId(id)
    }


    fun getLocalCameraName(id: Int): Single<String> {
        return localDao.getLocalCameraName(id)

    }

    fun updateLocalCameraName(id: Int, name:String):Completable {
        return Completable.fromAction { localDao.updateLocalCameraName(id, name) }
    }

    fun updateLocalCameraPath(id: Int, path:String):Completable {
        return Completable.fromAction { localDao.updateLocalCameraPath(id, path) }
    }
}
