package by.pribevia.cctv.ui.navigation

/**
 * Item that can be given an order
 */
interface Orderable {
    /**
     * @return the item's order
     */
    fun getOrder(): Int
}
