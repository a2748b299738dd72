package com.torritix.customer.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.torritix.customer.R
import permissions.dispatcher.PermissionRequest

/**
 * Dialogs around runtime permissions.
 */
object PermissionUtils {

    /**
     * Explains why the permission is needed; Proceed asks again, Cancel gives up.
     */
    fun showRationalDialog(context: Context, @StringRes message: Int, request: PermissionRequest) {
        AlertDialog.Builder(context)
            .setTitle(R.string.util_permission_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.util_proceed) { _, _ -> request.proceed() }
            .setNegativeButton(R.string.util_cancel) { _, _ -> request.cancel() }
            .show()
    }

    /**
     * For a permission denied for good: offers the app's system settings page to grant it there.
     */
    fun showAppSettingsDialog(context: Context, @StringRes message: Int) {
        AlertDialog.Builder(context)
            .setTitle(R.string.util_permission_title)
            .setMessage(message)
            .setPositiveButton(R.string.util_settings) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", context.packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
            .setNegativeButton(R.string.util_cancel, null)
            .show()
    }
}
