/*
 * Shows camera search results and a short history of recent search queries, driven by a presenter
 * and by streams from the host activity. When the view is created, the fragment injects the
 * presenter and attaches itself. It then sets up the recent-query list and runs a search with
 * whatever text is already in the activity's search field. The presenter answers through
 * showResult or clearResult. Picking a result saves the query into prefs.listSearch as a JSON list
 * before the camera is opened. Change events from camerasSearchUpdate patch the matching row in
 * the result list. Subscriptions are cleared in onDestroyView and the presenter is released in
 * onDestroy.
 */
package by.pribevia.cctv.ui.cameras.searching

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.prefs
import by.pribevia.cctv.data.SearchUpdateModelData
import by.pribevia.cctv.ui.cameras.childadapterlist.CamerasListAdapter
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.navigation.Orderable
import by.pribevia.cctv.ui.utils.LocalizedEditText
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.showCheckWifiDialog
import by.pribevia.cctv.ui.utils.showToast
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.sysanex.aipixmobilesdk.models.VideocontrolCamera
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_searching_result.*
import javax.inject.Inject

class SearchFragment : BaseFragment(), CamerasListAdapter.Listener, Orderable, SearchContract.View {

    override val order: Int = 1

    @Inject
    lateinit var presenter: SearchContract.Presenter

