/*
 * Saves camera screenshots as JPEG files in app storage, keeps small preview and mark images in
 * hidden temp folders, and shares or deletes saved files. Every path helper checks whether
 * external storage is mounted, then picks app-specific external storage or internal `filesDir`.
 * `saveImage` writes on the io scheduler and reports back on the main thread. If the file cannot
 * be created, it falls back to a MediaStore entry in Downloads. Mark previews come from
 * `saveMarkPreview` and are later pruned by `checkMarksToDelete`, which reads the date back out of
 * each file name. `fileCreated` holds the last external directory resolved.
 */
package by.pribevia.cctv.ui.utils.file_manager

import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import by.pribevia.cctv.R
import by.pribevia.cctv.di.GlideApp
import by.pribevia.cctv.ui.utils.REQUEST_CODE_SHARE
import by.pribevia.cctv.ui.utils.calendarExif
import by.pribevia.cctv.ui.utils.compareDatesServerForMarkToNeedDeleteImage
import by.pribevia.cctv.ui.utils.setCalendarByDateServer
import by.pribevia.cctv.ui.utils.setCalendarFull
import by.pribevia.cctv.ui.utils.showNotification
import by.pribevia.cctv.ui.utils.subsIoObsMain
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.userStorage

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

import logcat.logcat

object UtilsSaveScreenshot {

    /**
     * Used both as a `File` child and by string concatenation after the folder name, so the
     * surrounding slashes keep the joined path separated either way.
     */
    val TEMP = "/.temp/"
    val TEMP_MARKS = "/.temp_marks/"
    /**
     * Read once when the object is first initialised, so the message text is fixed from then on.
     */
    private val MESSAGE_CHECK_PERMISSION = LocalData.getStringForLayoutByKey("check_storage_permission")
    private val TAG = UtilsSaveScreenshot::class.java.simpleName
    /**
     * Set only by `getExternalStorageDirectory`; resolving an internal directory leaves the
     * previous value in place.
     */
    var fileCreated: File? = null

    /**
     * Anything other than `MEDIA_MOUNTED`, including a read-only mount, counts as not writable and
     * sends callers to internal storage.
     */
    private fun isExternalStorageWritable() = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED

    /**
     * Writes the bitmap as JPEG quality 50 into the current user's folder, then tags it with EXIF.
     * The work runs on an io thread; `action` runs on the main thread only after success, and an
     * error shows `save_error` instead.
     */
    fun saveImage(
        bitmap: Bitmap?,
        cameraName: String,
        cameraId: String,
        date: String,
        activity: Activity,
        progressBar: View? = null,
        action: () -> Unit
    ) {
        // Shown on the caller's thread before the background work is subscribed.
        progressBar?.visibility = View.VISIBLE
        val completable = Completable.fromAction {
            // Runs on the io thread, so any permission toast from the directory helpers is posted
            // to the UI thread.
            val directory = getParentDirectory(activity, false)

            // Slashes in the camera name become dashes, so "Gate/1" yields "<formatted
            // date>-Gate-1.jpg" rather than a path into a subdirectory.
            val file = File(directory, getFileName(cameraName, date))

            try {
                FileOutputStream(file).use { fos ->
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 50, fos)
                    // Registers the new file with the media scanner so gallery apps can list it;
                    // the callback only logs.
                    MediaScannerConnection.scanFile(
                        activity,
                        arrayOf(file.toString()),
                        null
                    ) { path, uri ->
                        Log.i("ExternalStorage", "Scanned $path:")
                        Log.i("ExternalStorage", "-> uri=$uri")
                    }
                    fos.close()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()

                // The file could not be created, save it to Downloads through MediaStore instead
                bitmap?.run {
                    // The fallback names the entry by camera name only. It swallows its own
                    // exceptions, so the Completable still completes and the saved_in_folder toast
                    // appears.
                    newWayToSaveFile(activity, cameraName, "jpg", bitmap)
                }
                // Skips EXIF tagging, because no file exists at `file`'s path.
                return@fromAction
            } catch (e: Exception) {
                e.printStackTrace()
                // Rethrown so the Completable errors and `onError` shows the save_error toast.
                throw e
            }
            // This runs only after a successful direct save. Any exception here ends the Completable with an
            // error, so onError hides the progress bar and shows save_error.
            val ei = ExifInterface(file.absolutePath)
            // `TAG_MAKE` carries the camera id and `TAG_DATETIME` carries the shared
            // `calendarExif` value.
            ei.setAttribute(ExifInterface.TAG_MAKE, cameraId)
            ei.setAttribute(ExifInterface.TAG_DATETIME, calendarExif)
            ei.saveAttributes()

        }.doOnError {
            progressBar?.visibility = View.GONE
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        completable.subscribe(object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onComplete() {
                // `observeOn` already delivers on the main thread, where `runOnUiThread` runs the
                // block at once.
                activity.runOnUiThread {
                    progressBar?.visibility = View.GONE
                    // Message is the localized prefix followed by the screenshot folder name in
                    // single quotes.
                    showToast((LocalData.getStringForLayoutByKey("saved_in_folder") + " '" + getScreenshotFolder(activity)) + "'", activity)
                    action()
                }
            }

            override fun onError(e: Throwable) {
                activity.runOnUiThread {
                    progressBar?.visibility = View.GONE
                    showToast(LocalData.getStringForLayoutByKey("save_error"), activity)
                }
            }
        })
    }

