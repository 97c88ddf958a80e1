/*
 * A Cicerone fragment navigator that delegates exit, system messages, screen-to-fragment creation,
 * the fragment manager and the container id to a NavigationResolver. Its own logic only picks the
 * transition animation for each command.
 */
package by.pribevia.cctv.ui.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.cameras.CamerasFragment
import by.pribevia.cctv.ui.events.EventsFragment
import by.pribevia.cctv.ui.extra.ExtraFragment
import by.pribevia.cctv.ui.intercom.IntercomsFragment
import by.pribevia.cctv.ui.player.PlayerFragment
import by.pribevia.cctv.ui.screenshots.ScreenshotDetailFragment

import ru.terrakok.cicerone.android.SupportFragmentNavigator
import ru.terrakok.cicerone.commands.Command

class BaseNavigator(private val resolver: NavigationResolver) :
    SupportFragmentNavigator(resolver.fragmentManager2, resolver.containerID) {

    override fun exit() {
        resolver.exit()
    }
    override fun showSystemMessage(message: String) {
        resolver.showSystemMessage(message)
    }
    override fun createFragment(screenKey: String, data: Any?) = resolver.createFragment(screenKey, data)
    override fun setupFragmentTransactionAnimation(
        command: Command,
        currentFragment: Fragment?,
        nextFragment: Fragment,
        fragmentTransaction: FragmentTransaction
    ) {
        // When there is no current fragment, for example on the first screen, no custom animation
        // is set.
        currentFragment?.also {
            // A player or screenshot-detail fragment on either side gets a fade for enter, exit
            // and pop.
            if (
                nextFragment is PlayerFragment ||
                currentFragment is PlayerFragment ||
                nextFragment is ScreenshotDetailFragment ||
                currentFragment is ScreenshotDetailFragment
            ) {
                fragmentTransaction.setCustomAnimations(
                    R.anim.enter_alpha, R.anim.exit_alpha,
                    R.anim.enter_alpha, R.anim.exit_alpha
                )
            } else {
                // Here && binds tighter than ||. For example, Extra→Events, Events→Intercoms and
                // any move to Cameras slide in from the left, while Events→Extra slides in from
                // the right.
                if (nextFragment is CamerasFragment ||
                    nextFragment is IntercomsFragment &&
                    (currentFragment is EventsFragment || currentFragment is ExtraFragment) ||
                    nextFragment is EventsFragment && currentFragment is ExtraFragment
                ) {
                    setAnimEnterFromLeft(fragmentTransaction)
                } else {
                    setAnimEnterFromRight(fragmentTransaction)
                }
            }
        }
    }

    /**
     * Pop animations reverse the direction, so going back slides the other way.
     */
    private fun setAnimEnterFromRight(fragmentTransaction: FragmentTransaction) {
        fragmentTransaction.setCustomAnimations(
            R.anim.enter_from_right, R.anim.exit_to_left,
            R.anim.enter_from_left, R.anim.exit_to_right
        )
    }

    /**
     * Pop animations repeat the entry direction instead of reversing it.
     */
    private fun setAnimEnterFromLeft(fragmentTransaction: FragmentTransaction) {
        fragmentTransaction.setCustomAnimations(
            R.anim.enter_from_left, R.anim.exit_to_right,
            R.anim.enter_from_left, R.anim.exit_to_right
        )
    }
}
