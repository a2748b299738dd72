/*
 * On reconnect, restarts the fragment's idle check timer with argument 0, but not while the
 * fragment is paused.
 */
package com.torritix.customer.ui.home.deliverystarts

class OnSocketConnectedRunnable(private val listener: OnSocketConnectedListener): Runnable {

    override fun run() {
        if(!listener.fragment.isPaused)
            listener.fragment.restartCheckIdleTimer(0)
    }

}
