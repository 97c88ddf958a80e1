/*
 * Loads pages of marks from NetworkManager and passes each response to the attached view. After
 * every successful page it downloads preview images for marks whose preview file is not yet on
 * disk. A request starts only while a view is attached, and its result is dropped if the view
 * detaches before it arrives. All subscriptions share one CompositeDisposable that destroy clears.
 */
package by.pribevia.cctv.ui.marks

import android.content.Context

import by.pribevia.cctv.network.NetworkManager
import by.pribevia.cctv.network.models.Mark
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.file_manager.UtilsSaveScreenshot
import by.pribevia.cctv.ui.utils.subsIoObsMain

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

class MarksPresenter @Inject constructor() : MarksContract.Presenter {

    /**
     * It is field-injected, so the injector must set it before any load method runs, or the
     * lateinit access throws.
     */
    @Inject
    lateinit var apiManager: NetworkManager

    var view: MarksContract.View? = null
    /**
     * This holds both page and preview subscriptions. clear disposes them but keeps the container
     * usable for later requests.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun attachView(view: MarksContract.View) {
        this.view = view
    }

    override fun detachView(view: MarksContract.View) {
        this.view = null
    }

    override fun destroy() {
        compositeDisposable.clear()
    }

    /**
     * This delegates to the default implementation in BasePresenter.
     */
    override fun getStringForLayoutByKey(key: String): String {
        return super.getStringForLayoutByKey(key)
    }

    override fun getMarksAll(nextPage: String, cameras: ArrayList<Int>, context: Context) {
        // The let only checks that a view is attached. The callbacks read view again, so a detach
        // during the request drops the result.
        view?.let {
            apiManager.getMarksAll(nextPage, cameras)
                .subsIoObsMain()
                .subscribe(
                    {
                        view?.showPaginationNext(it)
                        it.data?.let { data ->
                            saveMarksPreviewLocal(data, context)
                        }
                    },
                    {
                        view?.showPaginationError(it)
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    override fun getCameraMarks(nextPage: String, id: Int, context: Context) {
        view?.let {
            // This uses the same endpoint as getMarksAll, limited to one camera by a
            // single-element id list.
            apiManager.getMarksAll(nextPage, arrayListOf(id))
                .subsIoObsMain()
                .subscribe(
                    {
                        view?.showPaginationNextCameraMarks(it)
                        it.data?.let { data ->
                            saveMarksPreviewLocal(data, context)
                        }
                    },
                    {
                        view?.showPaginationError(it)
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    override fun getCameraAllMarks(nextPage: String, context: Context) {
        view?.let {
            // This uses the getMarksAll overload that takes no camera list.
            apiManager.getMarksAll(nextPage)
                .subsIoObsMain()
                .subscribe(
                    {
                        view?.showPaginationNextCameraAllMarks(it)
                        it.data?.let { data ->
                            saveMarksPreviewLocal(data, context)
                        }
                    },
                    {
                        view?.showPaginationError(it)
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    override fun getNewCurrentPageMarks(
        currentPage: String,
        cameras: ArrayList<Int>,
        context: Context
    ) {
        view?.let {
            apiManager.getMarksAll(currentPage, cameras)
                .subsIoObsMain()
                .subscribe(
                    { newCurrentPageModel ->
                        val hasNext = newCurrentPageModel.links.next is String

                        // Only the page's first mark reaches the view. hasNext is true when
                        // links.next holds a String and false when it is null. An empty page
                        // returns here, and the view is not called.
                        newCurrentPageModel.data?.let{ data ->
                            val firstMark = data.firstOrNull() ?: return@let
                            view?.updateCurrentPageMarks(firstMark, hasNext)
                            saveMarksPreviewLocal(arrayListOf(firstMark), context)
                        }
                    },
                    {
                        view?.showPaginationError(it)
                    }
                )
                .addTo(compositeDisposable)
        }
    }

    private fun saveMarksPreviewLocal(
        resultData: ArrayList<Mark>,
        context: Context
    ) {
        // Marks without a from time or a camera are skipped. The preview file name comes from the
        // camera id and the from string.
        resultData.forEach { mark ->
            mark.from?.let { fromDate ->
                mark.camera?.let { camera ->
                    val id = camera.id
                    // A preview is downloaded only when its file is missing, so loading a page
                    // again does not fetch previews that are already saved.
                    if (!UtilsSaveScreenshot.checkFileExist(
                            UtilsSaveScreenshot.getTempDirMarkWithFileName(
                                context,
                                id.toString(),
                                fromDate
                            )
                        )
                    ) {
                        // Each missing preview is its own request and is added to
                        // compositeDisposable, so destroy cancels it as well.
                        apiManager.getArchivePreview(id.toString(), fromDate)
                            .subsIoObsMain()
                            .subscribe({
                                UtilsSaveScreenshot.saveMarkPreview(
                                    context,
                                    id.toString(),
                                    fromDate,
                                    it.preview
                                )
                            }, {
                                // preview loading errors are ignored
                            })
                            .addTo(compositeDisposable)
                    }
                }
            }
        }
    }

}
