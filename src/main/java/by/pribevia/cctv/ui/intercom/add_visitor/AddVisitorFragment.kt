/*
 * Lets the user create a visitor for an intercom. The visitor needs an intercom chosen from a
 * paged bottom-sheet list, an editable name and an expiry moment, and all three go to the
 * presenter. onViewCreated injects and attaches the presenter, sets up three bottom sheets and
 * wires the clicks, then asks for page 1 of intercoms; the presenter answers through
 * showIntercoms, setNextPage and setPerPage, and scrolling down or socket pushes grow, patch or
 * shrink the adapter list. All expiry inputs write the shared Calendar dateFromDatePicker: the
 * preset buttons, the calendar and the hour/minute pickers. setDurationField, the validation of
 * the submit button and addVisitor read it.
 */
package by.pribevia.cctv.ui.intercom.add_visitor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.network.FirebaseAnalyticsManager
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.changeLocale
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.compareDatesCalendarWithoutTime
import by.pribevia.cctv.ui.utils.getCurrentTimeClock
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.isLessThanThirtyMinutes
import by.pribevia.cctv.ui.utils.isLocaleCorrect
import by.pribevia.cctv.ui.utils.setCalendarServerToUTC
import by.pribevia.cctv.ui.utils.setDaysCount
import by.pribevia.cctv.ui.utils.setHoursCount
import by.pribevia.cctv.ui.utils.setMinutesCount
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.showToast

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolVisitor
import com.sysanex.aipixmobilesdk.models.VisitorAddData
import com.sysanex.aipixmobilesdk.socket.custom.IntercomSocketEvent

import java.util.Calendar
import java.util.Locale

import javax.inject.Inject

/**
 * Implements the contract's view side; every presenter callback below touches views through
 * requireView(), so it only works while the view exists.
 */
class AddVisitorFragment : BaseFragment(), AddVisitorContract.View {

    /**
     * Filled by App.appComponent in onViewCreated, not at construction, which is why onDestroy
     * checks isInitialized before using it.
     */
    @Inject
    lateinit var presenter: AddVisitorContract.Presenter

    /**
     * Null until handleBottomViewDatePicker runs in onViewCreated; each sheet behavior is reached
     * only through its setStateBehavior method.
     */
    private var bottomViewDatePicker: BottomSheetBehavior<LinearLayout>? = null
    private var bottomViewTimePicker: BottomSheetBehavior<LinearLayout>? = null
    private var bottomViewIntercomPicker: BottomSheetBehavior<LinearLayout>? = null

    /**
     * Set to true when a sheet is expanded and back to false by that sheet's STATE_HIDDEN
     * callback. The shared background tap and the delete handling read them to decide which sheet
     * to close.
     */
    var isPopupTimePickerShow = false
    var isPopupDatePickerShow = false
    var isPopupIntercomPickerShow = false

    /**
     * Stays null until the first page with new intercoms arrives; reloadScreen sets it back to
     * null so the next page builds a fresh adapter and scroll listener.
     */
    private var adapterIntercomNames: IntercomNameAdapter? = null
    /**
     * The preset duration button currently drawn as selected, so the next click can draw it as
     * unselected again.
     */
    private var previousTimeButtonClicked: LocalizedTextView? = null
    /**
     * The intercom the visitor will be added to. It may be preset by newInstance, and addVisitor
     * does nothing while it is null.
     */
    private var itemChosen: VideocontrolIntercom? = null
    /**
     * Written by the presenter through setNextPage and cleared before each next-page request, so
     * repeated scroll events cannot request the same page twice.
     */
    private var hasNextPage = false
    /**
     * Page size from the presenter, used only to estimate how many whole pages a bulk delete
     * removed.
     */
    private var perPage = 0
    /**
     * Appended to the localized "visitor" word for the default name; set by newInstance and
     * otherwise 1.
     */
    private var visitorNumber = 1
    var code = ""

    /**
     * The chosen expiry instant, with seconds zeroed by getCurrentTime. onViewCreated replaces it
     * right away with now plus one hour by selecting the 1h preset.
     */
    private var dateFromDatePicker = getCurrentTime()

    /**
     * Adapter position where the next page is reported as inserted. It starts at 1, grows by each
     * batch size and each socket insert, and shrinks on deletes, but never below 1.
     */
    private var firstInsertIndex = 1
    /**
     * One-based page number, sent to the presenter as a string.
     */
    private var page = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intercom_visitor_adding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records that the screen was shown before any setup runs.
        FirebaseAnalyticsManager.logEvent(
            null, "SHOW_SCREEN_CREATE_VISITORS"
        )

