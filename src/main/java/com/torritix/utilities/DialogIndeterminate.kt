package com.torritix.utilities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A spinner over the screen while a request runs. Without a context it shows nothing.
 */
class DialogIndeterminate(private val context: Context?) {

    private var dialog: Dialog? = null

    /**
     * Shows the spinner when isLoading, hides it otherwise.
     */
    fun show(isLoading: Boolean) {
        if (isLoading) {
            if (context == null || (context is Activity && context.isFinishing)) return
            val current = dialog ?: create(context).also { dialog = it }
            if (!current.isShowing) current.show()
        } else {
            dialog?.takeIf { it.isShowing }?.dismiss()
        }
    }

    private fun create(context: Context): Dialog {
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(ProgressBar(context).apply { isIndeterminate = true })
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
        }
    }
}
