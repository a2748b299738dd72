/*
 * Gates getStorage behind the write-storage permission: the check runs it at once, shows a
 * rationale holding a resumable request, or asks the system, and the result callback finishes the
 * flow.
 */
package com.torritix.customer.ui.home.orderdetails.heavyloads

import android.Manifest

import permissions.dispatcher.PermissionUtils

internal const val REQUEST_GETSTORAGE = 2

internal val PERMISSION_GETSTORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

@SuppressWarnings("all")
fun EnterOrderDetailsFragment.getStorageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_GETSTORAGE)) {
        getStorage()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETSTORAGE)) {
        showStorageRationale(EnterOrderDetailsFragmentGetStoragePermissionRequest(this))
    } else {
        // This request code is the one the result handler below matches on.
        requestPermissions(PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
    }
}

@SuppressWarnings("all")
fun EnterOrderDetailsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETSTORAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getStorage()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETSTORAGE)) {
                onNeverAskAgainRationale()
            }
        }
    }
}
