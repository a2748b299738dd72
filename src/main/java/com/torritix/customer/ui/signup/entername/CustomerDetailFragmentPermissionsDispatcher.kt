/*
 * Gates getStorage on CustomerDetailFragment behind WRITE_EXTERNAL_STORAGE using PermissionUtils.
 * If the permission is already held, getStorage runs at once; otherwise a rationale or the system
 * request is shown. The fragment's permission result must be passed to onRequestPermissionsResult
 * with REQUEST_GETSTORAGE to finish the flow.
 */
package com.torritix.customer.ui.signup.entername

import permissions.dispatcher.PermissionUtils

const val REQUEST_GETSTORAGE = 0

val PERMISSION_GETSTORAGE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun CustomerDetailFragment.getStorageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this.activity, *PERMISSION_GETSTORAGE)) {
        getStorage()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETSTORAGE)) {
            showStorageRationale(CustomerDetailFragmentGetStoragePermissionRequest(this))
        } else {
            requestPermissions(PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
        }
    }
}

fun CustomerDetailFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETSTORAGE -> {
            // Check if the only required permission has been granted
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getStorage()
            } else {
                // A denial while no rationale is due means the user chose never to be asked again,
                // so onNeverAskAgainRationale runs instead of getStorage.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_GETSTORAGE)) {
                    onNeverAskAgainRationale()
                }
            }
        }
    }
}
