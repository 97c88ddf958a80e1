/*
 * Holds one shared list of callbacks. doOnError runs them once, then clears the list and the
 * saved-search flag, so each registered callback fires for one error only.
 */
package by.pribevia.cctv.ui.error

import logcat.LogPriority
import logcat.logcat

/**
 * Класс, предназначенный для хранения лямбд, которые требуется выполнить при появлении ошибки.
 * Используется как синглтон.
 */
class SingletonErrorHandler private constructor() {

	var callbackList: ArrayList<() -> Unit> = arrayListOf()

	var isSearchRequestAlreadySaved = false

	fun doOnError() {
		if (callbackList.isNotEmpty()) {
			logcat(LogPriority.DEBUG) { "callbackList size = ${callbackList.size}" }
			// A callback that throws is printed and skipped, not rethrown, so the rest still run.
			callbackList.forEach { callback ->
				try {
					callback.invoke()
				} catch (ex: Exception) {
					ex.printStackTrace()
				}
			}
			callbackList.clear()
			isSearchRequestAlreadySaved = false
		}
	}

	companion object {
		val instance: SingletonErrorHandler by lazy { SingletonErrorHandler() }
	}
}
