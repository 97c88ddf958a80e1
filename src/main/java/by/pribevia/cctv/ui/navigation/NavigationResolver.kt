/*
 * Supplies the navigator with its router, fragment manager, container id and fragment factory, and
 * handles its exit and system messages.
 */
package by.pribevia.cctv.ui.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import ru.terrakok.cicerone.Router

interface NavigationResolver {
    val router: Router
    fun exit()
    fun showSystemMessage(message: String?)
    val fragmentManager2: FragmentManager
    fun createFragment(screenKey: String, data: Any?): Fragment
    val containerID: Int
}
