/*
 * Loads small camera previews into parallel ImageViews and tells the caller when none of them
 * loaded. getCamerasPreview gives blocked or inactive cameras a fixed drawable and hands the rest
 * to loadImg, which fetches the URL with Glide. Both paths write a per-index flag into one shared
 * list and call a completion function, which after the last item schedules a delayed check on the
 * main thread that calls action(false) only if no flag is true.
 */
package by.pribevia.cctv.ui.cameras.parentadapter

import android.app.Activity
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.ImageView
import by.pribevia.cctv.R
import by.pribevia.cctv.di.GlideApp
import by.pribevia.cctv.local.LocalManager
import by.pribevia.cctv.network.NetworkManager
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.sysanex.aipixmobilesdk.models.UrlPreviewResponse
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class AdapterParentPresenter @Inject constructor() : AdapterParentContract.Presenter {

    @Inject
    lateinit var apiManager: NetworkManager

    @Inject
    lateinit var localManager: LocalManager

    var view: AdapterParentContract.View? = null
    private var compositeDisposable = CompositeDisposable()
    val TAG = "AdapterParentPresenter"

    override fun detachView(view: AdapterParentContract.View) {
        this.view = null
    }

    override fun attachView(view: AdapterParentContract.View) {
        this.view = view
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    override fun getCamerasPreview(
            position: Int,
            listCameras: java.util.ArrayList<VideocontrolCamera>,
            listUrlPreviews: java.util.ArrayList<UrlPreviewResponse>,
            listImages: java.util.ArrayList<ImageView>,
            activity: Activity,
            action: ((isDownloaded: Boolean) -> Unit)
    ) {

        // Holds four flags, one per preview slot, so previews are tracked at indexes 0 to 3.
        val listIsItemCurrentDownloaded = arrayListOf(false, false, false, false)
        if (!listUrlPreviews.isNullOrEmpty()) {
            for ((index, item) in listUrlPreviews.withIndex()) {
                kotlin.run {
                    // Computed per item, so only the completion call of the last preview schedules
                    // the delayed check, and completions of earlier items do nothing.
                    val isLoadedAllItems = (index == listUrlPreviews.lastIndex)

                    // After the last item, report failure with a delay if no preview was loaded
                    fun onLoadFinished() {
                        if (isLoadedAllItems) {
                            val h = Handler(Looper.getMainLooper())
                            // The flags are read five seconds later, so earlier loads that finish
                            // within that window still count. Example: previews 0 and 2 load, 1
                            // and 3 fail; a flag is true, so action is not called.
                            h.postDelayed({
                                if (!activity.isDestroyed && !activity.isFinishing)
                                    if (!listIsItemCurrentDownloaded.any { it == true }) {
                                        action.invoke(false)
                                    }
                            }, 5000L)
                        }
                    }

                    // A blocked preview counts as delivered: its flag becomes true, which on its
                    // own prevents the failure callback.
                    if (item.status == "blocked") {
                        listIsItemCurrentDownloaded[index] = true
                        listImages[index].setImageResource(R.drawable.bg_linear_camera_locked_small)
                        onLoadFinished()
                    } else {
                        var camera: VideocontrolCamera? = null
                        try {
                            // A missing camera at this index is caught and leaves camera null,
                            // which takes the inactive branch below.
                            camera = listCameras[index]
                        } catch (e: Exception) {
                        }

                        // Cameras with status inactive, empty or initial get the inactive drawable
                        // instead of a network load.
                        if (camera != null && camera.status != "inactive" && camera.status != "empty" && camera.status != "initial") {
                            loadImg(
                                    function = { onLoadFinished() },
                                    index = index,
                                    imageView = listImages[index],
                                    activity = activity,
                                    arrayItemsDownloaded = listIsItemCurrentDownloaded,
                                    url = item.preview
                            )
                        } else {
                            listIsItemCurrentDownloaded[index] = false
                            listImages[index].setImageResource(R.drawable.bg_linear_camera_blue_inactive)
                            onLoadFinished()
                        }
                    }
                }
            }
        } else {
            // With no preview URLs, failure is reported at once, without the delay.
            action.invoke(false)
        }
    }

    private fun loadImg(
            function: () -> Unit,
            index: Int,
            imageView: ImageView,
            activity: Activity,
            arrayItemsDownloaded: ArrayList<Boolean>,
            url: String? = null
    ) {
        // Records the result for this index before running the completion function, so the delayed
        // check sees it; on failure the active background is shown.
        fun onIsSuccess(isSuccess: Boolean) {
            arrayItemsDownloaded[index] = isSuccess //here change status
            function.invoke()
            if (!isSuccess) {
                imageView.setImageResource(R.drawable.bg_linear_camera_blue_active)
            }
        }

        // If the activity is gone, no load starts and neither the flag nor the completion function
        // is touched, so for the last item no delayed check is scheduled.
        if (!activity.isDestroyed && !activity.isFinishing) {
            try {
                var yourListener: RequestListener<Bitmap> =
                        object : RequestListener<Bitmap> {
                            override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>,
                                    isFirstResource: Boolean
                            ): Boolean {
                                Log.d(TAG, "onLoadFailed FAILED")
                                onIsSuccess(false)
                                // Returning false lets Glide also run its default failure handling
                                // on the target.
                                return false
                            }

                            override fun onResourceReady(
                                    resource: Bitmap,
                                    model: Any,
                                    target: Target<Bitmap>,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                            ): Boolean {
                                Log.d(TAG, "onResourceReady GOOD item.status = true")
                                onIsSuccess(true)

                                // Returning false lets Glide still set the bitmap into imageView.
                                return false
                            }

                        }
                GlideApp
                        .with(activity)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .signature(ObjectKey(url!!))
                        .priority(Priority.IMMEDIATE)
                        .placeholder(R.drawable.bg_linear_camera_blue_active)
                        .load(url)
                        .listener(yourListener)
                        .override(50)
                        .into(imageView)

            } catch (e: Exception) {
                // Any exception while building the request is recorded as a failed load for this
                // index.
                onIsSuccess(false)
                e.message
            }
        }
    }
}
