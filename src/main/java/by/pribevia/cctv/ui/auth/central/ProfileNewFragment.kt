/*
 * Shows a form for creating, editing or deleting a saved connection profile with two rows, a name
 * and a URL. The rows can also be filled by scanning a QR code. onViewCreated builds a
 * NewProfileAdapter and wires three toolbar buttons: delete, scan and save. The scan button opens
 * the camera screen, and scanned text comes back through authActivity.qrLine, where it is parsed
 * as JSON into the adapter's fields. Save and delete both work on one captured list and write the
 * result to profileStorage. isRedacting and profileUser are read in onViewCreated, so they must be
 * set before the view is created.
 */
package by.pribevia.cctv.ui.auth.central

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import by.pribevia.cctv.App
import by.pribevia.cctv.R
import by.pribevia.cctv.profileStorage
import by.pribevia.cctv.network.models.ObjectQR
import by.pribevia.cctv.data.ProfileUser
import by.pribevia.cctv.ui.navigation.BaseFragment
import by.pribevia.cctv.ui.utils.addTo
import by.pribevia.cctv.ui.utils.obsMain
import by.pribevia.cctv.ui.utils.showToast
import by.pribevia.cctv.ui.utils.triggerRebirth
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.isGone

import com.google.gson.Gson

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.fragment_profile_new.view.*

class ProfileNewFragment : BaseFragment() {

    val TAG: String = ProfileNewFragment::class.java.simpleName

    var adapter: NewProfileAdapter? = null
    // When true, the screen edits profileUser and shows the delete button; when false, it creates
    // a new profile.
    var isRedacting: Boolean = false
    // Must be non-null whenever isRedacting is true, because onViewCreated dereferences it with !!
    // in that mode.
    var profileUser: ProfileUser? = null
    var textQRResult: String = ""
    // Holds the qrLine subscription made in onViewCreated; it is cleared in onDestroy.
    var compositeDisposable = CompositeDisposable()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_profile_new, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is taken once per view creation, and both the delete and save handlers read or
        // change this same instance.
        val list: ArrayList<ProfileUser> = (profileStorage.profileData ?: ArrayList()) as ArrayList<ProfileUser>

        requireView().iv_back_toolbar.setSafeOnClickListener {
            // Emitting an empty string resets the QR channel; the subscriber below ignores empty
            // values, so nothing is written to the fields.
            authActivity.qrLine.onNext("")
            Thread.sleep(200)
            authActivity.router.exit()
        }

        // Order matters: row 0 is the name and row 1 is the URL, which is why QR updates refresh
        // item range 0 to 2.
        val rowTitles: Array<String> = arrayOf(
            getStringForLayoutByKey("array_new_profile_name"),
            context?.resources?.getString(R.string.array_new_profile_url) ?: ""
        )
        adapter = NewProfileAdapter(rowTitles)

        // отрисовка полей
        if (!isRedacting) {

            requireView().tv_title_toolbar.text = getStringForLayoutByKey("new_profile")

        } else {

            requireView().tv_title_toolbar.text = profileUser?.name
            // редактирование сеанса/профиля
            adapter?.setProfileToFields(profileUser!!)

            requireView().menu_item_1.isGone(false)
            requireView().menu_item_1.setImageResource(R.drawable.icon_delete)
            requireView().menu_item_1.setColorFilter(
                ContextCompat.getColor(authActivity, R.color.txt_black),
                PorterDuff.Mode.MULTIPLY
            )
            requireView().menu_item_1.setSafeOnClickListener {
                try {
                    //Удаляем сеанс, у нас уже есть список сохраненных
                    Log.d(TAG, list.toString())
                    // Removes the edited profile by id. For example, ids [1, 2, 3] with
                    // profileUser id 2 leave [1, 3].
                    val remainingProfiles = list.filter { it.id != profileUser?.id }
                    Log.d(TAG, remainingProfiles.toString())
                    profileStorage.profileData = remainingProfiles
                    Log.d(TAG, profileStorage.profileData.toString())

                    // When no profiles remain, the active profile is cleared and the app is
                    // restarted after 500 ms, so the handler stops here.
                    if (profileStorage.profileData!!.isNullOrEmpty()) {
                        profileStorage.profile = null
                        Handler().postDelayed({
                            triggerRebirth(authActivity)
                        }, 500)
                        return@setSafeOnClickListener
                    }

                    // If the deleted profile was the active one, the first remaining profile
                    // becomes active. The graph is then rebuilt with "1" so it uses the new
                    // profile.
                    if (profileStorage.profile?.id == profileUser?.id) {
                        profileStorage.profile = profileStorage.profileData?.first()
                        App.instance.buildDagger("1")
                    }

                    authActivity.onBackPressed()
                    return@setSafeOnClickListener
                } catch (e: Exception) {
                    // Any exception ends the handler with no message shown and no navigation.
                    e.message
                }
            }
        }

