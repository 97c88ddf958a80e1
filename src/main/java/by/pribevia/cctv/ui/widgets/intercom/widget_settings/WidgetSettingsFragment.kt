/*
 * Screen that configures an intercom widget: the user picks a light or dark style, chooses one
 * intercom or several, and then applies or closes. onViewCreated wires the controls, decides
 * single or plural mode, sets up two bottom sheets that live in the hosting activity's layout, and
 * asks the presenter for the first page of intercoms. The presenter answers through saveIntercoms
 * and setNextPage, which fill a paged picker list. Picks from that list go into a second list on
 * this screen, whose rows can be removed through the delete sheet. Applying passes the mode, the
 * chosen intercoms and the theme to intercomWidgetActivity.
 */
package by.pribevia.cctv.ui.widgets.intercom.widget_settings

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.ui.intercom.add_visitor.IntercomNameAdapter
import by.pribevia.cctv.ui.intercom.pages.main.adapter.IntercomsMainAdapter
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.changeRoundBackgroundColor
import by.pribevia.cctv.ui.utils.changeStatusBarByKey
import by.pribevia.cctv.ui.utils.getLightOrDarkColorWithOpacity
import by.pribevia.cctv.ui.utils.isGone
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.widgets.getCreatingWidgetType
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sysanex.aipixmobilesdk.models.VideocontrolIntercom
import javax.inject.Inject

/**
 * Acts as the presenter's view. It keeps two adapters in step: adapterIntercomNames is the paged
 * picker and holds the checked state, and adapterChosenIntercoms shows what is currently chosen.
 * Many of its views are looked up on mainActivity rather than on this fragment's view, so they
 * outlive this fragment's view.
 */
class WidgetSettingsFragment : BaseFragment(), WidgetSettingsContract.View {

    @Inject
    lateinit var presenter: WidgetSettingsContract.Presenter

    /**
     * Created lazily by showChosenIntercom and rebuilt from scratch whenever its list is empty.
     */
    private var adapterChosenIntercoms: IntercomsMainAdapter? = null
    /**
     * Created on the first page of results. saveWidget reads the user's selection from its
     * lastCheckedItem or listCheckedItems.
     */
    private var adapterIntercomNames: IntercomNameAdapter? = null
    private var bottomViewDelete: BottomSheetBehavior<LinearLayout>? = null
    private var bottomViewIntercomPicker: BottomSheetBehavior<LinearLayout>? = null
    /**
     * Kept so onDestroy can detach it from the activity-owned picker RecyclerView.
     */
    private var scrollListenerNames: RecyclerView.OnScrollListener? = null
    /**
     * Both callbacks are kept so onDestroyView can unregister them from behaviors that belong to
     * activity views.
     */
    private var callbackIntercomPicker: BottomSheetBehavior.BottomSheetCallback? = null
    private var callbackDelete: BottomSheetBehavior.BottomSheetCallback? = null
    /**
     * Page requested from the presenter. It starts at 1 and only increases, once per
     * scroll-triggered load.
     */
    private var page = 1
    /**
     * Running count of picker rows already added, used as the insert position for the next page.
     * Example: pages of 20 give 0, then 20, then 40.
     */
    private var firstInsertIndexNames = 0
    /**
     * Row whose "more" button opened the delete sheet. It is consumed and cleared by
     * deleteItemFromRecycler.
     */
    private var deletedIntercom: VideocontrolIntercom? = null
    /**
     * Decides what the save button does: apply the widget when true, go back when false.
     */
    private var isBtnSaveActive = false
    private var hasPermission = false
    /**
     * Set by the presenter through setNextPage, and cleared when a load starts so that one scroll
     * triggers only one request.
     */
    private var hasNextPage = false
    /**
     * Lets showNoPermissionScreen tell "nothing loaded yet" apart from "loaded and empty".
     */
    private var hasLoadDataAtLeastOnce = false
    /**
     * Default light theme; newInstance may overwrite it from its Pair argument.
     */
    private var isLightTheme = true

    /**
     * Every intercom received across all pages. It only feeds the empty-state check.
     */
    private val listActiveIntercomNames: ArrayList<VideocontrolIntercom> = arrayListOf()

