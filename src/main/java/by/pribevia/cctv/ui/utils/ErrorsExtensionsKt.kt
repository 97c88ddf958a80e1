/*
 * Turns a failed request into a reaction on screen. didReceiveError first hides the progress bar.
 * When the device is offline or the server answered HTTP 503, it queues the retry callback in
 * SingletonErrorHandler.instance.callbackList. It then picks an error screen, a toast, a logout
 * with restart, or an immediate retry, based on the exception type and HTTP code.
 * handleAnyErrorWrapper is the guarded entry point: it ignores finishing or destroyed activities
 * and shows an OK dialog instead when a message is given. App.isAlreadyReloadApp is shared state
 * that limits the 401 restart to once.
 */
package by.pribevia.cctv.ui.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import by.pribevia.cctv.App
import by.pribevia.cctv.userStorage
import by.pribevia.cctv.mvp.BaseView
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.cameras.searching.SearchFragment
import by.pribevia.cctv.ui.dialogs.DialogInternetUtils
import by.pribevia.cctv.ui.error.SingletonErrorHandler
import by.pribevia.cctv.ui.main.MainActivity
import by.pribevia.cctv.ui.splash.SplashScreenActivity
import by.pribevia.cctv.ui.utils.manager.LocalData
import com.sysanex.aipixmobilesdk.getErrorMessage
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

const val ERROR_CLIENT: String = "ERROR_CLIENT"
const val ERROR_VERSION: String = "ERROR_VERSION"
const val ERROR_SERVER: String = "ERROR_SERVER"
const val UPDATE_CLIENT_ERROR: String = "UPDATE_CLIENT_ERROR"
const val UPDATE_CLIENT_ERROR_BUNDLE: String = "UPDATE_CLIENT_ERROR_BUNDLE"
const val NEED_BACK: String = "NEED_BACK"

/**
 * Обрабатывает ошибку запроса: показывает экран ошибки или сообщение
 */
fun didReceiveError(
    view: BaseView,
    it: Throwable,
    context: Context,
    screenNumber: Int = -1,
    action: (() -> Unit)?
) {
    // The progress bar is hidden before anything else, so it is turned off for screenNumber
    // (default -1) even when no message follows or the handling below throws.
    view.showOrHideProgressBar(false, screenNumber)
    // True only for an HttpException with code 503; for any other throwable the safe cast gives
    // null, and null == 503 is false.
    val isOzonServiceError = (it as? HttpException)?.code() == 503

    // сохраняем действие, чтобы повторить его после восстановления соединения
    if (action != null && (!context.isOnline() || isOzonServiceError)) {
        // A search screen keeps one pending retry at index 0: the first failure inserts it and
        // sets the flag, and later failures overwrite index 0. Other views append, so their
        // callbacks pile up in call order.
        if (view is SearchFragment) {
            if (SingletonErrorHandler.instance.isSearchRequestAlreadySaved)
                SingletonErrorHandler.instance.callbackList[0] = action
            else {
                SingletonErrorHandler.instance.callbackList.add(0, action)
                SingletonErrorHandler.instance.isSearchRequestAlreadySaved = true
            }
        } else {
            SingletonErrorHandler.instance.callbackList.add(action)
        }
    }

    try {
        // MainActivity and AuthActivity show a full-screen error of the given type; any other
        // context gets the generic no-connection toast, whatever the type.
        fun showErrorScreen(type: String) {
            when (context) {
                is MainActivity -> context.showHideErrorScreen(type)
                is AuthActivity -> context.showHideErrorScreenOnAuth(type)
                else -> {
                    view.showToast(LocalData.getStringForLayoutByKey("err_no_connection"))
                }
            }
        }

        // Throwables not matched here get no message; only the progress hiding and the possible
        // callback saving above take effect.
        when (it) {
            is ConnectException -> {
                showErrorScreen("ERROR_TYPE_CONNECTION")
            }

            is SocketTimeoutException -> {
                showErrorScreen("ERROR_TYPE_CONNECTION")
            }

            is UnknownHostException -> {
                showErrorScreen("ERROR_TYPE_CONNECTION")
            }

            is SSLHandshakeException -> {
                showErrorScreen("ERROR_TYPE_TECHNICAL")
            }

            is HttpException -> {
                when (it.code()) {
                    // The flag lets only the first 401 log out and restart. It is not reset here,
                    // so later 401s in the same process do nothing. NEW_TASK with CLEAR_TASK drops
                    // the back stack and opens the splash screen.
                    401 -> {
                        // выходим из аккаунта и перезапускаем приложение
                        if (App.isAlreadyReloadApp.not()) {
                            App.isAlreadyReloadApp = true
                            userStorage.logout()
                            context.startActivity(
                                Intent(
                                    context,
                                    SplashScreenActivity::class.java
                                ).addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                )
                            )
                        }
                    }

                    409 -> {
                        showErrorScreen("ERROR_TYPE_FORCE_UPDATE")
                    }

                    419 -> {
                        // For 419 the action is retried at once with no message; a null action
                        // means nothing happens.
                        action?.invoke()
                    }

                    422 -> {
                        // The server's own message is preferred, and the localized err_422 text is
                        // used when it is null or empty.
                        val errMessage = getErrorMessage(it)
                        view.showToast(
                            if (errMessage.isNullOrEmpty()) {
                                LocalData.getStringForLayoutByKey("err_422")
                            } else {
                                errMessage
                            }
                        )
                    }

                    429 -> {
                        view.showToast(LocalData.getStringForLayoutByKey("err_429"))
                    }

                    // 503 is the same code that caused the retry callback to be saved above.
                    503 -> {
                        showErrorScreen("ERROR_TYPE_TECHNICAL")
                    }

                    in 500..502 -> {
                        // Codes 500–502, 504, 505 and any code not listed above all show the same
                        // err_common toast.
                        view.showToast(LocalData.getStringForLayoutByKey("err_common"))
                    }

                    504 -> {
                        view.showToast(LocalData.getStringForLayoutByKey("err_common"))
                    }

                    505 -> {
                        view.showToast(LocalData.getStringForLayoutByKey("err_common"))
                    }

                    else -> {
                        view.showToast(LocalData.getStringForLayoutByKey("err_common"))
                    }
                }
            }
        }
    } catch (ex: Exception) {
        // Exceptions raised while showing UI or starting the activity are swallowed, so they do
        // not reach the caller.
        ex.message
    }
}


