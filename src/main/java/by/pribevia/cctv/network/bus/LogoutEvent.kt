package by.pribevia.cctv.network.bus

/**
 * Logout event bus object
 * @param subject - logout subject
 **/
class LogoutEvent(val subject: String? = null)
