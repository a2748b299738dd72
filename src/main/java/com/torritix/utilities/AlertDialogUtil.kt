package com.torritix.utilities

import android.app.Dialog
import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Builds the app's confirmation dialogs.
 */
class AlertDialogUtil private constructor() {

    /**
     * Called with the button the user pressed; the dialog closes either way.
     */
    interface OnOkCancelDialogListener {
        fun onOkButtonClicked()
        fun onCancelButtonClicked()
    }

    /**
     * A dialog with a title, a message and OK/cancel buttons; call show() on it.
     */
    fun createOkCancelDialog(
        context: Context,
        @StringRes title: Int,
        @StringRes message: Int,
        @StringRes okText: Int,
        @StringRes cancelText: Int,
        cancelable: Boolean,
        listener: OnOkCancelDialogListener?
    ): Dialog {
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .setPositiveButton(okText) { dialog, _ ->
                dialog.dismiss()
                listener?.onOkButtonClicked()
            }
            .setNegativeButton(cancelText) { dialog, _ ->
                dialog.dismiss()
                listener?.onCancelButtonClicked()
            }
            .create()
    }

    companion object {
        private val instance = AlertDialogUtil()

        @JvmStatic
        fun getInstance(): AlertDialogUtil = instance
    }
}