/**
 * Обрабатывает любую ошибку из любого места
 */
fun handleAnyErrorWrapper(
    view: BaseView,
    it: Throwable,
    context: Context,
    screenNumber: Int = -1,
    action: () -> Unit,
    mess: String?
) {
    // The cast requires an Activity; any other context throws ClassCastException. A finishing or
    // destroyed activity gets no UI at all.
    if ((context as Activity).isFinishing || context.isDestroyed) {
        return
    } else {
        // When a message is given, the throwable is not examined and no retry is queued. The
        // dialog uses hasBack = true, so the negative button also navigates back.
        if (mess != null) {
            showDialogWithTextException(context, action, mess, true)
        } else {
            didReceiveError(view, it, context, screenNumber, action)
        }
    }
}

fun showDialogWithTextException(
    context: Context,
    action: () -> Unit,
    mess: String?,
    hasBack: Boolean
) {
    // A null message falls back to the localized no_internet_connection text. The activity state
    // is checked again inside the callback because the user may answer after the activity has
    // started finishing.
    DialogInternetUtils().showOkDialog(
        context,
        mess ?: LocalData.getStringForLayoutByKey("no_internet_connection")
    ) { dialogInterface, buttonCode ->
        try {
            if (!(context as Activity).isFinishing && !context.isDestroyed) {
                if (dialogInterface != null) {
                    // Закрыть диалог
                    dialogInterface.dismiss()
                    if (buttonCode == DialogInterface.BUTTON_NEGATIVE) {
                        dialogInterface.dismiss()
                        if (hasBack) {
                            context.onBackPressed()
                        }
                        return@showOkDialog
                    } else if (buttonCode == DialogInterface.BUTTON_POSITIVE) {
                        // Вызвать коллбек
                        action.invoke()
                    }
                }
            }
        } catch (ex: Exception) {
            ex.message
        }
    }
}

/**
 * Works like showDialogWithTextException, but it checks the activity before showing the dialog and
 * falls back to the no_signal text.
 */
fun showDialogNoSignal(
    context: Context,
    action: () -> Unit,
    mess: String?,
    hasBack: Boolean
) {
    if (!(context as Activity).isFinishing && !context.isDestroyed) {
        DialogInternetUtils().showOkDialog(
            context,
            mess ?: LocalData.getStringForLayoutByKey("no_signal")
        ) { dialogInterface, buttonCode ->
            try {
                if (!(context as Activity).isFinishing && !context.isDestroyed) {
                    if (dialogInterface != null) {
                        // Закрыть диалог
                        dialogInterface.dismiss()
                        if (buttonCode == DialogInterface.BUTTON_NEGATIVE) {
                            dialogInterface.dismiss()
                            if (hasBack) {
                                context.onBackPressed()
                            }
                            return@showOkDialog
                        } else if (buttonCode == DialogInterface.BUTTON_POSITIVE) {
                            // Вызвать коллбек
                            action.invoke()
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.message
            }
        }
    }
}

/**
 * Returns the part after the last dot: "by.pribevia.cctv.ui.main.MainActivity" gives
 * "MainActivity", a string without dots is returned whole, and "a." gives "".
 */
fun getNameActivity(fullname: String): String {
    val strings = fullname.split(".")
    return strings[strings.size - 1]
}
