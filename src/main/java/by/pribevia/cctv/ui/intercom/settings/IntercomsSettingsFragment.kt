/*
 * Shows and edits an intercom's on/off state and its timetable, which is either a time window
 * repeated on chosen weekdays or a single interval between two dates and times. The screen is
 * filled in from the intercom given to newInstance, and the user edits it through sort buttons,
 * weekday toggles and two bottom-sheet pickers for dates and times. The selection state is held in
 * currentSort and checkedDays, plus the texts of the date and time fields, and every handler reads
 * and writes these. saveChanges turns that state back into a VideocontrolTimetable and passes it
 * to the presenter, which answers through intercomSettingsChanged or intercomTitleChanged.
 */
package by.pribevia.cctv.ui.intercom.settings

import android.annotation.SuppressLint
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.localData
import by.pribevia.cctv.mvp.BaseView
import by.pribevia.cctv.ui.dialogs.NewBaseInputDialogFragment
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.ViewUtils
import by.pribevia.cctv.ui.utils.manager.LocalData
import by.pribevia.cctv.ui.utils.changeLocale
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.getTimePickerHhMmText
import by.pribevia.cctv.ui.utils.isLocaleCorrect
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.toPx
import by.pribevia.cctv.ui.utils.compareDatesIntercom
import by.pribevia.cctv.ui.utils.convertToSimpleTimeFromDate
import by.pribevia.cctv.ui.utils.setCalendarByDateIntercom
import by.pribevia.cctv.ui.utils.setCalendarServerToUTC
import by.pribevia.cctv.ui.utils.setCurrentDateIntercom
import by.pribevia.cctv.ui.utils.setDateIntercomByDateServerFromUtc
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import com.sysanex.aipixmobilesdk.models.VideocontrolTimetable
import com.sysanex.aipixmobilesdk.models.VideocontrolTimetableDay
import com.sysanex.aipixmobilesdk.models.VideocontrolTimetableInterval
import java.time.ZonedDateTime
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject

class IntercomsSettingsFragment : BaseFragment(), IntercomsSettingsContract.View {
    companion object {
        /**
         * Builds the fragment and keeps the argument only when it is a VideocontrolIntercom; any
         * other value, or null, leaves intercom null, so the screen then opens with the stub
         * address and the default 00:00 to 23:59 window.
         */
        @JvmStatic
        fun newInstance(data: Any?): IntercomsSettingsFragment {
            val fragment = IntercomsSettingsFragment()
            if (data != null) {
                fragment.intercom =
                    if (data is VideocontrolIntercom) data else null
            }
            return fragment
        }
    }

    /**
     * Injected in onViewCreated through App.appComponent, so it is uninitialised before that call,
     * which is why onDestroy checks isInitialized.
     */
    @Inject
    lateinit var presenter: IntercomsSettingsContract.Presenter

    /**
     * Source of the toolbar title, address, enabled state and timetable shown on open, and of the
     * id sent when saving.
     */
    private var intercom: VideocontrolIntercom? = null
    /**
     * Pixel width that a date or time hint must stay under; getHintTextSize reads it, so
     * setSpaceForTextHint has to run before setSettings.
     */
    private var spaceForTextHint = 0

    /**
     * Holds the localized label of the selected sort button, not a key, so it is compared against
     * getStringForLayoutByKey results everywhere.
     */
    private var currentSort = getStringForLayoutByKey("all_days")

    /**
     * Localized short weekday labels, Monday first; they must match the texts of the tv_day_*
     * views because setDay keys checkedDays by view text.
     */
    private val allWeekDays: ArrayList<String> = arrayListOf(
        getStringForLayoutByKey("mon"),
        getStringForLayoutByKey("tue"),
        getStringForLayoutByKey("wed"),
        getStringForLayoutByKey("thu"),
        getStringForLayoutByKey("fri"),
        getStringForLayoutByKey("sat"),
        getStringForLayoutByKey("sun")
    )

    /**
     * Localized labels of the selected weekdays, starting with all seven; a size of seven is what
     * saveChanges sends as a single same_every_day entry.
     */
    private var checkedDays: ArrayList<String> = ArrayList(allWeekDays)

    /**
     * Tells setDate and setTime which field the shared picker writes to when Done is tapped; set
     * by showDatePicker and showTimePicker before the sheet opens.
     */
    private var isChangeDateStart = true
    private var isChangeTimeStart = true
    /**
     * True while the matching sheet is expanded; the background tap handler uses isPopupTimeShow
     * to choose which sheet to hide.
     */
    var isPopupDateShow = false
    var isPopupTimeShow = false

    /**
     * Created in handleBottomViewDatePicker and handleBottomViewTimePicker; until then state
     * changes posted to them do nothing.
     */
    private var bottomViewDatePicker: BottomSheetBehavior<LinearLayout>? = null
    private var bottomViewTimePicker: BottomSheetBehavior<LinearLayout>? = null

