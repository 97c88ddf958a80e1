/*
 * Presenter contract that attaches and detaches a view and destroys the presenter; layout strings
 * come by default from LocalData.
 */
package by.pribevia.cctv.mvp

import by.pribevia.cctv.ui.utils.manager.LocalData

interface BasePresenter<V:BaseView>{

    fun attachView(view: V)
    fun detachView(view: V)
    fun destroy()

    fun getStringForLayoutByKey(key: String): String = LocalData.getStringForLayoutByKey(key)


}
