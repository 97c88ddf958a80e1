/*
 * Exposes a bound reference to MarksFragment's presenter property.
 */
package by.pribevia.cctv.ui.marks

internal val MarksFragment.presenterProperty get() = this::presenter
