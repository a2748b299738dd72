package com.torritix.customer.ui.menu.etokens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.torritix.GeneralFragmentPagerAdapter
import com.torritix.customer.R
import com.torritix.customer.ui.menu.etokens.buy.BuyETokenActivity
import com.torritix.customer.ui.menu.etokens.newt.NewETokensFragment
import com.torritix.customer.ui.menu.etokens.purchased.PurchasedETokensFragment
import com.torritix.utilities.LocaleManager

import kotlinx.android.synthetic.main.activity_etoken.*

import java.util.Locale

/**
 * Water e-tokens: the companies that sell them ("new") and the ones already bought
 * ("purchased"), as two tabs.
 */
class ETokenActivity : AppCompatActivity() {

    companion object {
        // The purchased tab's place, fixed by the order of addFragment.
        private const val TAB_PURCHASED = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_etoken)
        val adapter = GeneralFragmentPagerAdapter(supportFragmentManager)
        adapter.addFragment(NewETokensFragment(), getString(R.string.menu_tab_new))
        adapter.addFragment(PurchasedETokensFragment(), getString(R.string.menu_tab_purchased))
        viewPagerETokens.adapter = adapter
        tabLayoutETokens.setupWithViewPager(viewPagerETokens)
        tvBack.setOnClickListener { onBackPressed() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // NewETokensFragment starts the purchase through this activity. After a purchase the
        // purchased tab is shown; it reloads its list as it resumes.
        if (requestCode == BuyETokenActivity.RQ_BUY_ETOKEN && resultCode == Activity.RESULT_OK) {
            viewPagerETokens.currentItem = TAB_PURCHASED
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleManager.setLocale(newBase!!))
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.setLocale(Locale(LocaleManager.getLanguage(this)))
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
