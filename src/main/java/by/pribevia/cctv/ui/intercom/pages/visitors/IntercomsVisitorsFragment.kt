/*
 * Shows the user's intercom visitors as a paged RecyclerView list split into day sections, with an
 * empty-state screen when there are none. The presenter delivers each page to showVisitors, which
 * drops visitors already listed, inserts date header rows via visitorsToGroupData and then builds
 * or extends the adapter. The fields page, hasNextPage and firstInsertIndex are shared by the
 * scroll listener, addNewVisitor and deleteComplete, and must stay consistent with the adapter's
 * row list. onResume decides, from flags held by mainActivity and by this fragment, whether to
 * reload, reuse the existing adapter or merge in a visitor added on another screen. The parent
 * IntercomsFragment supplies active intercom data, a visitor from a push notification and the
 * current pager page.
 */
package by.pribevia.cctv.ui.intercom.pages.visitors

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.mvp.BaseView
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.compareDatesServerWithoutTime
import by.pribevia.cctv.ui.utils.copyToClipBoard
import by.pribevia.cctv.ui.utils.isExternalBrand
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setDateIntercomByDateServerFromUtc
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor
import com.sysanex.aipixmobilesdk.models.VisitorAddData
import com.sysanex.aipixmobilesdk.models.VisitorsGroupData
import javax.inject.Inject

class IntercomsVisitorsFragment : BaseFragment(), IntercomsVisitorsContract.View {

    @Inject
    lateinit var presenter: IntercomsVisitorsContract.Presenter

    /**
     * A null adapter and an adapter with an empty list are both treated as "no list yet", so the
     * next page builds a new adapter instead of appending.
     */
    var intercomsVisitorsAdapter: IntercomsVisitorsAdapter? = null
    /**
     * Set when the last showVisitors call found nothing new and no rows existed, so onResume shows
     * the empty screen again instead of reloading.
     */
    private var isLoadedListEmpty = false

    private var page = 1
    private var perPage = 0
    private var hasNextPage = false
    /**
     * page is the 1-based page to request; hasNextPage gates the scroll loader; firstInsertIndex
     * counts the adapter rows and is the position where the next appended page starts.
     */
    private var firstInsertIndex = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_intercom_page_visitors, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseAnalyticsManager.logEvent(null, "SHOW_SCREEN_INTERCOM_VISITORS")
        // Injection has to come before attachView, because the lateinit presenter would otherwise
        // throw on first access.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        val addVisitorText = requireView().findViewById<LocalizedTextView>(R.id.tv_visitor_add)

