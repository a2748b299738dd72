/*
 * Checks that the Support entry in home's menu starts SupportActivity, and that its grid lists the
 * support services of the backend's seed file, in the same order. The intent home asked to start
 * is taken from its shadow and used to build SupportActivity, so whatever extras home put in it
 * reach the new screen.
 */
package com.torritix.customer.afterbooking

import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.torritix.customer.R
import com.torritix.customer.testutil.BackendRule
import com.torritix.customer.testutil.waitUntil
import com.torritix.customer.ui.home.HomeActivity
import com.torritix.customer.ui.home.support.SupportActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Home's menu opens the support screen, whose grid shows the stand-in backend's support services.
 */
@RunWith(RobolectricTestRunner::class)
class SupportListTest {

    @get:Rule
    val backend = BackendRule()

    @Test
    fun supportListShowsTheServices() {
        backend.signIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<TextView>(R.id.tvMenuSupport).performClick()
        // Under Robolectric the activity is not launched; the shadow records the intent home asked
        // to start.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(SupportActivity::class.java.name, intent.component?.className)

        val support = Robolectric.buildActivity(SupportActivity::class.java, intent).setup().get()
        val list = support.findViewById<RecyclerView>(R.id.rvSupportList)
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Once items are loaded, the flipper must show its second child, index 1.
        assertEquals(1, support.findViewById<ViewFlipper>(R.id.flipperSupport).displayedChild)
        // Lay the grid out so its cells are bound.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // Reads the bound cells in on-screen order, so the names must match the seed in both
        // content and order; a cell left outside the 1920-pixel layout would be missing.
        val names = (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.tvServiceName).text.toString()
        }
        // The stand-in serves the support services of its seed data.
        val seed = JsonParser.parseString(File("stubs/data/backend.json").readText()).asJsonObject
        val expected = seed.getAsJsonArray("support_services").map { it.asJsonObject.get("name").asString }
        assertEquals(expected, names)
    }
}
