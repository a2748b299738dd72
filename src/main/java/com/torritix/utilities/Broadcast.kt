/*
 * Holds one shared string constant, "notification", under the name NOTIFICATION.
 */
package com.torritix.utilities

object Broadcast {
    val NOTIFICATION = "notification"
}