        if (!isExternalBrand()) {
            val emptyImage = requireView().findViewById<ImageView>(R.id.empty_image_intercom)
            emptyImage?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.icon_empty_screen_nsc, null))
        } else {
            val emptyImage = requireView().findViewById<ImageView>(R.id.empty_image_intercom)
            emptyImage?.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.icon_empty_screen, null))
        }
        // Both add buttons build VisitorAddData when clicked, so the suggested number reflects the
        // list as it is at that moment.
        addVisitorText.setSafeOnClickListener {
            mainActivity.openAddVisitorFragment(getVisitorAddData())
        }
        val emptyAddText = requireView().findViewById<LocalizedTextView>(R.id.empty_intercom_add)
        emptyAddText.setSafeOnClickListener {
            mainActivity.openAddVisitorFragment(getVisitorAddData())
        }
    }

    override fun onResume() {
        super.onResume()
        val hasVisitorsPushes = mainActivity.hasVisitorsPushes
        // Branch order matters: a pending visitor push forces a full reload; an earlier empty
        // result re-shows the empty state; a missing adapter triggers the first fetch and discards
        // any saved visitor; otherwise the kept adapter is reattached to the newly created
        // RecyclerView.
        when {
            hasVisitorsPushes -> {
                refreshData()
                mainActivity.hasVisitorsPushes = false
            }
            isLoadedListEmpty -> {
                showVisitors(ArrayList())
                getSavedData()
            }
            intercomsVisitorsAdapter == null -> {
                getData()
                clearSavedData()
            }
            else -> {
                setAdapter()
                getSavedData()
                // The check is also true when the list is null, so only a list known to be empty
                // falls through to the empty screen.
                if (intercomsVisitorsAdapter?.list?.isEmpty() != true) {
                    showHideAddVisitorButton()
                } else {
                    showVisitors(ArrayList())
                }
            }
        }
    }

    /**
     * Dropping the adapter makes the next showVisitors call build a fresh list starting from page
     * 1.
     */
    fun refreshData() {
        clearSavedData()
        intercomsVisitorsAdapter = null
        page = 1
        firstInsertIndex = 0
        getData()
    }

    private fun getData() {
        context?.let { presenter.getVisitors(it, page.toString()) }
    }

    /**
     * The visitor saved on mainActivity is consumed once: it is inserted, then cleared so that a
     * later resume does not add it again.
     */
    private fun getSavedData() {
        val addedVisitor = mainActivity.addedVisitor
        if (addedVisitor != null) {
            addNewVisitor(addedVisitor)
        }
        clearSavedData()
    }

    private fun clearSavedData() {
        val addedVisitor = mainActivity.addedVisitor
        if (addedVisitor != null) {
            mainActivity.addedVisitor = null
        }
    }

    override fun showVisitors(list: ArrayList<VideocontrolVisitor>) {
        // Filtering on ids already present keeps pages that overlap (for example, after
        // deleteComplete steps the page back) from adding duplicate rows.
        val filteredVisitors = list.filter { !getVisitorsItemsIds().contains(it.id) }
        if (filteredVisitors.isNotEmpty()) {
            isLoadedListEmpty = false
            requireView().findViewById<RecyclerView>(R.id.rv_intercom_visitors)?.isGone(false)
            requireView().findViewById<ConstraintLayout>(R.id.empty_screen_intercom)?.isGone(true)
            showVisitorsList(visitorsToGroupData(filteredVisitors))
        } else if (intercomsVisitorsAdapter == null || intercomsVisitorsAdapter?.list?.isEmpty() == true) {
            isLoadedListEmpty = true
            requireView().findViewById<RecyclerView>(R.id.rv_intercom_visitors)?.isGone(true)
            requireView().findViewById<LocalizedTextView>(R.id.tv_visitor_add)?.isGone(true)
            requireView().findViewById<LocalizedTextView>(R.id.empty_title_intercom)
                    ?.setText(getStringForLayoutByKey("no_visitors"))
            requireView().findViewById<LocalizedTextView>(R.id.empty_intercom_add)
                    ?.setText(getStringForLayoutByKey("add_visitor"))
            requireView().findViewById<ConstraintLayout>(R.id.empty_screen_intercom)?.isGone(false)
        }
        showHideAddVisitorButton()
    }

    override fun setNextPage(hasNextPage: Boolean) {
        this.hasNextPage = hasNextPage
    }

    override fun setPerPage(value: Int) {
        this.perPage = value
    }

    // Groups visitors by day, inserting a date header before each new day
    private fun visitorsToGroupData(listVisitors: List<VideocontrolVisitor>): ArrayList<VisitorsGroupData> {
        // Trace with the adapter's last visitor on day A and a page [A, A, B]: the first A finds
        // listGroup empty and matches the adapter's day, so no header; the second A matches the
        // previous row; B differs, so a header for B and then B are added, giving [A, A, header B,
        // B].
        val listGroup = ArrayList<VisitorsGroupData>()
        listVisitors.forEach {
            if (listGroup.isNotEmpty() && (listGroup.last().date != null || compareDatesServerWithoutTime(
                        listGroup.last().visitor?.fromLocal,
                        it.fromLocal
                    ))
            ) {
                listGroup.add(
                    VisitorsGroupData(
                        visitor = it
                    )
                )
            } else {
                // A new header is added only when the adapter is empty or its last visitor is on
                // another day, so a page that continues the previous page's day does not repeat
                // that day's header.
                if (intercomsVisitorsAdapter?.list?.isEmpty() == true || !compareDatesServerWithoutTime(
                        intercomsVisitorsAdapter?.list?.last()?.visitor?.fromLocal,
                        it.fromLocal
                    )
                ) {
                    listGroup.add(
                        VisitorsGroupData(
                            date = setDateIntercomByDateServerFromUtc(it.created_at)
                        )
                    )
                }
                listGroup.add(
                    VisitorsGroupData(
                        visitor = it
                    )
                )
            }
        }
        return listGroup
    }

    /**
     * A new adapter gets a copy of the rows. Later pages are appended and announced at
     * firstInsertIndex, which equals the old row count while the counter stays in sync.
     */
    private fun showVisitorsList(list: ArrayList<VisitorsGroupData>) {
        if (intercomsVisitorsAdapter == null || intercomsVisitorsAdapter?.list?.isEmpty() == true) {
            intercomsVisitorsAdapter = IntercomsVisitorsAdapter(ArrayList(list))
            intercomsVisitorsAdapter?.onClick = {
                clickItem(it)
            }
            intercomsVisitorsAdapter?.onClickCode = {
                copyCode(it)
            }
            intercomsVisitorsAdapter?.onLongClick = {
                longClick()
            }
            setAdapter()
        } else {
            intercomsVisitorsAdapter?.list?.addAll(list)
            intercomsVisitorsAdapter?.notifyItemRangeInserted(
                firstInsertIndex,
                list.size
            )
        }
        firstInsertIndex += list.size
    }

    private fun setAdapter() {
        intercomsVisitorsAdapter?.isLongClickMode = false
        // A new layout manager is made on each call because the RecyclerView may belong to a
        // freshly inflated view.
        val linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_visitors).apply {
            layoutManager = linearLayoutManager
            adapter = intercomsVisitorsAdapter
        }
        // Listeners are cleared before adding one, since setAdapter runs on every resume and
        // stacked listeners would each request the next page.
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_visitors).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rv_intercom_visitors).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    intercomsVisitorsAdapter?.list?.let {
                        // Loads the next page when scrolling down with one of the last two rows
                        // visible, e.g. with 30 rows once position 28 shows. hasNextPage is
                        // cleared before the request so later scroll events wait for setNextPage.
                        if (dy > 0 &&
                            linearLayoutManager.findLastVisibleItemPosition() >= it.size - 2 &&
                            hasNextPage
                        ) {
                            hasNextPage = false
                            page++
                            getData()
                        }
                    }
                }
            })

        handlePushCodeVisitors()
    }

    // Scrolls to the visitor from the push notification and briefly highlights it
    fun handlePushCodeVisitors() {
        val parentFragment: IntercomsFragment? = parentFragment as? IntercomsFragment
        if (parentFragment?.pushCodeVisitor != null) {
            val id = parentFragment.pushCodeVisitor?.id
            var findItem = 0
            // findItem counts the rows before the match, header rows included, so it equals the
            // adapter position of the pushed visitor; ids are compared as strings.
            intercomsVisitorsAdapter?.list?.forEach {
                if (it.visitor?.id.toString() == id) {
                    val position = findItem
                    try {
                        mainActivity.runOnUiThread {
                            val recyclerView =
                                requireView().findViewById<RecyclerView>(R.id.rv_intercom_visitors)
                            recyclerView?.scrollToPosition(position)
                            // The pressed state is set after 100 ms so that the view holder exists
                            // after the scroll, and cleared at 2000 ms. Both lambdas use view?, so
                            // they do nothing if the view is gone by then.
                            Handler(Looper.getMainLooper()).postDelayed({
                                view?.findViewById<RecyclerView>(R.id.rv_intercom_visitors)
                                    ?.findViewHolderForAdapterPosition(position)?.itemView?.isPressed =
                                    true
                            }, 100)
                            Handler(Looper.getMainLooper()).postDelayed({
                                view?.findViewById<RecyclerView>(R.id.rv_intercom_visitors)
                                    ?.findViewHolderForAdapterPosition(position)?.itemView?.isPressed =
                                    false
                            }, 2000)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    findItem += 1
                }
            }
        }
    }

    private fun clickItem(visitor: VideocontrolVisitor) {

    }

    private fun copyCode(visitor: VideocontrolVisitor) {
        // The toast is shown from the callback passed to copyToClipBoard, after the code has been
        // handed over.
        copyToClipBoard(mainActivity, SpannableString(visitor.code)) {
            showToast(getStringForLayoutByKey("copied"))
        }
    }

    private fun longClick() {
        (parentFragment as? IntercomsFragment)?.longClickVisitor()
    }

    fun resetRecyclerItems() {
        val listSize = intercomsVisitorsAdapter?.list?.size ?: 0
        if (intercomsVisitorsAdapter != null)
            // Rebinding every row with the "RESET_ITEMS" payload delivers it in the payload list
            // of the adapter's bind call instead of triggering a full rebind.
            intercomsVisitorsAdapter?.notifyItemRangeChanged(
                0,
                listSize,
                "RESET_ITEMS"
            )
    }

    fun addNewVisitor(visitor: VideocontrolVisitor) {
        // An empty or missing list goes through showVisitors, which builds the header and the
        // adapter.
        if (intercomsVisitorsAdapter == null || intercomsVisitorsAdapter?.list?.isEmpty() == true) {
            showVisitors(arrayListOf(visitor))
        } else {
            try {
                // Assumes row 0 is the newest day's header and row 1 its first visitor. On the
                // same day the visitor is inserted under that header; otherwise a new header and
                // the visitor go on top. If the list is too short for index 1, the exception path
                // reloads the current page.
                if (compareDatesServerWithoutTime(
                        visitor.fromLocal,
                        intercomsVisitorsAdapter!!.list[1].visitor?.fromLocal
                    )
                ) {
                    intercomsVisitorsAdapter?.list?.add(
                        1,
                        VisitorsGroupData(
                            visitor = visitor
                        )
                    )

                    intercomsVisitorsAdapter?.notifyItemInserted(1)
                    // Every row inserted at the top shifts the tail, so firstInsertIndex grows by
                    // the number of rows added.
                    firstInsertIndex += 1
                } else {
                    intercomsVisitorsAdapter?.list?.add(
                        0,
                        VisitorsGroupData(
                            visitor = visitor
                        )
                    )
                    intercomsVisitorsAdapter?.list?.add(
                        0,
                        VisitorsGroupData(
                            date = setDateIntercomByDateServerFromUtc(visitor.created_at)
                        )
                    )
                    intercomsVisitorsAdapter?.notifyItemRangeInserted(0, 2)
                    firstInsertIndex += 2
                }

            } catch (e: Exception) {
                getData()
            }
        }
    }

    // Sends deletion requests in batches of at most 200 ids
    fun deleteVisitors(ids: ArrayList<Int>) {
        // For example, 450 ids send 200 in this call, then recurse with 250, which sends 200 and
        // finally 50: three presenter calls in all.
        if (ids.size > 200) {
            presenter.deleteVisitors(mainActivity, ArrayList(ids.slice(0..199)))
            deleteVisitors(ArrayList(ids.slice(200..ids.lastIndex)))
        } else {
            presenter.deleteVisitors(mainActivity, ArrayList(ids))
        }
    }

    override fun deleteComplete(listDeletedIds: ArrayList<Int>) {
        // One pass over the rows. dateLastPose holds the current section's header index,
        // lineCounter counts the section's visitors and dateCounter counts how many of them were
        // deleted; a header is queued for removal when all of its visitors are deleted.
        var lineStartPose = 0
        var dateLastPose = 0
        var dateCounter = 0
        var lineCounter = 0
        val listPositions: ArrayList<Int> = ArrayList()
        intercomsVisitorsAdapter?.list?.forEachIndexed { index, groupData ->
            if (groupData.date != null) {
                // The previous section is checked when the next header is reached. For [H0, a, b,
                // H3, c] with a and b deleted, the queue becomes [1, 2] and then H0 at index 0 is
                // added.
                if (lineCounter != 0 && dateCounter == lineCounter) {
                    listPositions.add(dateLastPose)
                }
                lineCounter = 0
                dateCounter = 0
                dateLastPose = index
            } else {
                lineCounter++
                if (listDeletedIds.contains(groupData.visitor?.id)) {
                    dateCounter++
                    listPositions.add(index)
                }
                // The last section has no following header, so it is checked on the final row.
                if (index == intercomsVisitorsAdapter?.list?.lastIndex
                    && dateCounter != 0 && lineCounter == dateCounter
                ) {
                    listPositions.add(dateLastPose)
                }
            }
        }
        listPositions.sort()
        // Removing from the highest index down keeps the lower indexes valid; the queue [0, 1, 2]
        // is removed as 2, 1, 0.
        for (i in listPositions.reversed()) {
            intercomsVisitorsAdapter?.list?.removeAt(i)
            intercomsVisitorsAdapter?.notifyItemRemoved(i)
        }
        firstInsertIndex -= listPositions.size
        firstInsertIndex = if (firstInsertIndex < 0) 0 else firstInsertIndex

        if (hasNextPage) {
            // Steps back by the number of whole pages deleted, e.g. perPage 20 with 45 deleted
            // moves page 4 to 2. The page is clamped to at least 1 and then reloaded, and
            // showVisitors drops rows that are already listed.
            page -= if (perPage != 0) {
                listDeletedIds.size / perPage
            } else {
                0
            }
            page = if (page < 1) {
                1
            } else {
                page
            }
            getData()
        } else {
            if (intercomsVisitorsAdapter?.list.isNullOrEmpty()) {
                showVisitors(ArrayList())
            }
        }
    }

    /**
     * Only visitor rows count; header rows have no visitor, and an absent adapter yields an empty
     * list.
     */
    fun getVisitorsItemsIds() =
            intercomsVisitorsAdapter?.list
                    ?.filter { it.visitor != null }
                    ?.map { it.visitor!!.id }
                    .orEmpty()

    private fun getVisitorsAllItemsCount(): Int {
        return intercomsVisitorsAdapter?.list?.size ?: 0
    }

    fun getVisitorsItemsCount(): Int {
        // Counts visitor rows only, unlike getVisitorsAllItemsCount, which includes the date
        // headers.
        return intercomsVisitorsAdapter?.list?.filter { it.visitor != null }?.size ?: 0
    }

    private fun getVisitorAddData(): VisitorAddData {
        var maxCount = 0
        intercomsVisitorsAdapter?.list?.forEach {
            // Takes the largest trailing number among titles that contain the localized "visitor"
            // word. For titles ending in 3 and 7 the next visitor gets 8, and with none it gets 1.
            // A last word that is not a number is skipped by the empty catch.
            if (it.visitor?.title?.contains(getStringForLayoutByKey("visitor")) == true) {
                try {
                    val count = it.visitor?.title?.split(" ")?.last()?.toInt() ?: 0
                    if (count > maxCount) {
                        maxCount = count
                    }
                } catch (e: Exception) {
                }
            }
        }
        return VisitorAddData((parentFragment as? IntercomsFragment)?.getFirstActiveIntercom(), ++maxCount)
    }

    fun showHideAddVisitorButton() {
        val hasActiveIntercoms = (parentFragment as? IntercomsFragment)?.hasActiveIntercoms() == true
        // With no rows, the empty screen's subtitle and button depend on active intercoms; with
        // rows, the list's own add button is hidden when none are active.
        if (getVisitorsAllItemsCount() == 0) {
            requireView().findViewById<LocalizedTextView>(R.id.empty_subtitle_intercom)
                    ?.setText(getStringForLayoutByKey(if (hasActiveIntercoms) "add_new_visitor" else "no_visitors_no_intercoms"))
            requireView().findViewById<LocalizedTextView>(R.id.empty_intercom_add)
                    ?.isGone(!hasActiveIntercoms)
        } else {
            requireView().findViewById<LocalizedTextView>(R.id.tv_visitor_add)
                    ?.isGone(!hasActiveIntercoms)
        }
    }

    fun updateListAfterDeleteIntercoms() {
        firstInsertIndex = 0
        // The size is read before clear so that notifyItemRangeRemoved reports the right count.
        val listSize = getVisitorsAllItemsCount()
        intercomsVisitorsAdapter?.list?.clear()
        intercomsVisitorsAdapter?.notifyItemRangeRemoved(0, listSize)
        page = 1
        getData()
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        // Showing always applies; hiding applies only when the parent's current pager page matches
        // screenNumber, so a request from another page does not hide the loader shown for the
        // visible one.
        if (show ||
            !show && (parentFragment as? IntercomsFragment)?.currentPagerPage == screenNumber
        ) {
            mainActivity.findViewById<FrameLayout?>(R.id.frame_loading)
                ?.isGone(!show)
        }
    }

    override fun showToast(text: String) {
        context?.let { showToast(text, it) }
    }

    override fun onDestroy() {
        // The presenter is injected only in onViewCreated, so it may never have been set if the
        // view was never created.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