        requireView().rv_new_profile.setHasFixedSize(true)
        requireView().rv_new_profile.layoutManager = LinearLayoutManager(authActivity)
        requireView().rv_new_profile.adapter = adapter


        requireView().menu_item_2.isGone(false)
        requireView().menu_item_2.setImageResource(R.drawable.ic_scan_qr)
        // Only navigates; the scanned result arrives asynchronously through the qrLine
        // subscription set up below.
        requireView().menu_item_2.setSafeOnClickListener {
            authActivity.router.navigateTo("SCREEN_QR_CAMERA")
        }


        requireView().menu_item_3.isGone(false)
        requireView().menu_item_3.setImageResource(R.drawable.ic_check_speed)
        requireView().menu_item_3.setColorFilter(
            ContextCompat.getColor(authActivity, R.color.txt_black),
            PorterDuff.Mode.MULTIPLY
        )
        requireView().menu_item_3.setSafeOnClickListener {
            try {

                // The save only runs when validateFieldsProfile returns true; each validation
                // message it reports is shown as a toast.
                adapter?.let { profileAdapter ->
                    if (profileAdapter.validateFieldsProfile(isRedacting) { message ->
                            showToast(message, authActivity)
                        }) {

                        val cachedProfile = profileAdapter.profile

                        // The first profile ever saved is added and immediately made the active
                        // profile.
                        if (list.isNullOrEmpty()) {
                            //Если пусто добавляем в список сохраненных
                            if (cachedProfile != null) {
                                list.add(cachedProfile)
                                //Даем по умолчанию выбран сразу этот профиль, отрисовка происходит при помощи adapter
                                profileStorage.profile = cachedProfile
                            }
                        } else {
                            //Редактирование сеанса или новый профиль

                            if (isRedacting) {
                                // редактирование сеанса/профиля
                                if (cachedProfile?.id == profileStorage.profile?.id) {
                                    // Keeps the active profile in step when the profile being
                                    // edited is the one currently in use.
                                    profileStorage.profile = cachedProfile
                                }

                                // Replaces the first entry with a matching id in place. If no id
                                // matches, the list is left unchanged.
                                var i = 0
                                for (profile in list) {
                                    if (cachedProfile != null && cachedProfile.id == profile.id) {
                                        list[i] = cachedProfile
                                        break
                                    }
                                    i += 1
                                }
                            } else {
                                //создание нового сеанса/профиля
                                cachedProfile?.id =
                                    list[list.size - 1].id //Берем ID последнего добавленного профиля
                                // The new id is the last entry's id plus one. For example, ids [1,
                                // 4] give the new profile id 5.
                                cachedProfile?.let { it.id = it.id + 1 } // + 1 чтобы он был ++id

                                if (cachedProfile != null) {
                                    list.add(cachedProfile)
                                }
                            }
                        }

                        // добавляем новый профиль/редактируем
                        profileStorage.profileData = list
                        //Собираем граф авторизации
                        App.instance.buildDagger("2")
                        // Clears the QR channel so a previous scan is not applied again.
                        authActivity.qrLine.onNext("")

                        //Просто проверка для перехода (Предыдущий стэк)
                        if (profileStorage.profileData!!.size == 1) {
                            authActivity.router.newRootScreen("SCREEN_AUTH")
                        } else {
                            authActivity.router.exit()
                        }

                    }
                }


            } catch (e: Exception) {
                e.message
            }
        }

        // Receives scan results via obsMain; empty strings are skipped because they only signal a
        // reset.
        authActivity.qrLine.obsMain()
            .subscribe(
                Consumer { qrLine ->
                    if (!qrLine.isNullOrEmpty()) {
                        // Тут прилетают данные с QR
                        Log.d(TAG, "qrLine = $qrLine")

                        try {

                            // The JSON's title fills the name row and api_url fills the URL row.
                            val objectQR = Gson().fromJson(qrLine, ObjectQR::class.java)

                            adapter?.name = objectQR.title
                            adapter?.url = objectQR.api_url

                            // The "UPDATE_PROFILE" payload lets the adapter rebind only the
                            // changed values of rows 0 and 1.
                            adapter?.notifyItemRangeChanged(0, 2, "UPDATE_PROFILE")

                        } catch (e: Exception) {
                            // On unparsable QR text, the user is asked to scan again and the
                            // fields keep their current values.
                            e.message
                            showToast(
                                getStringForLayoutByKey("scan_again"),
                                authActivity
                            )
                        }
                    }
                },
                Consumer { it.printStackTrace() })
            .addTo(compositeDisposable)
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Resets the QR channel so a pending scan does not reach the next instance of this screen.
        // clear() disposes the subscription but leaves the container usable for later additions.
        authActivity.qrLine.onNext("")
        compositeDisposable.clear()
        super.onDestroy()
    }
}