    /**
     * Inserts a row into the external Files collection with `RELATIVE_PATH` set to Downloads, a
     * column that needs API 29 or later. It then streams the JPEG into that row and posts a
     * notification. A null insert result makes `fos!!` throw, which is caught, so no notification
     * appears.
     */
    fun newWayToSaveFile(
        activity: Activity,
        cameraName: String,
        extension: String,
        bitmap: Bitmap,
    ) {
        try {
            val resolver: ContentResolver = activity.contentResolver
            val contentValues = ContentValues()
            contentValues.put(
                MediaStore.MediaColumns.DISPLAY_NAME,
                "$cameraName.$extension"
            )
            // The same extension feeds the display name and the MIME type, so "jpg" yields
            // "image/jpg".
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/$extension")
            contentValues.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS
            )
            val imageUri: Uri? =
                resolver.insert(MediaStore.Files.getContentUri("external"), contentValues)
            val fos: OutputStream? = imageUri?.let { resolver.openOutputStream(it) }
            // `use` closes the MediaStore stream after compression, which finishes the write.
            fos!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 50, it) }
            showNotification(activity)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Exactly one file uses `ACTION_SEND` with one stream URI; any other count, including zero,
     * uses `ACTION_SEND_MULTIPLE` with a URI list. The chooser result returns to the activity
     * under `REQUEST_CODE_SHARE`.
     */
    fun shareImages(activity: Activity, files: ArrayList<File>) {
        try {
            if (files.size == 1) {

                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "image/*"
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                // The FileProvider authority follows the same mounted check that
                // `getParentDirectory` uses to place files.
                if (isExternalStorageWritable())
                    sharingIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            activity,
                            activity.applicationContext.packageName.toString() + ".provider",
                            files[0]
                        )
                    )
                else
                    sharingIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            activity,
                            activity.applicationContext.packageName.toString() + ".provider.internal",
                            files[0]
                        )
                    )
                activity.startActivityForResult(
                    Intent.createChooser(sharingIntent, "share image"),
                    REQUEST_CODE_SHARE
                )

            } else {

                val sharingIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
                sharingIntent.type = "image/*"
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                val uris = ArrayList<Uri>()
                if (isExternalStorageWritable()) {
                    for (file in files)
                        uris.add(
                            FileProvider.getUriForFile(
                                activity,
                                activity.applicationContext.packageName.toString() + ".provider",
                                file
                            )
                        )
                } else
                    for (file in files)
                        uris.add(
                            FileProvider.getUriForFile(
                                activity,
                                activity.applicationContext.packageName.toString() + ".provider.internal",
                                file
                            )
                        )

                sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                activity.startActivityForResult(
                    Intent.createChooser(sharingIntent, "share images"),
                    REQUEST_CODE_SHARE
                )
            }


        } catch (e: Exception) {
            // Reached, for example, when `FileProvider.getUriForFile` rejects a file outside the
            // provider's configured paths.
            activity.runOnUiThread {
                e.printStackTrace()
                showToast(LocalData.getStringForLayoutByKey("error_share"), activity)
            }
        }
    }


    /**
     * Deletes each file that exists and ignores the Boolean that `delete()` returns.
     * `actionSuccess` therefore runs even if a file stayed, and only a thrown exception leads to
     * `actionFailed`. Both callbacks run on the caller's thread.
     */
    fun deleteFromMemory(
            activity: Activity,
            files: ArrayList<File>,
            isDeleteScreenshot: Boolean = true,
            actionSuccess: (() -> Unit)? = null,
            actionFailed: (() -> Unit)? = null
    ) {

        try {
            for (file in files)
                if (file.exists())
                    file.delete()

            actionSuccess?.invoke()

        } catch (e: Exception) {

            actionFailed?.invoke()

            activity.runOnUiThread {

                e.printStackTrace()

                // When false, failures stay silent; `checkMarksToDelete` passes false for its
                // background cleanup.
                if (isDeleteScreenshot)
                    showToast(LocalData.getStringForLayoutByKey("error_delete_from_memory"), activity)
            }
        }
    }

    /**
     * With `isTemp` true the result is the shared TEMP folder; otherwise it is a per-user
     * subfolder.
     */
    fun getParentDirectory(activity: Activity, isTemp: Boolean): File {
        return if (isExternalStorageWritable()) getExternalStorageDirectory(activity, isTemp) else getInternalStorageDirectory(activity, isTemp)
    }

    /**
     * For id "42" this yields "<temp folder>/42.jpg"; a later save with the same id overwrites
     * that file.
     */
    fun getTempDirWithFileName(activity: Activity, id: String): File {
        val parentDirectory = if (isExternalStorageWritable()) getExternalStorageDirectory(activity, true) else getInternalStorageDirectory(activity, true)
        return File(parentDirectory, "$id.jpg")
    }

    /**
     * Resolves under `getExternalFilesDir`, using the screenshot folder name as the type.
     */
    private fun getExternalStorageDirectory(activity: Activity, isTemp: Boolean): File {
        val mDirectory: File = if (isTemp) {
            File(activity.getExternalFilesDir(getScreenshotFolder(activity)), TEMP)
        } else {
            File(
                activity.getExternalFilesDir(getScreenshotFolder(activity)), userStorage.userData?.id.toString()
            )
        }

        logcat { "mDirectory path   = ${mDirectory.path} " }

        // `mkdirs()` returns false when the directory already exists, so the toast below needs
        // both the existence check and this flag to fail.
        val isCreated: Boolean = mDirectory.mkdirs()
        fileCreated = mDirectory


        if (!(checkFileExist(mDirectory)) && !isCreated)
            // Posted to the UI thread because callers such as `saveImage` run this on an io
            // thread.
            activity.runOnUiThread { showToast(MESSAGE_CHECK_PERMISSION, activity) }
        return mDirectory
    }

    /**
     * Mirrors the external layout under `filesDir`, building the path by string concatenation.
     */
    private fun getInternalStorageDirectory(activity: Activity, isTemp: Boolean): File {
        val mDirectory = if (isTemp) {
            File(activity.filesDir, getScreenshotFolder(activity) + TEMP)
        } else {
            File(activity.filesDir, getScreenshotFolder(activity) + "/" + userStorage.userData?.id.toString())
        }

        val isCreated: Boolean = mDirectory.mkdirs()

        if (!(checkFileExist(mDirectory)) && !isCreated)
            activity.runOnUiThread { showToast(MESSAGE_CHECK_PERMISSION, activity) }

        return mDirectory
    }


    /**
     * Writes a low-quality (20) JPEG to the temp file for `id`. Write errors are caught inside, so
     * `action` still runs on the main thread even if nothing was written.
     */
    fun saveImageForPreview(bitmap: Bitmap, id: String, activity: Activity, action: () -> Unit) {
        Completable.fromAction {
            val file = getTempDirWithFileName(activity, id)
            try {
                val fos = FileOutputStream(file)
                fos.use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos)
                    fos.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                    action()
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }


    /**
     * Combines the formatted server date with the sanitised camera name, in the form
     * "<date>-<camera>.jpg".
     */
    private fun getFileName(cameraName: String, date: String): String =
        setCalendarFull(setCalendarByDateServer(date)) + "-" + cameraName.replace("/", "-") + ".jpg"


    /**
     * `Toast.makeText` needs a Looper thread, which is why helpers running off the main thread
     * wrap calls in `runOnUiThread`.
     */
    fun showToast(message: CharSequence, context: Context) {
        val toast = Toast.makeText(context, message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }


    /**
     * The result of `mkdirs()` is not checked here. The name takes the form "<idCamera>.<formatted
     * dateMark>.jpg", and `checkMarksToDelete` reads its second dot-separated segment back as the
     * date.
     */
    fun getTempDirMarkWithFileName(context: Context, idCamera: String, dateMark: String): File {
        val parentDirectory = if (isExternalStorageWritable()) File(context.getExternalFilesDir(getScreenshotFolder(context)), TEMP_MARKS) else File(
            context.filesDir,
            getScreenshotFolder(context) + TEMP_MARKS
        )
        parentDirectory.mkdirs()

        return File(parentDirectory, "$idCamera.${setCalendarFull(setCalendarByDateServer(dateMark))}.jpg")
    }

    /**
     * Scans the marks folder and collects files whose date segment
     * `compareDatesServerForMarkToNeedDeleteImage` accepts. It deletes them without a toast. The
     * callable emits true, or an exception message, which the subscriber only logs.
     */
    fun checkMarksToDelete(activity: Activity) {
        try {
            val completable = Observable.fromCallable {
                try {
                    val mDirectory: File = if (UtilsSaveScreenshot.isExternalStorageWritable())
                        File(activity.getExternalFilesDir(UtilsSaveScreenshot.getScreenshotFolder(activity)), UtilsSaveScreenshot.TEMP_MARKS)
                    else
                        File(activity.filesDir,
                            UtilsSaveScreenshot.getScreenshotFolder(activity) + UtilsSaveScreenshot.TEMP_MARKS
                        )

                    val isCreated = mDirectory.mkdirs()

                    if (!(UtilsSaveScreenshot.checkFileExist(mDirectory)) && !isCreated)
                        activity.runOnUiThread { UtilsSaveScreenshot.showToast(MESSAGE_CHECK_PERMISSION, activity) }

                    // `listFiles()` returns null for a missing directory or an I/O error, which is
                    // treated as no files.
                    val files = (mDirectory.listFiles() ?: arrayOf())

                    val list = ArrayList<File>()

                    // Mark previews are named "<idCamera>.<date>.jpg"; the date part decides whether to delete
                    for (file in files) {
                        val fileName = file.name
                        // For "12.X.jpg", index 1 is "X". A name with no dot throws here, and the
                        // catch below ends the whole scan.
                        fileName.split(".")[1].let { dateServerString ->
                            if (compareDatesServerForMarkToNeedDeleteImage(dateServerString))
                                list.add(file)
                        }
                    }
                    if (list.isNotEmpty())
                        deleteFromMemory(activity, list, false)

                } catch (e: Exception) {
                    // Turns the failure into an emitted value instead of an error signal.
                    return@fromCallable e.message
                }
                true
            }.subsIoObsMain().doOnError {
                logcat { "doOnError it = $it" }
            }
            completable.subscribe {
                logcat { "subscribe it = $it" }
            }

        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Glide loads the URL as a bitmap sized for a 300×300 target, with the cache signature keyed
     * on the URL. The bitmap is written as a quality-20 JPEG into the marks folder. A failed load
     * writes nothing, because `onLoadFailed` keeps `CustomTarget`'s empty default.
     */
    fun saveMarkPreview(context: Context, idCamera: String, dateMark: String, url: String) {
        GlideApp.with(context)
            .asBitmap()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .signature(ObjectKey(url))
            .load(url)
            .into(object : CustomTarget<Bitmap?>(300, 300) {
                // The bitmap is only used inside `onResourceReady`, so there is nothing to release
                // when Glide clears the target.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    val file = getTempDirMarkWithFileName(context, idCamera, dateMark)
                    try {
                        file.outputStream().use {
                            resource.compress(Bitmap.CompressFormat.JPEG, 20, it)
                            it.close()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

    }

    fun checkFileExist(file: File) =
        file.exists()


    /**
     * The resource string serves as the external-files type, as a path segment under `filesDir`,
     * and as the folder name shown after a save.
     */
    fun getScreenshotFolder(context: Context) = context.getString(R.string.app_folder_name)

}
