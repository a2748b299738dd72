/*
 * Starts MainActivity with empty prefs and advances the main looper's clock past the splash delay,
 * so that it starts the tutorial. It then builds the tutorial from the captured intent. It checks
 * for three pages, the first title, and the first-launch flag now saved as false. After five
 * seconds of looper time the pager must stand on page 1.
 */
package com.torritix.customer.tutorial

import android.os.Looper
import android.widget.TextView
import com.torritix.customer.MainActivity
import com.torritix.customer.R
import com.torritix.customer.ui.tutorial.TutorialActivity
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.IS_FIRST_LAUNCH
import me.angeldevil.autoscrollviewpager.AutoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The first launch shows the tutorial, whose three pages move on by themselves.
 */
@RunWith(RobolectricTestRunner::class)
class TutorialTest {

    @Test
    fun pagesMoveOnByThemselves() {
        val app = RuntimeEnvironment.getApplication()
        val looper = shadowOf(Looper.getMainLooper())
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // idleFor moves the paused looper clock forward and runs the delayed splash work at once,
        // with no real waiting.
        looper.idleFor(Duration.ofMillis(MainActivity.SPLASH_DELAY_MS))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TutorialActivity::class.java.name, intent.component?.className)

        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, intent).setup().get()
        val pager = tutorial.findViewById<AutoScrollViewPager>(R.id.vpTutorial)
        assertEquals(3, pager.adapter?.count)
        assertEquals(0, pager.currentItem)
        assertEquals(tutorial.getString(R.string.tutorial_title_order),
            pager.getChildAt(0).findViewById<TextView>(R.id.tvTutorialTitle).text.toString())
        // Seen: the next start no longer opens it.
        assertFalse(SharedPrefs.with(app).getBoolean(IS_FIRST_LAUNCH, true))

        // This is looper time, not wall time. The auto-scroll runs off the same clock, and after
        // five seconds the pager must have moved exactly one page, from 0 to 1.
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(1, pager.currentItem)
    }
}
