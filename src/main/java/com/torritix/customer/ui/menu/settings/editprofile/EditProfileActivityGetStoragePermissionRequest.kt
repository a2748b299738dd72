/*
 * Holds the activity weakly, so a pending rationale dialog doesn't keep it alive; proceed asks
 * again only while the activity exists, and cancel does nothing.
 */
package com.torritix.customer.ui.menu.settings.editprofile

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionRequest
import java.lang.ref.WeakReference

internal class EditProfileActivityGetStoragePermissionRequest(target: EditProfileActivity) :
    PermissionRequest {
    private val weakTarget: WeakReference<EditProfileActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_GETSTORAGE, REQUEST_GETSTORAGE)
    }

    override fun cancel() {
    }
}
