package com.torritix.customer.testutil

import org.junit.Assert.assertThrows
import java.security.Permission

/** The exit the code makes after its restart, stopped so that the test run goes on. */
class ExitRefused(val status: Int) : SecurityException("System.exit($status)")

/** Allows everything except ending the JVM. */
private class NoExit : SecurityManager() {
    override fun checkPermission(perm: Permission) {}
    override fun checkPermission(perm: Permission, context: Any?) {}
    override fun checkExit(status: Int) = throw ExitRefused(status)
}

/** Runs action, then idles the main looper until the app calls System.exit (its restart); returns the status. */
fun exitStatus(action: () -> Unit): Int {
    val previous = System.getSecurityManager()
    System.setSecurityManager(NoExit())
    return try {
        assertThrows(ExitRefused::class.java) { action(); waitUntil { false } }.status
    } finally {
        System.setSecurityManager(previous)
    }
}