    var adapter: SearchAdapter? = null
    /**
     * Rebuilt on every non-empty result in showResult; the camerasSearchUpdate subscription
     * ignores events while this is null.
     */
    var adapterResult: CamerasListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Injection must come before attachView, because reading the lateinit presenter earlier
        // throws.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        return inflater.inflate(R.layout.fragment_searching_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        baseActivity.adapterActions?.isGroupFragment = false
        //GONE bottom navigationView when widget is not screen
        if (!mainActivity.isWidgetScreen) {
            mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
            mainActivity.findViewById<ImageView>(R.id.iv_delete_input)?.isGone(false)
            mainActivity.findViewById<View>(R.id.id_view_search)?.isGone(false)
        }
        // Tapping a recent query copies its text into the activity's search field.
        adapter = SearchAdapter().apply {
            onClick = {
                mainActivity.findViewById<LocalizedEditText>(R.id.edt_searching)?.setText(it)
            }
        }
        rv_search_recent.setHasFixedSize(true)
        rv_search_recent.layoutManager = LinearLayoutManager(activity)
        rv_search_recent.adapter = adapter
        // Searches with the field's current text, or an empty string when the field or its text is
        // missing.
        needClearEmptyItem()
        // Hidden when the stored history is empty or cannot be read.
        rv_search_recent.isGone(needGoneEmptyList())
        subscribeOnCameraTree()
    }


    private fun needClearEmptyItem() {
        val editField = mainActivity.findViewById<LocalizedEditText>(R.id.edt_searching)?.text?.toString()
        searchCameras(editField.orEmpty())
    }

    /**
     * Any exception, such as a null or malformed JSON string or a failed cast of a null result,
     * counts as an empty history.
     */
    private fun needGoneEmptyList() : Boolean {
        return try {
            val list = Gson().fromJson(prefs.listSearch, ArrayList::class.java) as ArrayList<String>
            list.isEmpty()
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Records the trimmed query as the newest entry, keeping at most five. From [a,b,c,d,e], query
     * f drops a and gives [b,c,d,e,f]. Query c instead moves to the end, giving [a,b,d,e,c].
     */
    override fun onItemClick(list: ArrayList<VideocontrolCamera>, position: Int) {
        val editField = mainActivity.findViewById<LocalizedEditText>(R.id.edt_searching)?.text.toString().trim()
        if (editField.isNotEmpty()) {
            try {
                // A missing or unreadable history is replaced by a one-entry list.
                if (needGoneEmptyList()) {
                    val jsonList = Gson().toJson(arrayListOf(editField), ArrayList::class.java)
                    prefs.listSearch = jsonList
                } else {
                    val list1 = Gson().fromJson(prefs.listSearch, ArrayList::class.java) as ArrayList<String>
                    if (list1.contains(editField)) {
                        list1.remove(editField)
                    } else if (list1.size >= 5) {
                        list1.removeAt(0)
                    }
                    list1.add(editField)
                    val jsonList = Gson().toJson(list1, ArrayList::class.java)
                    prefs.listSearch = jsonList
                }
            } catch (e: Exception) {
            }
        }
        mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(false)
        // The loading overlay is shown for 200 ms on the main thread, independent of the Wi-Fi
        // dialog.
        Handler(Looper.getMainLooper()).postDelayed({
            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(true)
        }, 200)
        // Without an action bar, the null title becomes the string "null" here.
        prefs.title = mainActivity.supportActionBar?.title.toString()
        showCheckWifiDialog(mainActivity, list, position)
    }

    override fun onOptionClick(camera: VideocontrolCamera) {
        mainActivity.showHideBottomSheet(true, camera)
    }

    var cameras: ArrayList<VideocontrolCamera> = ArrayList()

    var compositeDisposable: CompositeDisposable = CompositeDisposable()

    private fun subscribeOnCameraTree() {
        // Keeps the latest full camera list; this subscription has no error handler.
        baseActivity.camerasListAll.obsMain()
            .subscribe {
                 cameras = it
            }.addTo(compositeDisposable)


        // Events are applied only after a result adapter exists; errors are printed.
        mainActivity.camerasSearchUpdate.obsMain()
            .subscribe({ data ->
                if (data != null && adapterResult != null) {
                    updateList(data)
                }
            }, {
                it.printStackTrace()
            }).addTo(compositeDisposable)
    }


    fun searchCameras(line: String) {
        // Skips the request once the activity is gone or closing; the presenter is given the
        // activity only when it is a MainActivity.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            if (activity is MainActivity) {
                presenter.getSearchTree(line, mainActivity)
            }
        }
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {

    }

    /**
     * An empty search field takes priority over the list the presenter sends, so the screen falls
     * back to history.
     */
    override fun showResult(list: ArrayList<VideocontrolCamera>) {
        // Skip when the layout is not available
        if (view?.findViewById<RecyclerView>(R.id.rv_search_recent) == null) {
            return
        }
        if (mainActivity.findViewById<LocalizedEditText>(R.id.edt_searching)?.text?.toString().isNullOrEmpty()) {
            clearResult()
        } else {
            requireView().findViewById<FrameLayout>(R.id.empty_screen_search)?.isGone(true)
            if (list.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.rv_search_result)?.removeAllViews()
                adapterResult = null
                // The adapter gets its own copy, so updateList edits this copy and not the
                // presenter's list.
                val searchList = ArrayList<VideocontrolCamera>()
                searchList.addAll(list)
                adapterResult = CamerasListAdapter(searchList, this, requireActivity())
                requireView().findViewById<RecyclerView>(R.id.rv_search_result)?.setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.rv_search_result)?.layoutManager =
                        LinearLayoutManager(activity)
                requireView().findViewById<RecyclerView>(R.id.rv_search_result)?.adapter = adapterResult
                requireView().findViewById<RecyclerView>(R.id.rv_search_result)?.isGone(false)
                requireView().findViewById<RecyclerView>(R.id.rv_search_recent)?.isGone(true)
                requireView().findViewById<LocalizedTextView>(R.id.tv_empty_result)?.isGone(true)
            } else {
                // A search with no hits hides both lists and shows only the empty-result text.
                requireView().findViewById<RecyclerView>(R.id.rv_search_result)?.isGone(true)
                requireView().findViewById<RecyclerView>(R.id.rv_search_recent)?.isGone(true)
                requireView().findViewById<LocalizedTextView>(R.id.tv_empty_result)?.isGone(false)
            }
        }
    }

    /**
     * Shows the empty placeholder when there is no readable history; otherwise shows the recent
     * queries.
     */
    override fun clearResult() {
        requireView().findViewById<RecyclerView>(R.id.rv_search_result)?.isGone(true)
        requireView().findViewById<LocalizedTextView>(R.id.tv_empty_result)?.isGone(true)
        if (needGoneEmptyList()) {
            requireView().findViewById<FrameLayout>(R.id.empty_screen_search)?.isGone(false)
            requireView().findViewById<RecyclerView>(R.id.rv_search_recent)?.isGone(true)
        } else {
            requireView().findViewById<FrameLayout>(R.id.empty_screen_search)?.isGone(true)
            requireView().findViewById<RecyclerView>(R.id.rv_search_recent)?.isGone(false)
        }
    }

    private fun updateList(data: SearchUpdateModelData) {
        var indexCameraInAdapter: Int? = null
        // The camera's id is used when a camera is present; otherwise the event's bare id is used.
        val searchCameraId = if (data.camera != null) data.camera?.id else data.id
        adapterResult?.list?.let { list ->
            list.forEachIndexed { index, camera ->
                if (searchCameraId != null) {
                    if (camera.id == searchCameraId) {
                        indexCameraInAdapter = index
                    }
                }
            }
            indexCameraInAdapter?.let {
                if (data.camera != null) {
                    list[it].is_favorite = data.camera!!.is_favorite
                    list[it].name = data.camera!!.name
                }
                // This runs after the camera copy, so when both camera and id are set the row ends
                // up unfavorited. For example, data.camera = null and data.id = 7 unfavorite the
                // row whose id is 7.
                if (data.id != null) {
                    list[it].is_favorite = false
                }
                // Passes the action as a payload, so the adapter can do a partial rebind of that
                // row.
                adapterResult?.notifyItemChanged(it, data.action)
            }
        }
    }

    override fun showToast(text: String) {
        // Same lifecycle guard as searchCameras: toasts appear only on a live MainActivity.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
            if (activity is MainActivity) {
                showToast(text, mainActivity)
            }
        }
    }

    override fun onDestroyView() {
        // clear keeps the container usable, so onViewCreated can subscribe again when the view is
        // recreated.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter stays uninitialized if onCreateView never ran.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
