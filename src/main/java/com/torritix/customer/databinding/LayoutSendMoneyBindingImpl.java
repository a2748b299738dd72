/*
 * Concrete binding for layout_send_money with no variables or expressions, so it only locates
 * views. sViewsWithIds gives each view ID a slot in the array that mapBindings fills. Slot 0 is
 * the root, held in mboundView0 because the base class has no field for it. mDirtyFlags marks
 * pending work under the instance lock.
 */
package com.torritix.customer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.torritix.customer.R;
import com.hbb20.CountryCodePicker;

public class LayoutSendMoneyBindingImpl extends LayoutSendMoneyBinding {
   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds;
   private long mDirtyFlags;
   private final RelativeLayout mboundView0;

   static {
      // Eleven ID slots plus the root give the 12 slots requested from mapBindings.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.linear, 1);
      sViewsWithIds.put(R.id.textView10, 2);
      sViewsWithIds.put(R.id.etAddAmount, 3);
      sViewsWithIds.put(R.id.rlPhoneLayout, 4);
      sViewsWithIds.put(R.id.cvCountry, 5);
      sViewsWithIds.put(R.id.countryCodePicker, 6);
      sViewsWithIds.put(R.id.ivCoutry, 7);
      sViewsWithIds.put(R.id.etPhone, 8);
      sViewsWithIds.put(R.id.tvAmtAdded, 9);
      sViewsWithIds.put(R.id.tvAmtWillBe, 10);
      sViewsWithIds.put(R.id.tvSendMoney, 11);
   }

   public LayoutSendMoneyBindingImpl(DataBindingComponent component, View view) {
      this(component, view, mapBindings(component, view, 12, sIncludes, sViewsWithIds));
   }

   private LayoutSendMoneyBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
      // Example: bindings[6], from R.id.countryCodePicker, becomes the first field,
      // countryCodePicker.
      super(component, view, 0, (CountryCodePicker)bindings[6], (LinearLayout)bindings[5], (EditText)bindings[3], (EditText)bindings[8], (ImageView)bindings[7], (LinearLayout)bindings[1], (RelativeLayout)bindings[4], (TextView)bindings[2], (TextView)bindings[9], (TextView)bindings[10], (TextView)bindings[11]);
      this.mDirtyFlags = -1L;
      this.mboundView0 = (RelativeLayout)bindings[0];
      // Clears the root's layout tag once mapping has read it; setRootTag then ties the view to
      // this binding.
      this.mboundView0.setTag(null);
      this.setRootTag(view);
      this.invalidateAll();
   }

   public void invalidateAll() {
      synchronized(this) {
         // Only bit 1 is used; executeBindings resets it to 0.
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

   public boolean setVariable(int variableId, Object variable) {
      // Accepts any ID and stores nothing, as there are no variable fields.
      return true;
   }

   protected void executeBindings() {
      synchronized(this) {
         this.mDirtyFlags = 0L;
      }
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }
}
