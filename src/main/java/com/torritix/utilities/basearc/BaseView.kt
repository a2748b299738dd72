package com.torritix.utilities.basearc

/**
 * Common calls every screen of the MVP contracts answers to.
 */
interface BaseView {
    /**
     * Shows the progress loader when true, hides it when false.
     */
    fun showLoader(isLoading: Boolean)

    /**
     * The request failed before a reply came (no network, timeout, unreadable body).
     */
    fun apiFailure()

    /**
     * The server replied with an error: its status code and message.
     */
    fun handleApiError(code: Int?, error: String?)
}
