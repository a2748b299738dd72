/*
 * Lets a rationale screen resume a deferred storage permission request: proceed re-issues it on
 * the fragment if still alive, and cancel does nothing.
 */
package com.torritix.customer.ui.home.orderdetails.heavyloads

import java.lang.ref.WeakReference

import permissions.dispatcher.PermissionRequest

@SuppressWarnings("all")
internal class EnterOrderDetailsFragmentGetStoragePermissionRequest(target: EnterOrderDetailsFragment) : PermissionRequest {

    private val weakTarget: WeakReference<EnterOrderDetailsFragment> = WeakReference(target)

    override fun proceed() {
        // A garbage-collected fragment turns proceed into a silent no-op.
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
    }

    override fun cancel() {

    }
}
