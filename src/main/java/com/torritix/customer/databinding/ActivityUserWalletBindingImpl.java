/*
 * Concrete binding for activity_user_wallet that has no variables or expressions, so its work is
 * locating views. sViewsWithIds assigns each view ID a slot in the array that mapBindings fills
 * from the inflated tree, with slot 0 for the root. mDirtyFlags records pending bindings under the
 * instance lock: invalidateAll sets it and requests a rebind, and executeBindings clears it.
 */
package com.torritix.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torritix.customer.R;

public class ActivityUserWalletBindingImpl extends ActivityUserWalletBinding {
   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   private long mDirtyFlags;

   static {
      // Slots 1 to 14 plus the root at 0 give the 15 slots requested below.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.toolbar, 1);
      sViewsWithIds.put(R.id.rl_header, 2);
      sViewsWithIds.put(R.id.backbtn, 3);
      sViewsWithIds.put(R.id.left, 4);
      sViewsWithIds.put(R.id.right, 5);
      sViewsWithIds.put(R.id.balanceLayout, 6);
      sViewsWithIds.put(R.id.tvWalletDesc, 7);
      sViewsWithIds.put(R.id.tvWalletAmtText, 8);
      sViewsWithIds.put(R.id.tvWalletAmt, 9);
      sViewsWithIds.put(R.id.tvRecentRecharge, 10);
      sViewsWithIds.put(R.id.vfRechargeHistory, 11);
      sViewsWithIds.put(R.id.rvRecentRecharges, 12);
      sViewsWithIds.put(R.id.tvSendMoney, 13);
      sViewsWithIds.put(R.id.tvAddMoney, 14);
   }

   public ActivityUserWalletBindingImpl(DataBindingComponent component, View view) {
      this(component, view, mapBindings(component, view, 15, sIncludes, sViewsWithIds));
   }

   private ActivityUserWalletBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
      // Slot order differs from parameter order. For example, bindings[3] from R.id.backbtn
      // becomes backbtn, and bindings[0] becomes the root SwipeRefreshLayout.
      super(component, view, 0, (ImageView)bindings[3], (ConstraintLayout)bindings[6], (Guideline)bindings[4], (Guideline)bindings[5], (RelativeLayout)bindings[2], (RecyclerView)bindings[12], (SwipeRefreshLayout)bindings[0], (Toolbar)bindings[1], (TextView)bindings[14], (TextView)bindings[10], (TextView)bindings[13], (TextView)bindings[9], (TextView)bindings[8], (TextView)bindings[7], (ViewFlipper)bindings[11]);
      // Sets all bits first; invalidateAll then narrows the value to 1.
      this.mDirtyFlags = -1L;
      this.srlWallet.setTag(null);
      this.setRootTag(view);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   public boolean hasPendingBindings() {
      synchronized(this) {
         if (this.mDirtyFlags != 0L) {
            return true;
         }

         return false;
      }
   }

   /**
    * Returns true for any ID and stores nothing, since the class has no variable fields.
    */
   public boolean setVariable(int variableId, Object variable) {
      return true;
   }

   protected void executeBindings() {
      synchronized(this) {
         this.mDirtyFlags = 0L;
      }
   }

   /**
    * There are no observed fields, so a change is never reported.
    */
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }
}
