package com.torritix.utilities

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import kotlin.math.roundToInt

object Utils {
    /**
     * Adds fragment over the container's current one; back returns to it.
     */
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, containerId: Int, tag: String) {
        fragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    fun hideKeyboard(activity: Activity) {
        val view = activity.currentFocus ?: activity.window?.decorView ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Size value given in dp, in pixels of this screen (used for corner radii).
     */
    fun dpToPx(context: Context, value: Int): Int =
        (value * context.resources.displayMetrics.density).roundToInt()
}