        // The bottom navigation of the host activity is hidden while this screen is open.
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)

        // Injection must come before attachView and before getData below, or the lateinit
        // presenter would throw.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        // Sets up all three sheets before any click handler can call a setStateBehavior method;
        // each one posts its own initial hidden state.
        handleBottomViewIntercomPicker()
        handleBottomViewDatePicker()
        handleBottomViewTimePicker()

        requireView().findViewById<ImageView>(R.id.iv_back_toolbar)?.setSafeOnClickListener {
            mainActivity.onBackPressed()
        }

        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar)
            .text = getStringForLayoutByKey("adding_visitor")

        // The submit button, enabled or disabled by isAllFieldsValid.
        requireView().findViewById<LocalizedTextView>(R.id.bvActivateIntercom)
            ?.setSafeOnClickListener {
                addVisitor()
            }

        requireView().findViewById<LocalizedTextView>(R.id.tvNameIntercom)
            ?.setSafeOnClickListener {
                setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_EXPANDED)
            }

        requireView().findViewById<TextView>(R.id.tvNameVisitor)
            ?.setSafeOnClickListener {
                showDialogNameVisitor()
            }
        // Tapping the duration text opens the calendar sheet.
        requireView()
            .findViewById<LocalizedTextView>(R.id.tvDuration)
            ?.setSafeOnClickListener {
            onClickCalendar()
        }
        // The done buttons of the date and time sheets commit the picked values through setDate
        // and setTime.
        requireView().findViewById<LinearLayout>(R.id.date_done)?.setSafeOnClickListener {
            setDate()
        }
        requireView().findViewById<LinearLayout>(R.id.time_done)?.setSafeOnClickListener {
            setTime()
        }

        // One dim background serves both the date sheet and the intercom sheet, so a tap hides the
        // date sheet if it is open and otherwise the intercom sheet.
        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.setSafeOnClickListener {
            if (isPopupDatePickerShow) {
                setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
            } else {
                setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_HIDDEN)
            }

        }
        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_time)
            ?.setSafeOnClickListener {
                setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
            }
        // Tapping the shown clock time opens the hour/minute picker over the date sheet.
        requireView().findViewById<TextView>(R.id.tvClickAddTime)?.setSafeOnClickListener {
            setStateBehaviorTimePicker(BottomSheetBehavior.STATE_EXPANDED)
        }

        requireView().findViewById<LocalizedTextView>(R.id.time_1h)?.setSafeOnClickListener {
            clickTimeButton(
                requireView().findViewById(R.id.time_1h)
            )
        }
        requireView().findViewById<LocalizedTextView>(R.id.time_12h)?.setSafeOnClickListener {
            clickTimeButton(
                requireView().findViewById(R.id.time_12h)
            )
        }
        requireView().findViewById<LocalizedTextView>(R.id.time_1d)?.setSafeOnClickListener {
            clickTimeButton(
                requireView().findViewById(R.id.time_1d)
            )
        }
        requireView().findViewById<LocalizedTextView>(R.id.time_1w)?.setSafeOnClickListener {
            clickTimeButton(
                requireView().findViewById(R.id.time_1w)
            )
        }

        // Only the 1h and 12h labels are built here, from a number plus a localized unit key.
        requireView().findViewById<LocalizedTextView>(R.id.time_1h)?.text =
            String.format("%s %s",
                "1",
                getStringForLayoutByKey("hour"))
        requireView().findViewById<LocalizedTextView>(R.id.time_12h)?.text =
            String.format("%s %s",
                "12",
                getStringForLayoutByKey("hours_multiple"))

        // When a preset intercom came from newInstance, its title shows before any page has
        // loaded.
        itemChosen?.let { item ->
            requireView().findViewById<LocalizedTextView>(R.id.tvNameIntercom).text = item.title.orEmpty()
        }

        setGeneratedVisitorName()

        // The first page is requested before the 1h preset is selected; the preset only touches
        // local views and dateFromDatePicker.
        getData()

        // Selecting 1h sets dateFromDatePicker to now plus one hour, fills the duration text and
        // updates the submit button state.
        clickTimeButton(
            requireView().findViewById(R.id.time_1h)
        )
    }

    /**
     * Builds the default name, for example "visitor 3" when visitorNumber is 3, with the word
     * taken from getStringForLayoutByKey.
     */
    private fun setGeneratedVisitorName() {
        val nameVisitor = getStringForLayoutByKey("visitor") + " " + visitorNumber
        requireView().findViewById<TextView>(R.id.tvNameVisitor).text = nameVisitor
    }

    /**
     * Nothing is requested once the fragment has no context.
     */
    private fun getData() {
        context?.let { presenter.getIntercoms(it, page.toString()) }
    }

    /**
     * Restarts paging from page 1 with no adapter. The next showIntercoms then treats every id as
     * new and rebuilds the list from scratch.
     */
    fun reloadScreen() {
        adapterIntercomNames = null
        page = 1
        firstInsertIndex = 1
        getData()
    }

    /**
     * Keeps only intercoms whose ids are not already in the adapter, since socket inserts and page
     * rewinds after deletes can return ids that are already listed. When nothing new arrives and
     * the list is still empty, it either pages forward or leaves the screen. If the list already
     * has items, an all-duplicate page changes nothing.
     */
    override fun showIntercoms(list: ArrayList<VideocontrolIntercom>) {
        val newList = arrayListOf<VideocontrolIntercom>()
        list.forEach {
            if (getIntercomNamesItemsIds().contains(it.id).not()) {
                newList.add(it)
            }
        }

        // At least one new intercom: the list is shown in place of the "no data" text.
        if (newList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvBottomList)?.isGone(false)
            requireView().findViewById<LocalizedTextView>(R.id.tvNoData)?.isGone(true)

            showIntercomsList(ArrayList(newList))
        } else {
            // Nothing new and nothing listed yet. While more pages exist it skips ahead, for
            // example from page 1 to 2. With no pages left, no intercom exists to add a visitor
            // to, so the sheet flags are cleared and the screen is closed.
            if (adapterIntercomNames == null || adapterIntercomNames?.isIntercomsListEmpty() == true) {
                if (hasNextPage) {
                    hasNextPage = false
                    page++
                    getData()
                } else {
                    isPopupTimePickerShow = false
                    isPopupDatePickerShow = false
                    isPopupIntercomPickerShow = false
                    mainActivity.onBackPressed()
                }
            }
        }
    }

    /**
     * Appends a batch to the adapter. On the first batch it also builds the adapter, the click
     * handler and the scroll paging. Afterwards it makes sure some intercom is chosen.
     */
    private fun showIntercomsList(list: ArrayList<VideocontrolIntercom>) {
        // Requests the next page when the list is scrolled close to its end
        fun loadMoreItems(
            list: List<VideocontrolIntercom?>,
            lastVisibleItemPosition: Int,
        ) {
            // Triggers when the last visible position reaches the last two entries. With 20
            // entries, position 18 or 19 loads the next page. hasNextPage is cleared first and
            // stays false until the presenter reports again.
            if (lastVisibleItemPosition >= list.size - 2
                && hasNextPage
            ) {
                hasNextPage = false
                page++
                getData()
            }
        }

        // First batch only: a preset intercom that is missing from this page is replaced by the
        // page's first item, even if a later page holds it. list.first() cannot fail here because
        // showIntercoms passes only non-empty lists.
        if (adapterIntercomNames == null) {
            if (itemChosen != null && !list.map { it.id }.contains(itemChosen!!.id)) {
                setItemChosenAndTextView(list.first(), true)
            }
            adapterIntercomNames = IntercomNameAdapter(true)
            adapterIntercomNames?.lastCheckedItem = itemChosen
            // Picking a row makes it the chosen intercom, rechecks the submit button and closes
            // the sheet. needUpdateChosen is false because the adapter takes care of its own
            // checked row.
            adapterIntercomNames?.onClick = { intercom ->
                setItemChosenAndTextView(intercom, false)
                isAllFieldsValid()
                setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_HIDDEN)
            }

            val layoutManager = LinearLayoutManager(
                context
            )
            requireView().findViewById<RecyclerView>(R.id.rvBottomList).also {
                it.setHasFixedSize(true)
                it.layoutManager = layoutManager
                it.adapter = adapterIntercomNames
                // Existing listeners are removed so a rebuild after reloadScreen does not stack
                // several paging listeners.
                it.clearOnScrollListeners()
                it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (adapterIntercomNames != null){

                            adapterIntercomNames?.list?.let { intercomList ->
                                if (dy > 0) {
                                    val lastVisibleItemPosition =
                                        layoutManager.findLastVisibleItemPosition()
                                    loadMoreItems(intercomList, lastVisibleItemPosition)
                                }
                            }
                        }

                    }
                })
            }

            // The first batch is appended to the adapter's list without an insert notification.
            adapterIntercomNames?.list?.addAll(list)
        } else {
            // Later batches are appended at the end and announced starting at firstInsertIndex.
            adapterIntercomNames?.list?.addAll(list)
            adapterIntercomNames?.notifyItemRangeInserted(firstInsertIndex, list.size)
        }
        firstInsertIndex += list.size
        // Without a chosen intercom, the adapter's first intercom is taken. A null result goes
        // through too and leaves the label empty.
        if (itemChosen == null) {
            adapterIntercomNames?.getFirstIntercom().let { setItemChosenAndTextView(newItemChosen = it, needUpdateChosen = true) }
        }
    }

    /**
     * Null entries map to -1. No adapter yields an empty list, so every intercom of a first page
     * counts as new.
     */
    private fun getIntercomNamesItemsIds(): List<Int> {
        adapterIntercomNames?.list?.let { list ->
            return list.map { intercom ->
                intercom?.id ?: -1
            }
        }
        return emptyList()
    }

    override fun setNextPage(hasNextPage: Boolean) {
        this.hasNextPage = hasNextPage
    }

    override fun setPerPage(value: Int) {
        perPage = value
    }

    /**
     * Dispatches socket pushes by type string; other types and events without a payload are
     * ignored.
     */
    fun intercomSocketPush(event: IntercomSocketEvent) {
        when (event.type) {
            "intercom.rename" ->
                event.intercom?.let { changeScreenByRenameIntercom(it) }
            "intercom.store" ->
                event.intercom?.let { changeScreenByAddNewIntercom(it) }
            "intercom.delete" ->
                event.deleted_ids?.let { changeScreenByDeleteIntercoms(it) }
        }
    }

    /**
     * Inserts a new intercom at list index 1 unless its id is already listed. Since the paged
     * entries shift by one, firstInsertIndex moves up as well. Without an adapter the safe calls
     * make it a no-op.
     */
    private fun changeScreenByAddNewIntercom(videocontrolIntercom: VideocontrolIntercom) {
        val listIds = adapterIntercomNames?.list?.filterIsInstance<VideocontrolIntercom>()?.map {
            it.id
        }
        if (listIds == null || !listIds.contains(videocontrolIntercom.id)) {
            adapterIntercomNames?.list?.add(1, videocontrolIntercom)
            adapterIntercomNames?.notifyDataSetChanged()
            firstInsertIndex++
        }
    }

    /**
     * A rename replaces every list entry with the same id and refreshes those rows. When the
     * renamed intercom is the chosen one, its label is updated and the adapter's checked item is
     * left untouched.
     */
    private fun changeScreenByRenameIntercom(videocontrolIntercom: VideocontrolIntercom) {
        if (itemChosen != null && itemChosen?.id == videocontrolIntercom.id) {
            setItemChosenAndTextView(videocontrolIntercom, false)
        }
        (adapterIntercomNames?.list ?: arrayListOf()).forEachIndexed { position, list ->
            if (list?.id == videocontrolIntercom.id) {
                adapterIntercomNames?.list?.set(position, videocontrolIntercom)
                adapterIntercomNames?.notifyItemChanged(position)
            }
        }
    }

    /**
     * Removes deleted ids from the list and then either reloads paging or handles a now-empty
     * list. Positions are removed from last to first so earlier indices stay valid; for [2, 5],
     * removing 2 first would move the target at 5 to 4.
     */
    private fun changeScreenByDeleteIntercoms(listDeletedIds: ArrayList<Int>) {
        val listItemRemovedPositions = arrayListOf<Int>()
        adapterIntercomNames?.list?.forEachIndexed { position, item ->
            if (item != null && listDeletedIds.contains(item.id)) {
                listItemRemovedPositions.add(position)
            }
        }

        for (deletePosition in listItemRemovedPositions.reversed()) {
            adapterIntercomNames?.list?.removeAt(deletePosition)
            adapterIntercomNames?.notifyItemRemoved(deletePosition)
        }

        // The next insert position moves back by the number of removed rows, but never below 1.
        firstInsertIndex -= listItemRemovedPositions.size
        if (firstInsertIndex < 1) {
            firstInsertIndex = 1
        }

        // With more pages left, the page counter rewinds by the whole pages the delete removed,
        // and the current page is fetched again; duplicates are filtered out by showIntercoms.
        // With perPage 20, deleting 45 ids gives 45 / 20 = 2, so page 3 becomes 1. Deleting 5
        // gives 0 and refetches the same page. perPage 0 means no rewind.
        if (hasNextPage) {
            if (itemChosen != null && listDeletedIds.contains(itemChosen?.id ?: -1)) {
                adapterIntercomNames?.getFirstIntercom().let { setItemChosenAndTextView(newItemChosen = it, needUpdateChosen = true) }
            }
            val countRemovedPages = if (perPage != 0)  listDeletedIds.size / perPage else 0
            page -= countRemovedPages
            if (page < 1) {
                page = 1
            }
            getData()
        } else {
            // Nothing left and no more pages: only the first open sheet in the order time, date,
            // intercom is hidden, then the screen closes.
            if (adapterIntercomNames?.isIntercomsListEmpty() == true) {
                if (isPopupTimePickerShow) {
                    setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
                } else if (isPopupDatePickerShow) {
                    setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
                } else if (isPopupIntercomPickerShow) {
                    setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_HIDDEN)
                }
                isPopupTimePickerShow = false
                isPopupDatePickerShow = false
                isPopupIntercomPickerShow = false
                mainActivity.onBackPressed()
            } else {
                // A deleted chosen intercom is replaced by the adapter's first intercom.
                if (itemChosen != null && listDeletedIds.contains(itemChosen?.id ?: -1)) {
                    adapterIntercomNames?.getFirstIntercom().let { setItemChosenAndTextView(newItemChosen = it, needUpdateChosen = true) }
                }
            }
        }
    }

    /**
     * Sets the chosen intercom and its label, which is empty for null. With needUpdateChosen it
     * also moves the adapter's checked item and refreshes position 1, but only while the list is
     * not empty.
     */
    private fun setItemChosenAndTextView(
        newItemChosen: VideocontrolIntercom?,
        needUpdateChosen: Boolean
    ) {
        itemChosen = newItemChosen
        requireView().findViewById<LocalizedTextView>(R.id.tvNameIntercom).text = itemChosen?.title ?:""
        if (needUpdateChosen) {
            adapterIntercomNames?.lastCheckedItem = itemChosen
            if (adapterIntercomNames?.isIntercomsListEmpty() == false) {
                adapterIntercomNames?.notifyItemChanged(1)
            }
        }
    }

    /**
     * Binds the intercom sheet. On STATE_HIDDEN it clears its flag and, while the activity is a
     * live MainActivity, makes the sheet invisible, hides the dim background and restores the
     * status bar. The initial hide is posted so it runs after layout.
     */
    private fun handleBottomViewIntercomPicker() {
        bottomViewIntercomPicker = BottomSheetBehavior.from(
            requireView().findViewById<LinearLayout>(R.id.viewBottomList)
        )
        bottomViewIntercomPicker?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupIntercomPickerShow = false

                    if (!requireActivity().isDestroyed && !requireActivity().isFinishing && requireActivity() is MainActivity) {
                        requireView().findViewById<LinearLayout>(R.id.viewBottomList)?.visibility =
                            View.INVISIBLE
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        requireView().findViewById<LinearLayout>(R.id.viewBottomList)?.post {
            bottomViewIntercomPicker?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Expanding sets the flag and makes the sheet and its background visible before the state
     * change. The state itself is posted to the sheet view, so it applies after those visibility
     * changes. Other states are only posted; the cleanup runs in the STATE_HIDDEN callback.
     */
    fun setStateBehaviorIntercomPicker(state: Int) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            isPopupIntercomPickerShow = true

            if (!requireActivity().isDestroyed && !requireActivity().isFinishing && requireActivity() is MainActivity) {
                requireView().findViewById<LinearLayout>(R.id.viewBottomList)
                    ?.isGone(false)
                requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)
                    ?.isGone(false)
                changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
            }
        }
        requireView().findViewById<LinearLayout>(R.id.viewBottomList)?.post {
            bottomViewIntercomPicker?.state = state
        }
    }

    /**
     * Opens an input dialog prefilled with the current visitor name. Its OK result is cast to
     * String, written to the label, and the submit button is rechecked.
     */
    private fun showDialogNameVisitor() {
        val dialog = NewBaseInputDialogFragment()
        dialog.title = getStringForLayoutByKey("renaming")
        dialog.text = requireView().findViewById<TextView>(R.id.tvNameVisitor).text.toString()
        dialog.onOK = {
            (it as String).also { newName ->
                requireView().findViewById<TextView>(R.id.tvNameVisitor).text = newName
                isAllFieldsValid()
            }
        }
        dialog.show(childFragmentManager, "redacting")
    }

    /**
     * The locale is corrected through changeLocale when isLocaleCorrect reports false, before the
     * calendar opens.
     */
    private fun onClickCalendar() {
        if (!requireActivity().isDestroyed && !requireActivity().isFinishing && requireActivity() is MainActivity && !isLocaleCorrect(mainActivity)) {
            changeLocale(mainActivity)
        }

        setStateBehaviorDatePicker(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * The date-change listener is installed before the behavior is created. The hidden callback
     * also requires the fragment to be visible before it touches views.
     */
    private fun handleBottomViewDatePicker() {
        setupDatePicker()

        bottomViewDatePicker = BottomSheetBehavior.from(
            requireView().findViewById<LinearLayout>(R.id.view_bottom_date_picker)
        )
        bottomViewDatePicker?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupDatePickerShow = false

                    if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity && isVisible) {
                        requireView().findViewById<LinearLayout>(R.id.view_bottom_date_picker)?.visibility =
                            View.INVISIBLE
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        requireView().findViewById<LinearLayout>(R.id.view_bottom_date_picker)?.post {
            bottomViewDatePicker?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * On expand, setTime(true) first enforces the 30-minute floor on dateFromDatePicker, then the
     * calendar shows that day, with a minimum of now plus one minute.
     */
    fun setStateBehaviorDatePicker(state: Int) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            isPopupDatePickerShow = true
            setTime(true)
            requireView().findViewById<CalendarView>(R.id.date_picker)
                ?.date = dateFromDatePicker.timeInMillis
            requireView().findViewById<CalendarView>(R.id.date_picker)
                ?.minDate = getMinDate().timeInMillis

            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity && isVisible) {
                requireView().findViewById<LinearLayout>(R.id.view_bottom_date_picker)
                    ?.isGone(false)
                requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet)
                    ?.isGone(false)
                changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.view_bottom_date_picker)?.post {
            bottomViewDatePicker?.state = state
        }
    }

    /**
     * A picked day writes year, month and day into dateFromDatePicker and keeps its hour and
     * minute. setTime(true) then reapplies the 30-minute floor and refreshes the clock text. The
     * time label and the clickable time are made visible here.
     */
    private fun setupDatePicker() {
        requireView().findViewById<CalendarView>(R.id.date_picker)?.setOnDateChangeListener { view, year, month, dayOfMonth ->
            val time = getCurrentTime()
            time[Calendar.YEAR] = year
            time[Calendar.MONTH] = month
            time[Calendar.DAY_OF_MONTH] = dayOfMonth
            view.date = time.timeInMillis

            dateFromDatePicker[Calendar.YEAR] = year
            dateFromDatePicker[Calendar.MONTH] = month
            dateFromDatePicker[Calendar.DAY_OF_MONTH] = dayOfMonth

            setTime(true)
        }

        requireView().findViewById<LocalizedTextView>(R.id.tvAddTime).isGone(false)
        requireView().findViewById<TextView>(R.id.tvClickAddTime).isGone(false)
    }

    /**
     * Commits the date sheet: it hides the sheet, rewrites the duration text, revalidates, and
     * highlights a preset when the expiry matches one exactly. The date is a non-null Long, so the
     * block runs whenever the calendar view exists.
     */
    private fun setDate() {
        setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
        requireView().findViewById<CalendarView>(R.id.date_picker)?.date?.also {
            setDurationField()
            isAllFieldsValid()

            // Whole minutes until expiry. The added second absorbs the milliseconds that passed
            // since the preset was computed: a 1h preset set at 10:00:00.200 and checked at
            // 10:00:00.700 gives (3,600,000 − 500 + 1000) / 60,000 = 60.
            val minutes =
                ((dateFromDatePicker.timeInMillis + 1000) - getCurrentTime().timeInMillis) / 60000

            // A matching count selects that preset again, which recomputes the expiry from the
            // current time. Any other count only clears the highlight.
            when (minutes.toInt()) {
                60 -> {
                    clickTimeButton(requireView().findViewById(R.id.time_1h))
                }
                12 * 60 -> {
                    clickTimeButton(requireView().findViewById(R.id.time_12h))
                }
                24 * 60 -> {
                    clickTimeButton(requireView().findViewById(R.id.time_1d))
                }
                7 * 24 * 60 -> {
                    clickTimeButton(requireView().findViewById(R.id.time_1w))
                }
                else -> {
                    resetTimeButton()
                }
            }
        }
    }

    /**
     * Splits the minutes until expiry into days, hours and minutes and leaves out any zero part.
     * For 1500 minutes: 1500 / 1440 = 1 day, remainder 60 = 1 hour, 0 minutes, so only the day and
     * hour texts, separated by a space. Zero or negative minutes give an empty text, which
     * disables the submit button.
     */
    private fun setDurationField() {
        val durtionMinutes = (((dateFromDatePicker.timeInMillis + 1000) - getCurrentTime().timeInMillis) / 60000).toInt()

        val days = durtionMinutes / (24 * 60)
        val minutesAfterDays = durtionMinutes - days * 24 * 60
        val hours = minutesAfterDays / 60
        val minutes = minutesAfterDays - hours * 60
        var strDuration = ""
        if (days > 0) {
            strDuration += setDaysCount(requireContext(), days)
        }
        if (hours > 0) {
            if (strDuration.isNotEmpty()) {
                strDuration += " "
            }
            strDuration += setHoursCount(requireContext(), hours)
        }
        if (minutes > 0) {
            if (strDuration.isNotEmpty()) {
                strDuration += " "
            }
            strDuration += setMinutesCount(requireContext(), minutes)
        }
        requireView().findViewById<LocalizedTextView>(R.id.tvDuration)?.text = strDuration
    }

    /**
     * Binds the time sheet. On hide it restores the "KEY_EXPANDED" status bar only when the date
     * sheet is still open underneath.
     */
    private fun handleBottomViewTimePicker() {
        setupTimePicker()

        bottomViewTimePicker = BottomSheetBehavior.from(
            requireView().findViewById<LinearLayout>(R.id.view_bottom_time_picker)
        )
        bottomViewTimePicker?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupTimePickerShow = false

                    if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                        requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_time)?.isGone(true)
                        requireView().findViewById<LinearLayout>(R.id.view_bottom_time_picker)?.visibility =
                            View.INVISIBLE

                        if (isPopupDatePickerShow) {
                            changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
        requireView().findViewById<LinearLayout>(R.id.view_bottom_time_picker)?.post {
            bottomViewTimePicker?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * On expand, the pickers are loaded from dateFromDatePicker before setMinTimeForPicker runs,
     * since that method compares the hour picker's current value with its minimum.
     */
    fun setStateBehaviorTimePicker(state: Int) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            isPopupTimePickerShow = true
            requireView().findViewById<NumberPicker>(R.id.time_hh)?.value =
                dateFromDatePicker[Calendar.HOUR_OF_DAY]
            requireView().findViewById<NumberPicker>(R.id.time_mm)?.value =
                dateFromDatePicker[Calendar.MINUTE]
            setMinTimeForPicker()

            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && activity is MainActivity) {
                requireView().findViewById<View>(R.id.view_bg_for_bottom_sheet_time)?.isGone(false)
                requireView().findViewById<LinearLayout>(R.id.view_bottom_time_picker)
                    ?.isGone(false)

                changeStatusBarByKey(mainActivity, "KEY_INTERCOM_VISITOR_TIME")
            }
        }

        requireView().findViewById<LinearLayout>(R.id.view_bottom_time_picker)?.post {
            bottomViewTimePicker?.state = state
        }
    }

    /**
     * The hour picker runs from 0 to 24 and shows two digits. Choosing 24 forces the minutes to 0
     * and caps them at 0, so the only 24-hour time is 24:00. Because Calendar is lenient, 24:00 on
     * the 5th becomes 00:00 on the 6th when setTime writes it. The seconds column is hidden.
     */
    private fun setupTimePicker() {
        requireView().findViewById<NumberPicker>(R.id.time_hh)?.maxValue = 24
        requireView().findViewById<NumberPicker>(R.id.time_mm)?.maxValue = 59

        requireView().findViewById<TextView>(R.id.time_ss_divider)?.isGone(true)
        requireView().findViewById<LinearLayout>(R.id.lnrSs)?.isGone(true)

        requireView().findViewById<NumberPicker>(R.id.time_hh)
            ?.setFormatter { value -> String.format("%02d", value) }
        requireView().findViewById<NumberPicker>(R.id.time_mm)
            ?.setFormatter { value -> String.format("%02d", value) }

        requireView().findViewById<NumberPicker>(R.id.time_hh)?.setOnValueChangedListener { _, _, value ->

            setMinTimeForPicker()

            if (value == 24) {
                requireView().findViewById<NumberPicker>(R.id.time_mm)?.value = 0
                requireView().findViewById<NumberPicker>(R.id.time_mm)?.maxValue = 0
            } else {
                requireView().findViewById<NumberPicker>(R.id.time_mm)?.maxValue = 59
            }
        }
        requireView().findViewById<NumberPicker>(R.id.time_mm)?.setOnValueChangedListener { _, _, _ ->
            setMinTimeForPicker()
        }
    }

    /**
     * With needCheckMinTime, an expiry that isLessThanThirtyMinutes accepts is moved to now plus
     * 30 minutes with seconds zeroed. In every case the clock label is refreshed from
     * dateFromDatePicker.
     */
    private fun setTime(needCheckMinTime: Boolean) {
        if (needCheckMinTime) {
            if (isLessThanThirtyMinutes(dateFromDatePicker)) {
                dateFromDatePicker.timeInMillis = (getCurrentTime().timeInMillis + 1000 * 60 * 30) //добавляем 30 минут
                dateFromDatePicker.set(Calendar.SECOND, 0)
            }
        }
        requireView().findViewById<TextView>(R.id.tvClickAddTime)?.text =
            getCurrentTimeClock(dateFromDatePicker)
    }

    /**
     * While compareDatesCalendarWithoutTime is true for the chosen date against the minimum (now
     * plus one minute), the hour picker starts at the minimum's hour, and the minutes start at its
     * minute only when that hour is selected. At 14:37 the minimum is 14:38: hour 14 allows
     * minutes from 38, hour 15 from 0. On other days nothing is limited.
     */
    private fun setMinTimeForPicker() {
        val minDate = getMinDate()
        if (dateFromDatePicker.compareDatesCalendarWithoutTime( minDate)) {

            requireView().findViewById<NumberPicker>(R.id.time_hh)?.minValue = minDate[Calendar.HOUR_OF_DAY]
            if (requireView().findViewById<NumberPicker>(R.id.time_hh)?.value == requireView().findViewById<NumberPicker>(R.id.time_hh)?.minValue) {
                requireView().findViewById<NumberPicker>(R.id.time_mm)?.minValue = minDate[Calendar.MINUTE]
            } else {
                requireView().findViewById<NumberPicker>(R.id.time_mm)?.minValue = 0
            }
        } else {
            requireView().findViewById<NumberPicker>(R.id.time_hh)?.minValue = 0
            requireView().findViewById<NumberPicker>(R.id.time_mm)?.minValue = 0
        }
    }

    /**
     * Commits the time sheet: it hides the sheet, copies hour and minute into dateFromDatePicker
     * and refreshes the clock label without the 30-minute floor. The duration text is rewritten
     * only later by setDate or a preset.
     */
    private fun setTime() {
        setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
        dateFromDatePicker[Calendar.HOUR_OF_DAY] =
            requireView().findViewById<NumberPicker>(R.id.time_hh).value
        dateFromDatePicker[Calendar.MINUTE] =
            requireView().findViewById<NumberPicker>(R.id.time_mm).value

        setTime(needCheckMinTime = false)
    }

    /**
     * Moves the highlight to the clicked preset and sets the expiry to now plus its offset. The
     * when branch compares against the found views, which is identity for View. The week offset is
     * 1000 × 60 × 60 × 168 = 604,800,000 ms, which still fits in an Int. An unmatched view changes
     * only the highlight.
     */
    private fun clickTimeButton(textView: LocalizedTextView) {
        setTimeButtonBackground(previousTimeButtonClicked, false)
        previousTimeButtonClicked = textView
        setTimeButtonBackground(textView = previousTimeButtonClicked, true)

        when (textView) {
            requireView().findViewById<LocalizedTextView>(R.id.time_1h) -> {
                dateFromDatePicker =
                    getCurrentTime().also { calendar -> calendar.timeInMillis += (1000 * 60 * 60) }
            }
            requireView().findViewById<LocalizedTextView>(R.id.time_12h) -> {
                dateFromDatePicker =
                    getCurrentTime().also { calendar -> calendar.timeInMillis += (1000 * 60 * 60) * 12 }
            }
            requireView().findViewById<LocalizedTextView>(R.id.time_1d) -> {
                dateFromDatePicker =
                    getCurrentTime().also { calendar -> calendar.timeInMillis += (1000 * 60 * 60) * 24 }
            }
            requireView().findViewById<LocalizedTextView>(R.id.time_1w) -> {
                dateFromDatePicker =
                    getCurrentTime().also { calendar -> calendar.timeInMillis += (1000 * 60 * 60) * 168 }
            }
        }
        setDurationField()
        isAllFieldsValid()
    }

    /**
     * Only redraws the last preset as unselected; previousTimeButtonClicked keeps pointing to it.
     */
    private fun resetTimeButton() {
        setTimeButtonBackground(previousTimeButtonClicked, false)
    }

    /**
     * Null is allowed, which is the case on the first click, before any preset has been selected.
     */
    private fun setTimeButtonBackground(textView: LocalizedTextView?, isSelected: Boolean) {
        textView?.background = ResourcesCompat.getDrawable(
            resources, if (isSelected) {
                R.drawable.bg_tv_selected
            } else {
                R.drawable.bg_tv_not_selected
            }, null
        )
        textView?.setTextColor(
            resources.getColor(
                if (isSelected) {
                    R.color.txt_black
                } else {
                    R.color.input
                }, null
            )
        )
    }

    /**
     * Enables and colors the submit button from checkValidationForButton; it has to be called
     * after any change to the intercom, name or duration text.
     */
    private fun isAllFieldsValid() {
        val isEnable: Boolean = checkValidationForButton()

        requireView().findViewById<LocalizedTextView>(R.id.bvActivateIntercom)
            .setBackgroundResource(if (isEnable) R.color.colorPrimary else R.color.gray)
        requireView().findViewById<LocalizedTextView>(R.id.bvActivateIntercom).isEnabled = isEnable
    }

    /**
     * Valid only when the intercom title, the visitor name and the duration text are all
     * non-empty.
     */
    private fun checkValidationForButton(): Boolean {
        return with(requireView()) {
            findViewById<LocalizedTextView>(R.id.tvNameIntercom).text.toString().isNotEmpty() &&
                    findViewById<TextView>(R.id.tvNameVisitor).text.toString().isNotEmpty() &&
                    findViewById<LocalizedTextView>(R.id.tvDuration).text.toString().isNotEmpty()
        }
    }

    /**
     * Sends the chosen intercom id, the name and the expiry through setCalendarServerToUTC.
     * Without a chosen intercom it does nothing.
     */
    private fun addVisitor() {
        itemChosen?.let { item ->
            presenter.addVisitor(requireContext(), item.id.toString(),
                requireView().findViewById<TextView>(R.id.tvNameVisitor).text.toString(),
                getNotExpiredDate().setCalendarServerToUTC())
        }
    }

    /**
     * Returns dateFromDatePicker itself while it is at least one minute ahead. Once it has passed,
     * for example when a 1h preset sat for over an hour, it returns a fresh now plus one minute
     * instead.
     */
    private fun getNotExpiredDate() = when {
        dateFromDatePicker.timeInMillis >= getMinDate().timeInMillis ->
            dateFromDatePicker
        else ->
            getMinDate()
    }

    /**
     * A Calendar in the default time zone with the app's chosen language as locale. Seconds are
     * zeroed, milliseconds are kept.
     */
    private fun getCurrentTime(): Calendar {
        val time = Calendar.getInstance(Locale(localData.chosenLanguage))
        time[Calendar.SECOND] = 0
        return time
    }

    /**
     * The earliest allowed expiry: now plus 60,000 ms.
     */
    private fun getMinDate(): Calendar {
        val time = getCurrentTime()
        time.timeInMillis += 60000
        return time
    }

    /**
     * The created visitor is stored on the activity before the result screen is opened.
     */
    override fun visitorAdded(data: VideocontrolVisitor) {
        mainActivity.addedVisitor = data
        mainActivity.openIntercomVisitorAddedFragment(data)
    }

    override fun showToast(text: String) {
        if (!requireActivity().isDestroyed && !requireActivity().isFinishing) {
            showToast(text, requireActivity())
        }
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
    }

    /**
     * The presenter may be uninitialized if the fragment is destroyed before onViewCreated
     * injected it.
     */
    override fun onDestroy() {
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

    /**
     * Data that is not VisitorAddData leaves no preset intercom and visitor number 1.
     */
    companion object {
        @JvmStatic
        fun newInstance(data: Any?) = AddVisitorFragment().apply {
            (data as? VisitorAddData)?.let { item ->
                itemChosen = item.intercom
                visitorNumber = item.number
            }
        }
    }
}
