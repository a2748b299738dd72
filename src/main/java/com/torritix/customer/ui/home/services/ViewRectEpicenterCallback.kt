/*
 * Epicenter callback that always reports the rectangle it was built with, or null if none was
 * given.
 */
package com.torritix.customer.ui.home.services

import android.graphics.Rect
import android.transition.Transition

class ViewRectEpicenterCallback(private val viewRect: Rect?): Transition.EpicenterCallback() {
    override fun onGetEpicenter(transition: Transition?): Rect? {
        return viewRect
    }
}
