/*
 * Holds a weak reference to the fragment and, on proceed, asks it for PERMISSION_GETSTORAGE under
 * REQUEST_GETSTORAGE. Proceed returns early if the fragment has been collected.
 */
package com.torritix.customer.ui.signup.entername

import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

@Suppress("HasPlatformType")
class CustomerDetailFragmentGetStoragePermissionRequest(target: CustomerDetailFragment) : PermissionRequest {
    private val weakTarget = WeakReference<CustomerDetailFragment>(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
    }

    override fun cancel() {
    }
}
