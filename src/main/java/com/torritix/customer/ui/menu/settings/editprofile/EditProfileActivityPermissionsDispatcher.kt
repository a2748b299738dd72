/*
 * Routes the storage permission to EditProfileActivity's annotated methods.
 * getStorageWithPermissionCheck opens the picker when the permission is held, shows the rationale
 * when the system advises it, and otherwise asks directly under REQUEST_GETSTORAGE. On the result,
 * a grant runs getStorage. A denial for which no rationale would show calls
 * onNeverAskAgainRationale, and a denial where one still applies does nothing.
 */
package com.torritix.customer.ui.menu.settings.editprofile

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_GETSTORAGE = 1

internal val PERMISSION_GETSTORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun EditProfileActivity.getStorageWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_GETSTORAGE)) {
        getStorage()
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(
            this, *PERMISSION_GETSTORAGE
        )
    ) {
        showStorageRationale(EditProfileActivityGetStoragePermissionRequest(this))
    } else {
        ActivityCompat.requestPermissions(
            this, PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE
        )
    }
}

fun EditProfileActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_GETSTORAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getStorage()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        this, *PERMISSION_GETSTORAGE
                    )
                ) {
                    onNeverAskAgainRationale()
                }
            }
        }
    }
}