    /**
     * These flags track which sheet is open, so the shared dim background knows which one to hide.
     */
    var isPopupDeleteShow = false
    var isPopupIntercomPickerShow = false
    /**
     * Real value comes from getCreatingWidgetType in onViewCreated; true until then.
     */
    private var isSingle = true
    /**
     * Intercoms preselected through newInstance. They are shown on open and marked as checked in
     * the picker.
     */
    private var intercoms = arrayListOf<VideocontrolIntercom>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_widget_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection happens here, not in onAttach, so presenter is uninitialized until the view
        // exists. onDestroy guards against that.
        App.appComponent?.inject(this)
        presenter.attachView(this)
        // Label starts as "close" until something is chosen.
        setBtnSaveActive(false)
        // Hide bottom navigation
        mainActivity.findViewById<BottomNavigationView>(R.id.navigation)?.isGone(true)
        requireView().findViewById<View>(R.id.widgetSettingsSingleLightTheme)?.setSafeOnClickListener {
            setTheme(true)
        }
        requireView().findViewById<View>(R.id.widgetSettingsSingleDarkTheme)?.setSafeOnClickListener {
            setTheme(false)
        }
        requireView().findViewById<View>(R.id.widgetSettingsPluralLightTheme)?.setSafeOnClickListener {
            setTheme(true)
        }
        requireView().findViewById<View>(R.id.widgetSettingsPluralDarkTheme)?.setSafeOnClickListener {
            setTheme(false)
        }
        // Progress is treated as transparency and converted to opacity in setOpacity.
        requireView().findViewById<SeekBar>(R.id.widgetSettingsOpacityValue)
            ?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seek: SeekBar?, progress: Int, fromUser: Boolean) {
                    setOpacity(progress)
                }

                override fun onStartTrackingTouch(seek: SeekBar?) {
                }

                override fun onStopTrackingTouch(seek: SeekBar?) {
                }
            })
        requireView().findViewById<LocalizedTextView>(R.id.widgetSettingsAddIntercom)
            ?.setSafeOnClickListener {
                setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_EXPANDED)
            }
        requireView().findViewById<FrameLayout>(R.id.widgetSettingsSaveButton)
            ?.setSafeOnClickListener {
                if (isBtnSaveActive)
                // Save widget settings
                    saveWidget()
                else {
                    // Go back
                    mainActivity.onBackPressed()
                }
            }
        // The dim background is shared by both sheets. The picker takes precedence when it is
        // open; otherwise the delete sheet is hidden.
        mainActivity.findViewById<View>(R.id.view_bg_for_bottom_sheet)
            ?.setSafeOnClickListener {
                if (isPopupIntercomPickerShow) {
                    setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_HIDDEN)
                } else {
                    setStateBottomSheetDelete(BottomSheetBehavior.STATE_HIDDEN)
                }
            }
        // Hides the sheet first, then removes the row that deletedIntercom points to.
        mainActivity.findViewById<FrameLayout>(R.id.item_main_delete)?.setSafeOnClickListener {
            setStateBottomSheetDelete(BottomSheetBehavior.STATE_HIDDEN)
            deleteItemFromRecycler()
        }
        // Any widget type other than this exact string is treated as plural.
        isSingle = getCreatingWidgetType(requireContext()) == "WIDGET_TYPE_INTERCOM_SINGLE"
        showSingleOrPluralUI()
        // A missing or null permissions list counts as no permission.
        hasPermission = mainActivity.permissionsList.value?.contains("intercom-index")
            ?: false
        // Both sheets must be set up before getData, because the first results build the picker
        // inside the activity's sheet.
        handleBottomViewIntercomPicker()
        handleBottomSheetDelete()
        // Cleared so that a recreated view does not count earlier pages twice in the empty-state
        // check.
        listActiveIntercomNames.clear()
        getData()
        // Preselected intercoms restore the theme and fill the chosen list. Each
        // showChosenIntercom call also switches the button to "apply".
        if (intercoms.isNotEmpty()) {
            setTheme(isLightTheme)
            for (intercom in intercoms) {
                showChosenIntercom(intercom)
            }
        }
    }

    /**
     * Public entry point for the permission result. With permission, it re-evaluates the empty
     * state only after at least one page has arrived, so an in-flight first load does not show "no
     * active intercoms".
     */
    fun showNoPermissionScreen(hasPermission: Boolean) {
        this.hasPermission = hasPermission
        if (!hasPermission) {
            requireView().findViewById<ImageView>(R.id.widgetSettingsEmptyImage)?.isGone(false)
            requireView().findViewById<TextView>(R.id.widgetSettingsEmptyText)?.text =
                getStringForLayoutByKey("error_intercoms_permission")
            requireView().findViewById<TextView>(R.id.widgetSettingsEmptyText)?.isGone(false)
            requireView().findViewById<RelativeLayout>(R.id.widgetSettingsEmptyScreen)
                ?.isGone(false)
        } else if (hasLoadDataAtLeastOnce) {
            showNoIntercomsScreen(listActiveIntercomNames.isNotEmpty())
        }
    }

    private fun showNoIntercomsScreen(hasIntercoms: Boolean) {
        // Leaves the permission message in place, so this method never overwrites it.
        if (!hasPermission) {
            return
        }
        // Each part of the empty screen is hidden when there are intercoms and shown when there
        // are none.
        requireView().findViewById<ImageView>(R.id.widgetSettingsEmptyImage)?.isGone(hasIntercoms)
        requireView().findViewById<TextView>(R.id.widgetSettingsEmptyText)?.text =
            getStringForLayoutByKey("error_intercoms_no_active")
        requireView().findViewById<TextView>(R.id.widgetSettingsEmptyText)?.isGone(hasIntercoms)
        requireView().findViewById<RelativeLayout>(R.id.widgetSettingsEmptyScreen)
            ?.isGone(hasIntercoms)
    }

    private fun getData() {
        // With no attached context the request is skipped, and page has already been advanced.
        context?.let {
            presenter.getIntercoms(it, page.toString())
        }
    }

    /**
     * Single mode shows only the single theme cards; plural mode shows only the plural ones.
     */
    private fun showSingleOrPluralUI() {
        requireView().findViewById<View>(R.id.widgetSettingsSingleLightTheme)
            ?.isGone(!isSingle)
        requireView().findViewById<View>(R.id.widgetSettingsSingleDarkTheme)
            ?.isGone(!isSingle)
        requireView().findViewById<View>(R.id.widgetSettingsPluralLightTheme)
            ?.isGone(isSingle)
        requireView().findViewById<View>(R.id.widgetSettingsPluralDarkTheme)
            ?.isGone(isSingle)
    }

    /**
     * Applies to the card pair of the current mode only. The selected card gets its "selected"
     * background and an untinted check-on icon. The other card gets its "not selected" background
     * and a check-off icon tinted gray with MULTIPLY. Example: isLight=false gives light card not
     * selected and gray, dark card selected and untinted.
     */
    private fun setTheme(isLight: Boolean) {
        isLightTheme = isLight
        if (isSingle) {
            requireView().findViewById<View>(R.id.widgetSettingsSingleLightTheme)?.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    if (!isLight) R.drawable.bg_widget_light_not_selected else R.drawable.bg_widget_light_selected
                )
            requireView().findViewById<View>(R.id.widgetSettingsSingleLightTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsSingleCheckLight)?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (isLight) R.drawable.icon_check_on_nsc else R.drawable.icon_check_off
                    )
                )
            // Tint is cleared on the selected check and applied to the unselected one, so the
            // state shows even if both icons share a colour.
            if (isLight) {
                requireView().findViewById<View>(R.id.widgetSettingsSingleLightTheme)
                    ?.findViewById<ImageView>(R.id.widgetSettingsSingleCheckLight)
                    ?.colorFilter = null
            } else requireView().findViewById<View>(R.id.widgetSettingsSingleLightTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsSingleCheckLight)?.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.gray_text),
                    PorterDuff.Mode.MULTIPLY
                )

            requireView().findViewById<View>(R.id.widgetSettingsSingleDarkTheme)?.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    if (!isLight) R.drawable.bg_widget_dark_selected else R.drawable.bg_widget_dark_not_selected
                )
            requireView().findViewById<View>(R.id.widgetSettingsSingleDarkTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsSingleCheckDark)?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (isLight) R.drawable.icon_check_off else R.drawable.icon_check_on_nsc
                    )
                )
            if (isLight) {
                requireView().findViewById<View>(R.id.widgetSettingsSingleDarkTheme)
                    ?.findViewById<ImageView>(R.id.widgetSettingsSingleCheckDark)?.setColorFilter(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.gray_text
                        ), PorterDuff.Mode.MULTIPLY
                    )
            } else requireView().findViewById<View>(R.id.widgetSettingsSingleDarkTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsSingleCheckDark)?.colorFilter = null
        } else {
            // Same rules as the single branch, applied to the plural cards.
            requireView().findViewById<View>(R.id.widgetSettingsPluralLightTheme)?.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    if (!isLight) R.drawable.bg_widget_light_not_selected else R.drawable.bg_widget_light_selected
                )
            requireView().findViewById<View>(R.id.widgetSettingsPluralLightTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsPluralCheckLight)?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (isLight) R.drawable.icon_check_on_nsc else R.drawable.icon_check_off
                    )
                )
            if (isLight) {
                requireView().findViewById<View>(R.id.widgetSettingsPluralLightTheme)
                    ?.findViewById<ImageView>(R.id.widgetSettingsPluralCheckLight)
                    ?.colorFilter = null
            } else requireView().findViewById<View>(R.id.widgetSettingsPluralLightTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsPluralCheckLight)?.setColorFilter(
                    ContextCompat.getColor(requireContext(), R.color.gray_text),
                    PorterDuff.Mode.MULTIPLY
                )

            requireView().findViewById<View>(R.id.widgetSettingsPluralDarkTheme)?.background =
                ContextCompat.getDrawable(
                    requireContext(),
                    if (!isLight) R.drawable.bg_widget_dark_selected else R.drawable.bg_widget_dark_not_selected
                )
            requireView().findViewById<View>(R.id.widgetSettingsPluralDarkTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsPluralCheckDark)?.setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        if (isLight) R.drawable.icon_check_off else R.drawable.icon_check_on_nsc
                    )
                )
            if (isLight) {
                requireView().findViewById<View>(R.id.widgetSettingsPluralDarkTheme)
                    ?.findViewById<ImageView>(R.id.widgetSettingsPluralCheckDark)?.setColorFilter(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.gray_text
                        ), PorterDuff.Mode.MULTIPLY
                    )
            } else requireView().findViewById<View>(R.id.widgetSettingsPluralDarkTheme)
                ?.findViewById<ImageView>(R.id.widgetSettingsPluralCheckDark)?.colorFilter = null
        }
    }

    /**
     * Seek progress is transparency, so opacity = 100 - progress. Example: 30 gives opacity 70.
     * Only the single-mode cards are recoloured, light and dark each with their own base colour.
     */
    private fun setOpacity(transparency: Int) {
        val opacity = 100 - transparency
        requireView().findViewById<View>(R.id.widgetSettingsSingleLightTheme).changeRoundBackgroundColor(
            getLightOrDarkColorWithOpacity(opacity, true)
        )
        requireView().findViewById<View>(R.id.widgetSettingsSingleDarkTheme).changeRoundBackgroundColor(
            getLightOrDarkColorWithOpacity(opacity, false)
        )
    }

    /**
     * Called for every page. It counts the page for the empty check, then appends it to the
     * picker.
     */
    override fun saveIntercoms(list: ArrayList<VideocontrolIntercom>) {
        hasLoadDataAtLeastOnce = true
        // Names accumulate across pages. The empty screen shows only while no page has brought any
        // intercom.
        listActiveIntercomNames.addAll(list.toMutableList() as ArrayList<VideocontrolIntercom>)
        showNoIntercomsScreen(listActiveIntercomNames.isNotEmpty())
        setIntercomNamesAdapter(list.toMutableList() as ArrayList<VideocontrolIntercom>)
    }

    /**
     * On the first page it builds the adapter, preselects the intercoms from newInstance, and
     * attaches the adapter, layout manager and paging listener to the activity's picker list.
     * Later pages are appended at firstInsertIndexNames.
     */
    private fun setIntercomNamesAdapter(list: ArrayList<VideocontrolIntercom>) {
        if (adapterIntercomNames == null) {
            adapterIntercomNames = IntercomNameAdapter(isSingle).apply {
                // A pick updates the chosen list and closes the sheet.
                onClick = {
                    showChosenIntercom(it)
                    setStateBehaviorIntercomPicker(BottomSheetBehavior.STATE_HIDDEN)
                }
                // Single mode checks only the first preselected intercom; plural mode checks all
                // of them.
                if (intercoms.isNotEmpty()) {
                    if (isSingle) {
                        lastCheckedItem = intercoms.first()
                    } else {
                        listCheckedItems.addAll(intercoms)
                    }
                }
            }


            val linearLayoutManager = LinearLayoutManager(context)
            mainActivity.findViewById<RecyclerView>(R.id.rvBottomList).apply {
                setHasFixedSize(true)
                layoutManager = linearLayoutManager
                adapter = adapterIntercomNames
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Load the next page when scrolled close to the end of the list
                        adapterIntercomNames?.list?.let {
                            // Loads the next page once the user scrolls down and the last visible
                            // row is within two of the end. Example: with 20 rows, position 18 or
                            // more triggers the load. hasNextPage is cleared first so further
                            // scroll events wait for setNextPage.
                            if (dy > 0 && linearLayoutManager.findLastVisibleItemPosition() >= it.size - 2 && hasNextPage) {
                                hasNextPage = false
                                page++
                                getData()
                            }
                        }
                    }
                }.also { scrollListenerNames = it })
            }
            // First page is added after the adapter is attached, without an insert notification.
            adapterIntercomNames?.list?.addAll(list)
        } else {
            adapterIntercomNames?.list?.addAll(list)
            adapterIntercomNames?.notifyItemRangeInserted(firstInsertIndexNames, list.size)
        }
        // Advances for the first page too, so the second page is inserted after the first.
        firstInsertIndexNames += list.size
    }

    /**
     * Re-arms the scroll trigger in setIntercomNamesAdapter.
     */
    override fun setNextPage(hasNextPage: Boolean) {
        this.hasNextPage = hasNextPage
    }

    /**
     * Bottom dialog with intercom name
     */
    private fun handleBottomViewIntercomPicker() {
        // BottomSheetBehavior.from requires this view to be a direct child of a CoordinatorLayout
        // with a bottom-sheet behavior; otherwise it throws.
        val nsv = mainActivity.findViewById<LinearLayout>(R.id.viewBottomList)
        bottomViewIntercomPicker = BottomSheetBehavior.from(nsv)
        bottomViewIntercomPicker?.addBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            // Cleanup runs only on reaching HIDDEN, however the sheet was closed (drag, dim tap or
            // pick). It clears the flag, makes the sheet invisible, hides the dim and restores the
            // status bar.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupIntercomPickerShow = false
                    // Skips view changes when the activity is going away or is not a MainActivity.
                    if (!requireActivity().isDestroyed && !requireActivity().isFinishing && (requireActivity() is MainActivity)) {
                        mainActivity.findViewById<LinearLayout>(R.id.viewBottomList)?.visibility =
                            View.INVISIBLE
                        mainActivity.findViewById<View>(R.id.view_bg_for_bottom_sheet)
                            ?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }.also { callbackIntercomPicker = it })
        // Posted so the sheet starts hidden once the view has been laid out.
        mainActivity.findViewById<LinearLayout>(R.id.viewBottomList)?.post {
            bottomViewIntercomPicker?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Bottom dialog for choosing intercom
     * @param state Int
     */
    fun setStateBehaviorIntercomPicker(state: Int) {
        // Only EXPANDED needs preparation: set the flag, make the sheet and dim visible and switch
        // the status bar. Other states are passed through, and the HIDDEN callback does the
        // cleanup.
        if (state == BottomSheetBehavior.STATE_EXPANDED) {
            isPopupIntercomPickerShow = true
            if (!requireActivity().isDestroyed && !requireActivity().isFinishing && (requireActivity() is MainActivity)) {
                mainActivity.findViewById<LinearLayout>(R.id.viewBottomList)?.isGone(false)
                mainActivity.findViewById<View>(R.id.view_bg_for_bottom_sheet)
                    ?.isGone(false)
                changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
            }
        }
        // State is posted so the sheet has been made visible and laid out before it animates.
        mainActivity.findViewById<LinearLayout>(R.id.viewBottomList)?.post {
            bottomViewIntercomPicker?.state = state
        }
    }

    /**
     * Show intercom in recycler
     * @param intercom VideocontrolIntercom
     */
    private fun showChosenIntercom(intercom: VideocontrolIntercom) {
        // A null adapter or an empty list builds a fresh adapter seeded with this intercom. This
        // also covers picking again after every row was deleted.
        if (adapterChosenIntercoms?.list.isNullOrEmpty()) {
            adapterChosenIntercoms = IntercomsMainAdapter(
                arrayListOf(intercom),
                mainActivity,
                "VIEW_TYPE_WIDGET_SETTINGS"
            ).apply {
                // "More" on a row remembers it and opens the delete sheet.
                onClickMore = {
                    deletedIntercom = it
                    setStateBottomSheetDelete(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
            val linearLayoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.widgetSettingsIntercomsRecycler)
                .apply {
                    setHasFixedSize(false)
                    layoutManager = linearLayoutManager
                    adapter = adapterChosenIntercoms
                }
        } else if (isSingle) {
            // Single mode replaces the one row instead of adding another.
            adapterChosenIntercoms?.list!![0] = intercom
            adapterChosenIntercoms?.notifyItemChanged(0)
        } else {
            // Plural mode appends each pick to the end of the list.
            adapterChosenIntercoms?.list?.add(intercom)
            adapterChosenIntercoms?.notifyItemInserted(adapterChosenIntercoms?.list?.lastIndex ?: 0)
        }
        // Any pick makes the save button apply the widget.
        setBtnSaveActive(true)
    }

    /**
     * Bottom dialog delete
     */
    private fun handleBottomSheetDelete() {
        // Same setup as the picker sheet, but for the activity's delete sheet.
        val nsv = mainActivity.findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)
        bottomViewDelete = BottomSheetBehavior.from(nsv)
        bottomViewDelete?.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // On HIDDEN, it clears the flag, makes the sheet invisible, hides the shared dim and
            // restores the status bar.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    isPopupDeleteShow = false
                    if (!requireActivity().isDestroyed && !requireActivity().isFinishing && (requireActivity() is MainActivity)) {
                        mainActivity.findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.visibility =
                            View.INVISIBLE
                        mainActivity.findViewById<View>(R.id.view_bg_for_bottom_sheet)
                            ?.isGone(true)
                        changeStatusBarByKey(mainActivity, "KEY_HIDDEN")
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        }.also { callbackDelete = it })
        mainActivity.findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)?.post {
            bottomViewDelete?.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Bottom dialog delete
     * @param state Int
     */
    fun setStateBottomSheetDelete(state: Int) {
        // Only EXPANDED and HIDDEN are handled; other states are ignored.
        when (state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                isPopupDeleteShow = true
                if (!requireActivity().isDestroyed && !requireActivity().isFinishing && (requireActivity() is MainActivity)) {
                    // Titles are set each time, since the sheet's view is part of the activity's
                    // layout.
                    mainActivity.findViewById<LocalizedTextView>(R.id.item_delete_title)?.text =
                        getStringForLayoutByKey("intercom_will_be_deleted")
                    mainActivity.findViewById<LocalizedTextView>(R.id.tv_delete_mes)?.text =
                        getStringForLayoutByKey("screenshot_delete_mes")
                    mainActivity.findViewById<LinearLayout>(R.id.view_bottom_screenshot_delete)
                        ?.isGone(false)
                    mainActivity.findViewById<View>(R.id.view_bg_for_bottom_sheet)
                        ?.isGone(false)
                    changeStatusBarByKey(mainActivity, "KEY_EXPANDED")
                    // Expansion waits 100 ms on the main looper after the sheet becomes visible,
                    // instead of happening right away.
                    bottomViewDelete?.let { bottomSheetBehavior ->
                        Handler(Looper.getMainLooper()).postDelayed({
                            bottomSheetBehavior.state = state
                        }, 100)
                    }

                }
            }
            BottomSheetBehavior.STATE_HIDDEN -> {
                // Hiding sets the state directly; the callback handles the rest.
                bottomViewDelete?.state = state
            }
        }
    }

    /**
     * Delete item from recycler
     */
    private fun deleteItemFromRecycler() {
        // Finds the row by id rather than by position, so it still works after inserts or
        // replacements.
        var index = 0
        adapterChosenIntercoms?.list?.forEach { intercom ->
            if (deletedIntercom != null && intercom.id == deletedIntercom!!.id) {
                // Removing while inside forEach is followed by an immediate return, so iteration
                // never continues over the changed list.
                adapterChosenIntercoms?.list?.removeAt(index)
                adapterChosenIntercoms?.notifyItemRemoved(index)
                // Unchecks the same intercom in the picker, so the picker's selection matches the
                // chosen list.
                adapterIntercomNames?.resetCheckedItem(intercom.id)
                deletedIntercom = null
                // Single mode goes back to "close". Plural mode stays "apply" only while the
                // picker still has checked items.
                setBtnSaveActive(if (isSingle) false else adapterIntercomNames?.listCheckedItems?.isNotEmpty() == true)
                return
            }
            index++
        }
    }

    /**
     * Change button save text and state
     * @param isActive Boolean
     */
    private fun setBtnSaveActive(isActive: Boolean) {
        // Also switches the label key between "apply" and "close", which the click handler at the
        // save button follows.
        isBtnSaveActive = isActive
        requireView().findViewById<TextView>(R.id.widgetSettingsSaveButtonText)?.text =
            getStringForLayoutByKey(if (isActive) "apply" else "close")
    }

    private fun saveWidget() {
        // Nothing is saved when intercomWidgetActivity is null.
        intercomWidgetActivity?.saveWidget(
            isSingle,
            if (isSingle) arrayListOf(adapterIntercomNames?.lastCheckedItem ?: VideocontrolIntercom()) else
                adapterIntercomNames?.listCheckedItems ?: arrayListOf(),
            isLightTheme
        )
    }

    override fun showOrHideProgressBar(show: Boolean, screenNumber: Int) {
        // Shows or hides the activity's loading overlay only while a live MainActivity hosts this
        // fragment.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing && (activity is MainActivity)) {
            mainActivity.findViewById<FrameLayout>(R.id.frame_loading)?.isGone(!show)
        }
    }

    override fun onDestroyView() {
        // The behaviors belong to activity views that outlive this view, so the callbacks are
        // removed to stop them firing into a fragment without a view.
        callbackIntercomPicker?.let { bottomViewIntercomPicker?.removeBottomSheetCallback(it) }
        callbackIntercomPicker = null
        callbackDelete?.let { bottomViewDelete?.removeBottomSheetCallback(it) }
        callbackDelete = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The picker RecyclerView belongs to the activity, so the listener is removed explicitly.
        scrollListenerNames?.let {
            activity?.findViewById<RecyclerView>(R.id.rvBottomList)?.removeOnScrollListener(it)
        }
        scrollListenerNames = null
        // Needed because injection happens in onViewCreated, which may never have run.
        if (::presenter.isInitialized) {
            presenter.detachView(this)
            presenter.destroy()
        }
        super.onDestroy()
    }

    override fun showToast(text: String) {
    }

    companion object {
        @JvmStatic
        fun newInstance(data: Any?) = WidgetSettingsFragment().apply {
            this.intercoms.clear()
            try {
                (data as Pair<ArrayList<VideocontrolIntercom>?, Boolean>).first?.let {
                    this.intercoms.addAll(it)
                }
                // The second element becomes the initial theme, which onViewCreated applies only
                // when intercoms were preselected.
                isLightTheme = (data as Pair<*, Boolean>).second
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
