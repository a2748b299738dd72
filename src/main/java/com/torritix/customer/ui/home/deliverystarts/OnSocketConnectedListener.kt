/*
 * On each socket connect event, posts OnSocketConnectedRunnable to the UI thread; without an
 * activity nothing runs.
 */
package com.torritix.customer.ui.home.deliverystarts

import io.socket.emitter.Emitter

class OnSocketConnectedListener(val fragment: DeliveryStartsFragment) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        fragment.activity?.runOnUiThread(OnSocketConnectedRunnable(this))
    }

}
