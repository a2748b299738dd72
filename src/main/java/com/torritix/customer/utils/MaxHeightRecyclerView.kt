/*
 * Caps the height the parent offers during measuring, so the list wraps its content up to
 * maxHeight and scrolls past it. For example, on an 1800 px screen the default cap is 600.
 */
package com.torritix.customer.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that grows with its items up to maxHeight px (a third of the screen unless set),
 * then scrolls.
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var maxHeight: Int = context.resources.displayMetrics.heightPixels / 3
        set(value) {
            field = value
            // Triggers a new measure pass so that the changed cap takes effect.
            requestLayout()
        }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // UNSPECIFIED, as inside a scrolling parent, becomes AT_MOST maxHeight. Other modes keep
        // their mode with the smaller size. For example, AT_MOST 1000 becomes AT_MOST 600, and
        // EXACTLY 1000 becomes EXACTLY 600.
        val limited = when (View.MeasureSpec.getMode(heightSpec)) {
            View.MeasureSpec.UNSPECIFIED -> View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            else -> View.MeasureSpec.makeMeasureSpec(
                minOf(View.MeasureSpec.getSize(heightSpec), maxHeight),
                View.MeasureSpec.getMode(heightSpec)
            )
        }
        super.onMeasure(widthSpec, limited)
    }
}
