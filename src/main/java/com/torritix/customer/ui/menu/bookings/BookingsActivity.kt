/*
 * Shows two tabs of bookings, past and upcoming, each backed by its own BookingsListFragment that
 * differs only in its "type" argument. Both fragments go into one pager, which is then linked to
 * the tab strip. The context and any override configuration are set to the language LocaleManager
 * reports.
 */
package com.torritix.customer.ui.menu.bookings

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.torritix.GeneralFragmentPagerAdapter
import com.torritix.customer.R
import com.torritix.utilities.LocaleManager
import com.google.android.material.tabs.TabLayout
import java.util.Locale

class BookingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bookings)

        setAdapter()

        findViewById<TextView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    private fun setAdapter() {
        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        val pastArgs = Bundle()
        val pastFragment = BookingsListFragment()
        // This key and value are the only thing that sets this fragment apart from the upcoming
        // one created below.
        pastArgs.putString("type", "PAST")
        pastFragment.arguments = pastArgs
        adapter.addFragment(pastFragment, getString(R.string.past))

        val upcomingArgs = Bundle()
        val upcomingFragment = BookingsListFragment()
        upcomingArgs.putString("type", "UPCOMING")
        upcomingFragment.arguments = upcomingArgs

        adapter.addFragment(upcomingFragment, getString(R.string.uncoming))
        val viewPagerBookings = findViewById<ViewPager>(R.id.viewPagerBookings)
        viewPagerBookings.adapter = adapter
        // The tabs are built from the adapter's pages, so this call must come after the adapter is
        // set.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPagerBookings)
    }

    override fun attachBaseContext(newBase: Context?) {
        // The non-null assertion throws if newBase is null.
        super.attachBaseContext(
            LocaleManager.setLocale(
                newBase!!
            )
        )
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // A null configuration is passed on unchanged; otherwise its locale is replaced before the
        // superclass applies it.
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
