/*
 * Defers a PlayerFragment.swipePage call to the stored page position until invoked.
 */
package by.pribevia.cctv.ui.player

class SwipePageAction(
    private val playerFragment: PlayerFragment,
    private val position: Int
) : () -> Unit {

    override fun invoke() {
        playerFragment.swipePage(position)
    }
}
