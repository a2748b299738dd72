/*
 * Abstract binding for the layout_send_money layout. Each view with an ID, including a
 * CountryCodePicker, is a public final field, and static factories inflate the layout or bind an
 * existing view. The short overloads add DataBindingUtil's default component and delegate to the
 * deprecated ones, which call the ViewDataBinding helpers with R.layout.layout_send_money.
 * LayoutSendMoneyBindingImpl fills the fields through the protected constructor.
 */
package com.torritix.customer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torritix.customer.R;
import com.hbb20.CountryCodePicker;

public abstract class LayoutSendMoneyBinding extends ViewDataBinding {
   public final CountryCodePicker countryCodePicker;
   public final LinearLayout cvCountry;
   public final EditText etAddAmount;
   public final EditText etPhone;
   public final ImageView ivCoutry;
   public final LinearLayout linear;
   public final RelativeLayout rlPhoneLayout;
   public final TextView textView10;
   public final TextView tvAmtAdded;
   public final TextView tvAmtWillBe;
   public final TextView tvSendMoney;

   /**
    * The root RelativeLayout is not among these fields; the Impl keeps it itself. localFieldCount
    * is passed as 0.
    */
   protected LayoutSendMoneyBinding(Object bindingComponent, View root, int localFieldCount, CountryCodePicker countryCodePicker, LinearLayout cvCountry, EditText etAddAmount, EditText etPhone, ImageView ivCoutry, LinearLayout linear, RelativeLayout rlPhoneLayout, TextView textView10, TextView tvAmtAdded, TextView tvAmtWillBe, TextView tvSendMoney) {
      super(bindingComponent, root, localFieldCount);
      this.countryCodePicker = countryCodePicker;
      this.cvCountry = cvCountry;
      this.etAddAmount = etAddAmount;
      this.etPhone = etPhone;
      this.ivCoutry = ivCoutry;
      this.linear = linear;
      this.rlPhoneLayout = rlPhoneLayout;
      this.textView10 = textView10;
      this.tvAmtAdded = tvAmtAdded;
      this.tvAmtWillBe = tvAmtWillBe;
      this.tvSendMoney = tvSendMoney;
   }

   public static LayoutSendMoneyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static LayoutSendMoneyBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
      // The cast relies on the mapper building a LayoutSendMoneyBindingImpl for this layout ID.
      return (LayoutSendMoneyBinding)inflateInternal(inflater, R.layout.layout_send_money, root, attachToRoot, component);
   }

   public static LayoutSendMoneyBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static LayoutSendMoneyBinding inflate(LayoutInflater inflater, Object component) {
      // Has no parent, so the inflated root is left unattached.
      return (LayoutSendMoneyBinding)inflateInternal(inflater, R.layout.layout_send_money, null, false, component);
   }

   public static LayoutSendMoneyBinding bind(View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   public static LayoutSendMoneyBinding bind(View view, Object component) {
      // The view's tag must be layout/layout_send_money_0, otherwise the mapper throws. A null tag
      // gives RuntimeException.
      return (LayoutSendMoneyBinding)bind(component, view, R.layout.layout_send_money);
   }
}
