/*
 * A singleton exception with no message or cause, so every throw reuses one instance.
 */
package by.pribevia.cctv.ui.utils

object NoNetworkException : Exception()