    /**
     * Day type strings as they appear in the timetable, read in setSettings and written in
     * saveChanges; sameEveryDay stands for all seven days in one entry.
     */
    private val monday = "monday"
    private val tuesday = "tuesday"
    private val wednesday = "wednesday"
    private val thursday = "thursday"
    private val friday = "friday"
    private val saturday = "saturday"
    private val sunday = "sunday"
    private val sameEveryDay = "same_every_day"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_intercom_settings, container, false)

    /**
     * Wires every control, then restores state; the bottom sheets and the hint width are set up
     * before setSettings, and setSwitch runs last so it can re-colour the buttons and days that
     * setSettings selected.
     */
    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the main bottom navigation while this screen is shown.
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)

        // The presenter exists only after injection, so attachView must follow this line.
        App.appComponent?.inject(this)
        presenter.attachView(this)

        handleBottomViewDatePicker()
        handleBottomViewTimePicker()

        // Runs before setSettings so the weekday cells have their final size before they are
        // toggled.
        setDaysHeight()

        requireView().findViewById<ImageView?>(R.id.iv_back_toolbar)
            ?.setSafeOnClickListener {
                mainActivity.onBackPressed()
            }

        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).text =
            intercom?.title

        requireView().findViewById<LocalizedTextView>(R.id.tv_subtitle_toolbar).text =
            intercom?.address ?: LocalData.getStringForLayoutByKey("stub_street")

        requireView().findViewById<LocalizedTextView>(R.id.tv_subtitle_toolbar).isGone(false)

        // Every switch change re-applies labels, the overlay and the colours of the selected sort
        // and days.
        requireView().findViewById<SwitchCompat?>(R.id.sc_switch)?.setOnCheckedChangeListener { _, isChecked ->
            changeSwitch(isChecked)
        }
        // Each sort button passes its own visible text, so setSort can match it only if the label
        // equals the localized string for its key.
        requireView().findViewById<LocalizedTextView?>(R.id.tv_sort_by_days)
            ?.setOnClickListener { setSort(requireView().findViewById<LocalizedTextView?>(R.id.tv_sort_by_days)?.text.toString()) }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_sort_by_all_days)
            ?.setOnClickListener { setSort(requireView().findViewById<LocalizedTextView?>(R.id.tv_sort_by_all_days)?.text.toString()) }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_sort_by_date)
            ?.setOnClickListener { setSort(requireView().findViewById<LocalizedTextView?>(R.id.tv_sort_by_date)?.text.toString()) }

        requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)
            ?.setSafeOnClickListener { showDatePicker(true) }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)
            ?.setSafeOnClickListener { showDatePicker(false) }

        // A day toggle re-reads its own view and hands it to setDay, which adds or removes the
        // view's text in checkedDays.
        requireView().findViewById<LocalizedTextView?>(R.id.tv_day_mon)?.setOnClickListener {
            setDay(requireView().findViewById(R.id.tv_day_mon))
        }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_day_tue)?.setOnClickListener {
            setDay(requireView().findViewById(R.id.tv_day_tue))
        }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_day_wed)?.setOnClickListener {
            setDay(requireView().findViewById(R.id.tv_day_wed))
        }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_day_thu)?.setOnClickListener {
            setDay(requireView().findViewById(R.id.tv_day_thu))
        }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_day_fri)?.setOnClickListener {
            setDay(requireView().findViewById(R.id.tv_day_fri))
        }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_day_sat)?.setOnClickListener {
            setDay(requireView().findViewById(R.id.tv_day_sat))
        }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_day_sun)?.setOnClickListener {
            setDay(requireView().findViewById(R.id.tv_day_sun))
        }

        requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)
            ?.setSafeOnClickListener { showTimePicker(true) }
        requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)
            ?.setSafeOnClickListener { showTimePicker(false) }

        requireView().findViewById<LocalizedTextView?>(R.id.tv_save_settings)
            ?.setSafeOnClickListener {
                saveChanges()
            }

        // The Done rows of the two sheets copy the picked value into the field chosen by
        // isChangeDateStart or isChangeTimeStart.
        requireView().findViewById<LinearLayout?>(R.id.date_done)?.setSafeOnClickListener {
            setDate()
        }
        requireView().findViewById<LinearLayout?>(R.id.time_done)?.setSafeOnClickListener {
            setTime()
        }
        // A tap on the dim background closes whichever sheet is open; if neither is open, the date
        // sheet is asked to hide again.
        requireView().findViewById<View?>(R.id.view_bg_settings)?.setSafeOnClickListener {
            if (isPopupTimeShow) setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)
            else setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)
        }

        // The hint appears only when the timetable's offset differs from the device's; an empty
        // result leaves the hint view as the layout defines it.
        val text = getHintTimezone()
        if (text.isNotEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.tvHintTimezone).isGone(false)
            requireView().findViewById<AppCompatTextView>(R.id.tvHintTimezone).text =
                getStringForLayoutByKey("intercom_timezone_info") + " GMC" + text
        }

        // Must precede setSettings, because getHintTextSize compares against this width.
        setSpaceForTextHint()
        setSettings(intercom?.timetable)
        // A missing is_enabled counts as off.
        setSwitch(intercom?.is_enabled ?: false)
    }

    /**
     * Takes the offset suffix from the first day's end time and returns it only when it differs
     * from the device's current offset. For example, "23:59:59-05:30" gives "-05:30", which is
     * returned on a device at "+03:00" but gives an empty string on one at "-05:30". A missing or
     * empty days list, or any parsing error, also gives an empty string.
     */
    private fun getHintTimezone(): String {
        try {
            val timeZone = intercom?.timetable?.days
            if (timeZone?.isNotEmpty() == true) {
                // A string with no sign is taken as offset zero, written "00:00" so that it
                // matches the device form for a zero offset.
                val timeZoneConverted = timeZone.first().to.let {
                    if (it.contains("-")) "-" + it.split("-")[1]
                    else if (it.contains("+")) "+" + it.split("+")[1]
                    else "00:00"
                }
                // The device offset is the current one, daylight saving and minutes included, such
                // as "+03:00" or "-05:30". A zero offset is written "00:00", like an unsigned string.
                val deviceZone = ZonedDateTime.now().offset.let { if (it.totalSeconds == 0) "00:00" else it.id }
                // The "+" is dropped on both sides so that "+03:00" and "03:00" count as the same
                // offset.
                return if (timeZoneConverted.removePrefix("+") != deviceZone.removePrefix("+")) timeZoneConverted else ""
            } else return ""
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * Sets the switch and also calls changeSwitch directly, because assigning the same checked
     * value again does not fire the listener, and the labels and colours still need to be applied
     * on open.
     */
    private fun setSwitch(isChecked: Boolean) {
        requireView().findViewById<SwitchCompat?>(R.id.sc_switch)?.isChecked = isChecked
        changeSwitch(isChecked)
    }

    /**
     * Updates the on/off label, shows menu_item_1 only while on, and passes the state on so the
     * sort and day buttons are coloured or greyed to match.
     */
    @SuppressLint("ResourceType")
    private fun changeSwitch(isChecked: Boolean) {
        requireView().findViewById<LocalizedTextView?>(R.id.tv_switch)?.text =
            getStringForLayoutByKey(if (isChecked) "intercom_on" else "intercom_off")
        requireView().findViewById<ImageView>(R.id.menu_item_1)?.isGone(!isChecked)

        enabledDisabledButtons(isChecked)
    }

    /**
     * While the intercom is off, the flDisableButtons overlay is shown and the selected sort
     * button and days are greyed; while on, they get the normal selected colours.
     */
    @SuppressLint("ResourceType")
    private fun enabledDisabledButtons(isChecked: Boolean) {
        requireView().findViewById<View>(R.id.flDisableButtons)?.isGone(isChecked)

        // Re-colours only the button of the current sort: when off it turns grey whatever isSet
        // is, and when on it turns selected.
        resetPreviousSort(isSet = true, isIntercomOn = isChecked)

        // In dates mode the weekdays are hidden, so their colours are left untouched.
        if (currentSort != getStringForLayoutByKey("dates")) {
            // checkedDays is emptied and each old day is re-added through setDay, which, finding
            // it absent, adds it back with a colour that fits the switch state, so the same set of
            // days survives.
            val tempArrayList = ArrayList(checkedDays)
            checkedDays.clear()

            if (tempArrayList.isNotEmpty()) {
                for (day in tempArrayList) {
                    when (day) {
                        getStringForLayoutByKey("mon") -> setDay(requireView().findViewById(R.id.tv_day_mon), isChecked)
                        getStringForLayoutByKey("tue") -> setDay(requireView().findViewById(R.id.tv_day_tue), isChecked)
                        getStringForLayoutByKey("wed") -> setDay(requireView().findViewById(R.id.tv_day_wed), isChecked)
                        getStringForLayoutByKey("thu") -> setDay(requireView().findViewById(R.id.tv_day_thu), isChecked)
                        getStringForLayoutByKey("fri") -> setDay(requireView().findViewById(R.id.tv_day_fri), isChecked)
                        getStringForLayoutByKey("sat") -> setDay(requireView().findViewById(R.id.tv_day_sat), isChecked)
                        getStringForLayoutByKey("sun") -> setDay(requireView().findViewById(R.id.tv_day_sun), isChecked)
                    }
                }
            }
        }
    }

    /**
     * Half the window width minus 40 dp, then minus 24 dp. For a 1080 px window where 40.toPx() is
     * 120 and 24.toPx() is 72, this gives (1080 - 120) / 2 - 72 = 408 px.
     */
    private fun setSpaceForTextHint() {
        spaceForTextHint = (ViewUtils.getWindowWidth(mainActivity) - 40.toPx()) / 2 - 24.toPx()
    }

    /**
     * A single same_every_day entry selects the all-days sort. Other day lists select the weekday
     * sort and the listed days, and an intervals list selects the dates sort. Only the first day
     * or interval supplies the times. With no timetable the times default to the whole day.
     */
    private fun setSettings(timetable: VideocontrolTimetable?) {
        if (timetable != null) {
            val days = timetable.days
            val intervals = timetable.intervals

            if (days != null && days.isNotEmpty()) {
                // Clicking the button runs setSort through its listener, so the sort state and
                // backgrounds change exactly as they would for a user tap.
                if (days.size == 1 && days[0].type == sameEveryDay) {
                    requireView().findViewById<LocalizedTextView>(R.id.tv_sort_by_all_days)?.performClick()
                } else {
                    requireView().findViewById<LocalizedTextView>(R.id.tv_sort_by_days)?.performClick()
                    // checkedDays still holds all seven days at this point, so setAllDays toggles
                    // each one off and repaints it as unselected; removing the first of seven also
                    // moves currentSort to the weekday sort.
                    setAllDays()
                    checkedDays.clear()

                    for (day in days) {
                        when (day.type) {
                            monday -> setDay(requireView().findViewById(R.id.tv_day_mon))
                            tuesday -> setDay(requireView().findViewById(R.id.tv_day_tue))
                            wednesday -> setDay(requireView().findViewById(R.id.tv_day_wed))
                            thursday -> setDay(requireView().findViewById(R.id.tv_day_thu))
                            friday -> setDay(requireView().findViewById(R.id.tv_day_fri))
                            saturday -> setDay(requireView().findViewById(R.id.tv_day_sat))
                            sunday -> setDay(requireView().findViewById(R.id.tv_day_sun))
                        }
                    }
                }

                // All day entries are sent with the same from and to in saveChanges, so the first
                // entry stands for all of them.
                setInitialTime(days[0].from, days[0].to)
                getHintTextSize(requireView().findViewById(R.id.tv_start_date_data), true)
                getHintTextSize(requireView().findViewById(R.id.tv_end_date_data), true)
            } else if (intervals != null && intervals.isNotEmpty()) {
                requireView().findViewById<LocalizedTextView>(R.id.tv_sort_by_date)?.performClick()
                setInitialDate(intervals[0].from, intervals[0].to)
            }
        } else {
            // The end string has no offset part, so its seconds part is cut to empty by dropLast
            // in setInitialTime and the end shows as 23:59 rather than the 24:00 form.
            setInitialTime("00:00:00",  "23:59:59")
            getHintTextSize(requireView().findViewById(R.id.tv_start_date_data), true)
            getHintTextSize(requireView().findViewById(R.id.tv_end_date_data), true)
        }
    }

    /**
     * Fills the two time fields from server strings; when parsing fails, the field's hint font is
     * sized instead of a value being set.
     */
    private fun setInitialTime(fromTime: String, toTime: String) {
        try {
            val time = fromTime.split(":")
            requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text =
                time[0] + ":" + time[1]
        } catch (e: Exception) {
            getHintTextSize(requireView().findViewById(R.id.tv_start_time_data), false)
        }

        // End strings carry an offset that also contains a colon, so "23:59:59+03:00" splits into
        // 23, 59, "59+03" and 00; dropLast(3) turns "59+03" into "59". The end of day 23:59:59 is
        // shown in the 24:00 form that saveChanges maps back.
        try {
            val time = toTime.split(":")
            val hh = time[0]
            val mm = time[1]
            val ss = time[2].dropLast(3)

            requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text =
                if (hh == "23" && mm == "59" && ss == "59") getTimePickerHhMmText(24, 0)
                else getTimePickerHhMmText(hh.toInt(), mm.toInt())
        } catch (e: Exception) {
            getHintTextSize(requireView().findViewById(R.id.tv_end_time_data), false)
        }
    }

    /**
     * Date fields come from the server's UTC strings through setDateIntercomByDateServerFromUtc,
     * and the time fields from the same strings converted to a simple time.
     */
    private fun setInitialDate(fromDate: String, toDate: String) {
        requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.text =
            setDateIntercomByDateServerFromUtc(fromDate)
        requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.text =
            setDateIntercomByDateServerFromUtc(toDate)

        val fromTime = convertToSimpleTimeFromDate(fromDate)
        val toTime = convertToSimpleTimeFromDate(toDate)
        setInitialTime(fromTime, toTime)
    }

    /**
     * Tries text sizes from 16 down to 0 and applies the first one at which the bold hint text
     * measures narrower than spaceForTextHint; if none fits, the size is left as it was.
     */
    private fun getHintTextSize(textView: LocalizedTextView?, isDate: Boolean) {
        for (i in 16 downTo 0) {
            if (getHintTextLength(i, isDate) < spaceForTextHint) {
                textView?.textSize = i.toFloat()
                break
            }
        }
    }

    /**
     * Measures "choose_date" or "choose_time" with a bold sans-serif-medium paint at the given
     * size converted by toPx.
     */
    private fun getHintTextLength(sizeInDp: Int, isDate: Boolean): Float {
        return Paint().apply {
            typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
            textSize = sizeInDp.toPx().toFloat()
        }.measureText(getStringForLayoutByKey(if (isDate) "choose_date" else "choose_time"))
    }

    /**
     * Opens the input dialog pre-filled with the current title; on OK the new title is sent with
     * the intercom's id, and nothing is sent when intercom is null.
     */
    private fun showDialogRename() {
        val text = intercom?.title ?: ""

        val dialogFragment = NewBaseInputDialogFragment().apply {
            this.title = getStringForLayoutByKey("renaming")
            this.text = text
            this.onOK = { str ->
                intercom?.let {
                    presenter.changeIntercomTitle(mainActivity, it.id, str)
                }
            }
        }
        dialogFragment.show(childFragmentManager, "redacting")
    }

    /**
     * Shows the new title and stores the intercom on mainActivity, which other screens read
     * through changedTitleIntercom.
     */
    override fun intercomTitleChanged(intercom: VideocontrolIntercom) {
        requireView().findViewById<LocalizedTextView>(R.id.tv_title_toolbar).text = intercom.title
        mainActivity.changedTitleIntercom = intercom
    }

    /**
     * Moves the sort highlight to the tapped button, then switches between the weekday row and the
     * date fields; the all-days choice also re-selects all seven days.
     */
    @SuppressLint("ResourceType")
    private fun setSort(text: String) {
        onClickSort(text)

        when (text) {
            getStringForLayoutByKey("days_of_the_week") -> {
                setDaysVisibility(true)
            }
            // Clearing first makes every setAllDays call an add; the seventh add sets the sort to
            // all days again, which leaves it unchanged.
            getStringForLayoutByKey("all_days") -> {
                checkedDays.clear()
                setAllDays()
                setDaysVisibility(true)
            }
            getStringForLayoutByKey("dates") -> {
                setDaysVisibility(false)
            }
        }
    }

    /**
     * Each call toggles one day, so the result depends on the current contents of checkedDays:
     * with an empty list it selects all seven, and with a full one it clears them.
     */
    @SuppressLint("ResourceType")
    private fun setAllDays() {
        setDay(requireView().findViewById(R.id.tv_day_mon))
        setDay(requireView().findViewById(R.id.tv_day_tue))
        setDay(requireView().findViewById(R.id.tv_day_wed))
        setDay(requireView().findViewById(R.id.tv_day_thu))
        setDay(requireView().findViewById(R.id.tv_day_fri))
        setDay(requireView().findViewById(R.id.tv_day_sat))
        setDay(requireView().findViewById(R.id.tv_day_sun))
    }

    /**
     * Order matters: the old button is repainted unselected before currentSort changes, then the
     * new one is repainted selected.
     */
    @SuppressLint("ResourceType")
    private fun onClickSort(newSort: String) {
        resetPreviousSort(false)
        currentSort = newSort
        resetPreviousSort(true)
    }

    /**
     * Acts only on the button of currentSort; a currentSort matching no label does nothing.
     */
    private fun resetPreviousSort(isSet: Boolean, isIntercomOn: Boolean = true) {
        when (currentSort) {
            getStringForLayoutByKey("days_of_the_week") -> {
                if (isIntercomOn) setSortBackground(
                    requireView().findViewById(R.id.tv_sort_by_days),
                    isSet
                )
                else disableSortBackground(requireView().findViewById(R.id.tv_sort_by_days))
            }
            getStringForLayoutByKey("all_days") -> {
                if (isIntercomOn) setSortBackground(
                    requireView().findViewById(R.id.tv_sort_by_all_days),
                    isSet
                )
                else disableSortBackground(requireView().findViewById(R.id.tv_sort_by_all_days))
            }
            getStringForLayoutByKey("dates") -> {
                if (isIntercomOn) setSortBackground(
                    requireView().findViewById(R.id.tv_sort_by_date),
                    isSet
                )
                else disableSortBackground(requireView().findViewById(R.id.tv_sort_by_date))
            }
        }
    }

    /**
     * Selected buttons get bg_tv_selected with txt_black text; unselected ones get
     * bg_tv_not_selected with the input colour.
     */
    @SuppressLint("ResourceType")
    private fun setSortBackground(textView: LocalizedTextView?, isSelected: Boolean) {
        textView?.background =
            ResourcesCompat.getDrawable(
                resources,
                if (isSelected) R.drawable.bg_tv_selected else R.drawable.bg_tv_not_selected,
                null
            )
        textView?.setTextColor(resources.getColor(if (isSelected) R.color.txt_black else R.color.input, null))
    }

    /**
     * Only the background turns grey; the text colour keeps whatever was last set.
     */
    @SuppressLint("ResourceType")
    private fun disableSortBackground(textView: LocalizedTextView?) {
        textView?.background = ResourcesCompat.getDrawable(resources, R.drawable.bg_tv_selected_gray, null)
    }

    /**
     * The weekday row and the two date rows are shown alternately; saveChanges later tells the
     * modes apart by the visibility of tv_start_date_title.
     */
    private fun setDaysVisibility(isVisible: Boolean) {
        requireView().findViewById<LocalizedTextView>(R.id.tv_day_mon)?.isGone(!isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_day_tue)?.isGone(!isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_day_wed)?.isGone(!isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_day_thu)?.isGone(!isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_day_fri)?.isGone(!isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_day_sat)?.isGone(!isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_day_sun)?.isGone(!isVisible)

        requireView().findViewById<LocalizedTextView>(R.id.tv_start_date_title)?.isGone(isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_end_date_title)?.isGone(isVisible)

        requireView().findViewById<LocalizedTextView>(R.id.tv_start_date_data)?.isGone(isVisible)
        requireView().findViewById<LocalizedTextView>(R.id.tv_end_date_data)?.isGone(isVisible)
    }

    /**
     * measure(0, 0) passes an unspecified spec, so measuredWidth is the natural width of the
     * Monday cell, and the height is set equal to it to make that cell square.
     */
    private fun setDaysHeight() {
        val textView = requireView().findViewById<LocalizedTextView>(R.id.tv_day_mon)
        textView.measure(0, 0)

        val paramsTextView = (textView.layoutParams as ConstraintLayout.LayoutParams).apply {
            height = textView.measuredWidth
        }
        textView.layoutParams = paramsTextView
    }

    /**
     * Toggles the view's text in checkedDays and updates currentSort to match. Removing a day from
     * a full week switches to the weekday sort, and adding the seventh day while on switches to
     * all days. When isIntercomOn is false, an added day is painted grey.
     */
    @SuppressLint("ResourceType")
    private fun setDay(textView: LocalizedTextView?, isIntercomOn: Boolean = true) {
        if (textView == null) return
        val day = textView.text.toString()

        // The size is checked before removing, so 7 means the week was full.
        if (checkedDays.contains(day)) {
            if (checkedDays.size == 7) onClickSort(getStringForLayoutByKey("days_of_the_week"))
            checkedDays.remove(day)
            setDayBackground(textView, false)
        } else {
            // A size of 6 before the add means the week becomes full; this is skipped while the
            // intercom is off, so the sort does not change then.
            if (checkedDays.size == 6 && isIntercomOn) onClickSort(getStringForLayoutByKey("all_days"))
            checkedDays.add(day)
            if (isIntercomOn) setDayBackground(textView, true) else disableDayBackground(textView)
        }
    }

    @SuppressLint("ResourceType")
    private fun setDayBackground(textView: LocalizedTextView?, isSelected: Boolean) {
        textView?.background =
            ResourcesCompat.getDrawable(
                resources,
                if (isSelected) R.drawable.bg_tv_selected_round else R.drawable.bg_tv_not_selected_round,
                null
            )
        textView?.setTextColor(resources.getColor(if (isSelected) R.color.txt_black else R.color.input, null))
    }

    @SuppressLint("ResourceType")
    private fun disableDayBackground(textView: LocalizedTextView?) {
        textView?.background = ResourcesCompat.getDrawable(resources, R.drawable.bg_tv_selected_round_gray, null)
    }

    /**
     * Corrects the activity locale first, because the calendar and the date texts depend on it.
     */
    private fun showDatePicker(isStartDate: Boolean) {
        if (!requireActivity().isDestroyed && !requireActivity().isFinishing) {
            if (requireActivity() is MainActivity && !isLocaleCorrect(mainActivity)) {
                changeLocale(mainActivity)
            }
        }

        isChangeDateStart = isStartDate
        val str = if (isStartDate) {
            requireView().findViewById<LocalizedTextView>(R.id.tv_start_date_data)?.text
        } else {
            requireView().findViewById<LocalizedTextView>(R.id.tv_end_date_data)?.text
        }

        // An empty or unparseable field opens the calendar at the current moment.
        val calendar = Calendar.getInstance(Locale(localData.chosenLanguage))
        val dateDefault: Long = try {
            if (str?.isNotEmpty() == true) {
                setCalendarByDateIntercom(str.toString()).timeInMillis
            } else {
                calendar.timeInMillis
            }
        } catch (e: Exception) {
            calendar.timeInMillis
        }

        setStateBehaviorDatePicker(BottomSheetBehavior.STATE_EXPANDED, dateDefault)
    }

    /**
     * The CalendarView's minDate is the current time, so dates before today cannot be picked.
     */
    private fun handleBottomViewDatePicker() {
        setupDatePicker()

        requireView().findViewById<CalendarView>(R.id.date_picker)?.date = getCurrentTime().timeInMillis
        requireView().findViewById<CalendarView>(R.id.date_picker)?.minDate = getCurrentTime().timeInMillis

        // The sheet starts hidden through a post, so the state is applied after the view has been
        // laid out.
        bottomViewDatePicker = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.view_bottom_date_picker))
        bottomViewDatePicker?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupDateShow = false

                    if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                        if (requireActivity() is MainActivity && isVisible) {
                            requireView().findViewById<LinearLayout?>(R.id.view_bottom_date_picker)?.visibility = View.INVISIBLE
                            requireView().findViewById<View?>(R.id.view_bg_settings)?.isGone(true)
                            changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        requireView().findViewById<LinearLayout?>(R.id.view_bottom_date_picker)?.post {
            bottomViewDatePicker?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**Настройка выбора даты**/
    private fun setupDatePicker() {
        // One Calendar instance is captured by the listener, so each pick changes only year, month
        // and day, and keeps the time of day from when the picker was set up.
        val calendar = getCurrentTime()

        requireView().findViewById<CalendarView>(R.id.date_picker)
            ?.setOnDateChangeListener { view, year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                // Writes the pick back to the view, so setDate can read it from CalendarView.date.
                view.date = calendar.timeInMillis
            }
    }

    /**
     * Current time in the chosen language's locale with seconds zeroed; milliseconds are kept.
     */
    private fun getCurrentTime(): Calendar {
        val calendar = Calendar.getInstance(Locale(localData.chosenLanguage))
        calendar.set(Calendar.SECOND, 0)

        return calendar
    }

    /**
     * Expanding also moves the calendar to currentDate and shows the sheet and the background, but
     * only while the activity is alive and the fragment is visible; hiding only changes the sheet
     * state, and the callback does the rest.
     */
    fun setStateBehaviorDatePicker(
        state: Int,
        currentDate: Long = Calendar.getInstance(Locale(localData.chosenLanguage)).timeInMillis
    ) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            isPopupDateShow = true

            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                if (requireActivity() is MainActivity && isVisible) {
                    requireView().findViewById<CalendarView?>(R.id.date_picker)?.date = currentDate
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_date_picker)?.isGone(false)
                    requireView().findViewById<View>(R.id.view_bg_settings)?.isGone(false)
                    changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
                }
            }
        }
        // Every state change is posted, so it runs after any pending layout, including the
        // visibility change above.
        requireView().findViewById<LinearLayout?>(R.id.view_bottom_date_picker)?.post {
            bottomViewDatePicker?.state = state
        }
    }

    /**
     * Writes the picked date into the chosen field, restores the 16 sp size a hint may have
     * shrunk, and keeps start no later than end by copying the edited date over the other one.
     */
    private fun setDate() {
        setStateBehaviorDatePicker(BottomSheetBehavior.STATE_HIDDEN)

        requireView().findViewById<CalendarView?>(R.id.date_picker)?.date?.let {
            val calendar = Calendar.getInstance(Locale(localData.chosenLanguage))
            calendar.timeInMillis = it

            val date = setCurrentDateIntercom(calendar)

            if (isChangeDateStart) {
                requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.text =
                    date
                if (requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.textSize != 16f)
                    requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.textSize = 16f
            } else {
                requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.text =
                    date
                if (requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.textSize != 16f)
                    requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.textSize = 16f
            }
        }

        val datePickerFrom =
            requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.text?.toString()
        val datePickerTo =
            requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.text?.toString()

        // compareDatesIntercom returning 1 means the start is later. For example, editing the
        // start to the 10th while the end is the 5th copies the 10th to the end, and editing the
        // end to the 5th while the start is the 10th copies the 5th to the start.
        if (datePickerFrom != null && datePickerTo != null) {
            when {
                isChangeDateStart && compareDatesIntercom(datePickerFrom, datePickerTo) == 1 -> requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.text =
                    requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.text
                !isChangeDateStart && compareDatesIntercom(datePickerFrom, datePickerTo) == 1 -> requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.text =
                    requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.text
            }
        }
    }

    /**Время**/
    private fun handleBottomViewTimePicker() {
        // Same structure as the date sheet: the callback hides the sheet and background, and the
        // initial hidden state is posted.
        setupTimePicker()

        bottomViewTimePicker = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.view_bottom_time_picker))
        bottomViewTimePicker?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupTimeShow = false

                    if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                        if (requireActivity() is MainActivity && isVisible) {
                            requireView().findViewById<LinearLayout?>(R.id.view_bottom_time_picker)?.visibility = View.INVISIBLE
                            requireView().findViewById<View?>(R.id.view_bg_settings)?.isGone(true)
                            changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        requireView().findViewById<LinearLayout?>(R.id.view_bottom_time_picker)?.post {
            bottomViewTimePicker?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**Настройка выбора времени**/
    private fun setupTimePicker() {
        //Часы
        requireView().findViewById<NumberPicker>(R.id.time_hh)?.minValue = 0
        // Hours run from 0 to 23 and are shown with two digits.
        requireView().findViewById<NumberPicker>(R.id.time_hh)?.maxValue = 23
        requireView().findViewById<NumberPicker>(R.id.time_hh)?.setFormatter { i -> String.format("%02d", i) }

        //Минуты
        val minutesValues = Array(12) { i: Int -> i * 5 }
        // Minute index i shows i * 5, from "00" to "55", so the picker value is an index that
        // callers multiply or divide by 5.
        val minutesValuesString = Array(12) { "" }
        for (i in minutesValues.indices) {
            minutesValuesString[i] = if (minutesValues[i] < 10) "0${minutesValues[i]}" else "${minutesValues[i]}"
        }

        requireView().findViewById<NumberPicker>(R.id.time_mm)?.displayedValues = minutesValuesString
        requireView().findViewById<NumberPicker>(R.id.time_mm)?.maxValue = minutesValuesString.lastIndex

        // Seconds are not offered; times are saved with ":00" seconds.
        requireView().findViewById<TextView>(R.id.time_ss_divider)?.isGone(true)
        requireView().findViewById<LinearLayout>(R.id.lnrSs)?.isGone(true)
    }

    /**
     * Opens the time sheet at the field's current value; an empty field or unparseable text starts
     * it at 00:00.
     */
    private fun showTimePicker(isStartDate: Boolean) {
        isChangeTimeStart = isStartDate

        val str = if (isStartDate) {
            requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text
        } else {
            requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text
        }

        // For example, "08:37" gives hour 8 and minute 37, which setStateBehaviorTimePicker turns
        // into minute index 37 / 5 = 7, shown as "35".
        val initHH = getHhMmSs(str)[0]
        val initMM = getHhMmSs(str)[1]

        setStateBehaviorTimePicker(BottomSheetBehavior.STATE_EXPANDED, initHH, initMM)
    }

    /**
     * Splits on ":" into hour, minute and second, using 0 for missing parts; any part that is not
     * a number makes the whole result 0, 0, 0. "08:35" gives 8, 35, 0.
     */
    private fun getHhMmSs(str: CharSequence?): ArrayList<Int> {
        return try {
            val strSplittedList = str?.split(":")

            val initHH = if (strSplittedList?.isNotEmpty() == true) strSplittedList[0].toInt() else 0
            val initMM = if (strSplittedList != null && strSplittedList.size >= 2) strSplittedList[1].toInt() else 0
            val initSS = if (strSplittedList != null && strSplittedList.size == 3) strSplittedList[2].toInt() else 0

            arrayListOf(initHH, initMM, initSS)
        } catch (e: Exception) {
            arrayListOf(0, 0, 0)
        }
    }

    /**
     * Expanding loads the hour and minute index into the pickers and shows the sheet; as with
     * dates, the state change itself is always posted.
     */
    fun setStateBehaviorTimePicker(state: Int, valueHH: Int = 0, valueMM: Int = 0) {
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            isPopupTimeShow = true

            if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                if (requireActivity() is MainActivity && isVisible) {
                    requireView().findViewById<NumberPicker>(R.id.time_hh).value = valueHH
                    // Integer division rounds down to the 5-minute step below, so 59 becomes index
                    // 11.
                    requireView().findViewById<NumberPicker>(R.id.time_mm).value = valueMM / 5
                    requireView().findViewById<LinearLayout>(R.id.view_bottom_time_picker)?.isGone(false)
                    requireView().findViewById<View>(R.id.view_bg_settings)?.isGone(false)
                    changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
                }
            }
        }
        requireView().findViewById<LinearLayout?>(R.id.view_bottom_time_picker)?.post {
            bottomViewTimePicker?.state = state
        }
    }

    /**
     * Writes the picked time into the chosen field and pushes the other field so that start stays
     * before end. An end of 00:00 or 24:00 counts as the end of the day.
     */
    private fun setTime() {
        setStateBehaviorTimePicker(BottomSheetBehavior.STATE_HIDDEN)

        val valueHH = requireView().findViewById<NumberPicker>(R.id.time_hh).value
        // The minute picker holds an index, so index 7 becomes 35 minutes.
        val valueMM = requireView().findViewById<NumberPicker>(R.id.time_mm).value * 5
        var time = getTimePickerHhMmText(valueHH, valueMM)

        if (isChangeTimeStart) {
            requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text = time
            if (requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.textSize != 16f)
                requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.textSize = 16f

            if (!requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text.isNullOrEmpty()) {
                val endTimeHhMm = getHhMmSs(requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text)

                // Move the end time forward when the new start is not before it
                if ((valueHH > endTimeHhMm[0] && !(endTimeHhMm[0] == 0 && endTimeHhMm[1] == 0)) ||
                    (valueHH == endTimeHhMm[0] && valueMM >= endTimeHhMm[1] && !(valueHH == 0 && valueMM == 0))
                ) {
                    // One hour after the new start, capped at 24:00. With the end at 09:00, a
                    // start of 10:15 moves the end to 11:15, and a start of 23:30 moves it to
                    // 24:00.
                    var newEndHH = valueHH + 1
                    var newEndMM = valueMM
                    if (newEndHH > 23) {
                        newEndHH = 24
                        newEndMM = 0
                    }
                    val endTime = getTimePickerHhMmText(newEndHH, newEndMM)

                    requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text = endTime
                }
            }
        } else {
            // A picked end of 00:00 is shown as 24:00, meaning the end of the day, and saveChanges
            // maps it to 23:59:59.
            time = if (time == "00:00") "24:00" else time
            requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text = time
            if (requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.textSize != 16f)
                requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.textSize = 16f

            if (!requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text.isNullOrEmpty()) {
                val startTimeHhMm = getHhMmSs(requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text)

                // Move the start time back when the new end is not after it
                if ((valueHH < startTimeHhMm[0] || (valueHH == startTimeHhMm[0] && valueMM <= startTimeHhMm[1])) &&
                    !(valueHH == 0 && valueMM == 0)
                ) {
                    // One hour before the new end, floored at 00:00. With the start at 10:00, an
                    // end of 09:30 moves the start to 08:30, and an end of 00:30 moves it to
                    // 00:00.
                    var newStartHH = valueHH - 1
                    var newStartMM = valueMM
                    if (newStartHH < 0) {
                        newStartHH = 0
                        newStartMM = 0
                    }
                    val startTime = getTimePickerHhMmText(newStartHH, newStartMM)

                    requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text = startTime
                }
            }
        }
    }

    /**Сохранение всех настроек**/
    private fun saveChanges() {
        // The device's current offset is appended to weekday times, so the server receives them in
        // local time for this moment.
        val currentDate = ZonedDateTime.now().offset

        // Both lists start empty; only one of them is filled, depending on the visible mode.
        val timetable = VideocontrolTimetable(arrayListOf(), arrayListOf())

        // A hidden start-date title means weekday or all-days mode.
        if (requireView().findViewById<LocalizedTextView>(R.id.tv_start_date_title).visibility != View.VISIBLE) {
            //Set days
            val from: String = "${requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text}" + ":00${currentDate}"
            // With start "08:30", end "24:00" and offset +03:00, from is "08:30:00+03:00" and to
            // is "23:59:59+03:00".
            val to: String =  (if (requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text == "24:00") {
                "23:59:59"
            } else {
                "${requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text}" + ":00"
            }) + "${currentDate}"

            // A full week is sent as one same_every_day entry instead of seven separate entries.
            if (checkedDays.size == 7) {
                timetable.days?.add(VideocontrolTimetableDay(sameEveryDay, from, to))
            } else {
                for (day in checkedDays) {
                    when (day) {
                        getStringForLayoutByKey("mon") -> timetable.days?.add(VideocontrolTimetableDay(monday, from, to))
                        getStringForLayoutByKey("tue") -> timetable.days?.add(VideocontrolTimetableDay(tuesday, from, to))
                        getStringForLayoutByKey("wed") -> timetable.days?.add(VideocontrolTimetableDay(wednesday, from, to))
                        getStringForLayoutByKey("thu") -> timetable.days?.add(VideocontrolTimetableDay(thursday, from, to))
                        getStringForLayoutByKey("fri") -> timetable.days?.add(VideocontrolTimetableDay(friday, from, to))
                        getStringForLayoutByKey("sat") -> timetable.days?.add(VideocontrolTimetableDay(saturday, from, to))
                        getStringForLayoutByKey("sun") -> timetable.days?.add(VideocontrolTimetableDay(sunday, from, to))
                    }
                }
            }
        } else {
            //Set date
            try {
                // Parsing errors are swallowed, so a date field that still shows its hint leaves
                // intervals empty, and the empty check below then shows the choose_dates toast.
                val from = setCalendarByDateIntercom(requireView().findViewById<LocalizedTextView?>(R.id.tv_start_date_data)?.text.toString())

                from.set(Calendar.HOUR_OF_DAY, getHhMmSs(requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text).get(0))
                from.set(Calendar.MINUTE, getHhMmSs(requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text).get(1))
                from.set(Calendar.SECOND, 0)

                // The start is converted to the server's UTC string after its hour and minute are
                // set from the time field with seconds at 0.
                val fromString = setCalendarServerToUTC(from)

                val to = setCalendarByDateIntercom(requireView().findViewById<LocalizedTextView?>(R.id.tv_end_date_data)?.text.toString())

                val hh = getHhMmSs(requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text)[0]
                val mm = getHhMmSs(requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text)[1]
                // An end field reading 00:00 or 24:00 is stored as 23:59 of the end date.
                val isEndTime24 = (hh == 0 || hh == 24) && mm == 0

                // An end of 00:00 or 24:00 becomes 23:59:00 on the end date, so the interval
                // covers that whole day.
                to.set(Calendar.HOUR_OF_DAY, if (isEndTime24) 23 else hh)
                to.set(Calendar.MINUTE, if (isEndTime24) 59 else mm)
                to.set(Calendar.SECOND, 0)

                val toString = setCalendarServerToUTC(to)
                timetable.intervals?.add(
                    VideocontrolTimetableInterval(
                        fromString,
                        toString
                    )
                )
            } catch (e: Exception) {}
        }

        // Nothing is saved when intercom or its id is null.
        intercom?.id?.let { id ->
            if (requireView().findViewById<SwitchCompat?>(R.id.sc_switch)?.isChecked == true) {
                // Checked only when the switch is on: an empty timetable shows a prompt that
                // matches the current sort.
                if (timetable.days.isNullOrEmpty() && timetable.intervals.isNullOrEmpty()) {
                    showToast(getStringForLayoutByKey(if (currentSort == getStringForLayoutByKey("dates")) "choose_dates" else "choose_days"))
                    return
                }

                // Either time field being empty stops the save with a choose_time prompt.
                if (requireView().findViewById<LocalizedTextView?>(R.id.tv_start_time_data)?.text.isNullOrEmpty() || requireView().findViewById<LocalizedTextView?>(R.id.tv_end_time_data)?.text.isNullOrEmpty()) {
                    showToast(getStringForLayoutByKey("choose_time"))
                } else {
                    presenter.changeIntercomSettings(
                        mainActivity,
                        id,
                        requireView().findViewById<SwitchCompat?>(R.id.sc_switch)?.isChecked ?: false,
                        timetable
                    )
                }
            } else {
                // When off, only the disable request is sent and the timetable built above is not
                // used.
                presenter.setIntercomDisabled(mainActivity, id)
            }
        }
    }

    /**
     * Confirms with a toast, hands the updated intercom to mainActivity for the previous screen,
     * and closes this one.
     */
    override fun intercomSettingsChanged(intercom: VideocontrolIntercom) {
        showToast(getStringForLayoutByKey("intercom_settings_changed"))
        mainActivity.changedSettingsIntercom = intercom
        mainActivity.onBackPressed()
    }

    private fun cancelChanges() {
        mainActivity.onBackPressed()
    }

    /**
     * Skipped when the fragment is no longer attached to a context.
     */
    override fun showToast(text: String) {
        context?.let { showToast(text, it) }
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
    }

    /**
     * The presenter may not have been injected if the view was never created, so detach and
     * destroy run only when it was.
     */
    override fun onDestroy() {
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }
}
