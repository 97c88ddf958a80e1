package by.pribevia.cctv.ui.navigation

/**
 * Item that can be given an order
 */
interface Orderable {
    /**
     * The item's order
     */
    val order: Int
}
