package com.torritix.customer.ui.home.deliverystarts

import com.torritix.utilities.Logger
import io.socket.emitter.Emitter

class OrderEventListener(val fragment: DeliveryStartsFragment): Emitter.Listener {

    override fun call(vararg args: Any?) {

        Logger.e("orderEventListener", args[0].toString())

        // Every order event restarts the idle timer with IDLE_CHECK_INTERVAL before the UI work,
        // even while the fragment is paused.
        fragment.restartCheckIdleTimer(DeliveryStartsFragment.IDLE_CHECK_INTERVAL)

        fragment.activity?.runOnUiThread(OrderEventRunnable(this, args))
    }

}
