/*
 * Abstract binding for the activity_user_wallet layout. It exposes each view that has an ID as a
 * public final field and offers static factories that either inflate the layout or bind an already
 * inflated view. The short overloads pass DataBindingUtil's default component to the deprecated
 * ones, which call the ViewDataBinding helpers with R.layout.activity_user_wallet.
 * ActivityUserWalletBindingImpl supplies the views through the protected constructor.
 */
package com.torritix.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torritix.customer.R;

public abstract class ActivityUserWalletBinding extends ViewDataBinding {
   public final ImageView backbtn;
   public final ConstraintLayout balanceLayout;
   public final Guideline left;
   public final Guideline right;
   public final RelativeLayout rlHeader;
   public final RecyclerView rvRecentRecharges;
   /**
    * Root of the layout. The Impl fills it from bindings slot 0.
    */
   public final SwipeRefreshLayout srlWallet;
   public final Toolbar toolbar;
   public final TextView tvAddMoney;
   public final TextView tvRecentRecharge;
   public final TextView tvSendMoney;
   public final TextView tvWalletAmt;
   public final TextView tvWalletAmtText;
   public final TextView tvWalletDesc;
   public final ViewFlipper vfRechargeHistory;

   /**
    * The subclass locates the views before passing them in. localFieldCount is the number of
    * observable fields, which the Impl passes as 0.
    */
   protected ActivityUserWalletBinding(Object bindingComponent, View root, int localFieldCount, ImageView backbtn, ConstraintLayout balanceLayout, Guideline left, Guideline right, RelativeLayout rlHeader, RecyclerView rvRecentRecharges, SwipeRefreshLayout srlWallet, Toolbar toolbar, TextView tvAddMoney, TextView tvRecentRecharge, TextView tvSendMoney, TextView tvWalletAmt, TextView tvWalletAmtText, TextView tvWalletDesc, ViewFlipper vfRechargeHistory) {
      super(bindingComponent, root, localFieldCount);
      this.backbtn = backbtn;
      this.balanceLayout = balanceLayout;
      this.left = left;
      this.right = right;
      this.rlHeader = rlHeader;
      this.rvRecentRecharges = rvRecentRecharges;
      this.srlWallet = srlWallet;
      this.toolbar = toolbar;
      this.tvAddMoney = tvAddMoney;
      this.tvRecentRecharge = tvRecentRecharge;
      this.tvSendMoney = tvSendMoney;
      this.tvWalletAmt = tvWalletAmt;
      this.tvWalletAmtText = tvWalletAmtText;
      this.tvWalletDesc = tvWalletDesc;
      this.vfRechargeHistory = vfRechargeHistory;
   }

   /**
    * When attachToRoot is true, the inflated view is added to root, as with LayoutInflater.
    */
   public static ActivityUserWalletBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ActivityUserWalletBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
      // The cast relies on the mapper building an ActivityUserWalletBindingImpl for this layout
      // ID.
      return (ActivityUserWalletBinding)inflateInternal(inflater, R.layout.activity_user_wallet, root, attachToRoot, component);
   }

   public static ActivityUserWalletBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ActivityUserWalletBinding inflate(LayoutInflater inflater, Object component) {
      // Inflates with no parent, so the root is not attached anywhere.
      return (ActivityUserWalletBinding)inflateInternal(inflater, R.layout.activity_user_wallet, null, false, component);
   }

   public static ActivityUserWalletBinding bind(View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static ActivityUserWalletBinding bind(View view, Object component) {
      // The mapper requires the view's tag to be layout/activity_user_wallet_0. A missing tag
      // raises RuntimeException and a different tag raises IllegalArgumentException.
      return (ActivityUserWalletBinding)bind(component, view, R.layout.activity_user_wallet);
   }
}
