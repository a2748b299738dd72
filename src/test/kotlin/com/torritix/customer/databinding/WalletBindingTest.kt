/*
 * Inflates the wallet screen and the send-money layout through data binding in a bare Activity.
 * assertSame then checks that each binding field is the very view found under that id, not merely
 * an equal one. The wallet layout becomes the activity's content, so its ids are looked up on the
 * activity. The send-money layout is only inflated, so its ids are looked up under its own root.
 */
package com.torritix.customer.databinding

import android.app.Activity
import android.view.View
import androidx.databinding.DataBindingUtil
import com.torritix.customer.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The wallet layouts bind through DataBindingUtil: the generated mapper picks the binding by the
 * root tag, and every binding field is the layout's view of that id.
 */
@RunWith(RobolectricTestRunner::class)
class WalletBindingTest {

    @Test
    fun walletLayoutsBindTheirViews() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        // The theme is set before either layout is inflated, so the layouts' theme attributes
        // resolve against it.
        activity.setTheme(R.style.AppTheme)

        val wallet: ActivityUserWalletBinding =
            DataBindingUtil.setContentView(activity, R.layout.activity_user_wallet)
        fun byId(id: Int): View = activity.findViewById(id)
        // srlWallet is both the layout's root and its own binding field, as the next line also
        // checks.
        assertSame(byId(R.id.srlWallet), wallet.root)
        assertSame(wallet.root, wallet.srlWallet)
        assertSame(byId(R.id.toolbar), wallet.toolbar)
        assertSame(byId(R.id.rl_header), wallet.rlHeader)
        assertSame(byId(R.id.backbtn), wallet.backbtn)
        assertSame(byId(R.id.left), wallet.left)
        assertSame(byId(R.id.right), wallet.right)
        assertSame(byId(R.id.balanceLayout), wallet.balanceLayout)
        assertSame(byId(R.id.tvWalletDesc), wallet.tvWalletDesc)
        assertSame(byId(R.id.tvWalletAmtText), wallet.tvWalletAmtText)
        assertSame(byId(R.id.tvWalletAmt), wallet.tvWalletAmt)
        assertSame(byId(R.id.tvRecentRecharge), wallet.tvRecentRecharge)
        assertSame(byId(R.id.vfRechargeHistory), wallet.vfRechargeHistory)
        assertSame(byId(R.id.rvRecentRecharges), wallet.rvRecentRecharges)
        assertSame(byId(R.id.tvSendMoney), wallet.tvSendMoney)
        assertSame(byId(R.id.tvAddMoney), wallet.tvAddMoney)
        // getBinding on the root returns the same binding object, so code that holds only the root
        // view can reach the binding.
        assertSame(wallet, DataBindingUtil.getBinding<ActivityUserWalletBinding>(wallet.root))

        // Inflated with no parent and never attached, so its views are looked up under send.root
        // rather than on the activity.
        val send = LayoutSendMoneyBinding.inflate(activity.layoutInflater)
        val root = send.root
        assertSame(root.findViewById<View>(R.id.linear), send.linear)
        // Binding field names follow the ids as written, including textView10 and ivCoutry.
        assertSame(root.findViewById<View>(R.id.textView10), send.textView10)
        assertSame(root.findViewById<View>(R.id.etAddAmount), send.etAddAmount)
        assertSame(root.findViewById<View>(R.id.rlPhoneLayout), send.rlPhoneLayout)
        assertSame(root.findViewById<View>(R.id.cvCountry), send.cvCountry)
        assertSame(root.findViewById<View>(R.id.countryCodePicker), send.countryCodePicker)
        assertSame(root.findViewById<View>(R.id.ivCoutry), send.ivCoutry)
        assertSame(root.findViewById<View>(R.id.etPhone), send.etPhone)
        assertSame(root.findViewById<View>(R.id.tvAmtAdded), send.tvAmtAdded)
        assertSame(root.findViewById<View>(R.id.tvAmtWillBe), send.tvAmtWillBe)
        assertSame(root.findViewById<View>(R.id.tvSendMoney), send.tvSendMoney)
    }
}
