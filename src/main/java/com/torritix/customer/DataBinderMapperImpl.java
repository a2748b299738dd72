/*
 * Maps this app's two data-bound layouts, activity_user_wallet and layout_send_money, to their
 * generated binding classes. getDataBinder turns a resource layout ID into a local constant
 * through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag and builds the matching Impl.
 * getLayoutId goes the other way, from a tag string to a resource ID. Static initializers fill all
 * the lookup tables, so they are ready before any method runs.
 */
package com.torritix.customer;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torritix.customer.databinding.ActivityUserWalletBindingImpl;
import com.torritix.customer.databinding.LayoutSendMoneyBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
   private static final int LAYOUT_ACTIVITYUSERWALLET = 1;
   private static final int LAYOUT_LAYOUTSENDMONEY = 2;
   /**
    * Maps a resource layout ID to a local constant. get returns 0 for unknown keys, which is why
    * the constants start at 1.
    */
   private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

   /**
    * Adds the base-adapters mapper so that it is also consulted for layouts not handled here.
    */
   public List<DataBinderMapper> collectDependencies() {
      ArrayList<DataBinderMapper> list = new ArrayList<>(1);
      list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return list;
   }

   public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      // Zero means the layout is not one of the two listed, so the method falls through to return
      // null.
      if (localizedLayoutId > 0) {
         Object tag = view.getTag();
         if (tag == null) {
            throw new RuntimeException("view must have a tag");
         }

         StringBuilder message;
         // Example: R.layout.layout_send_money looks up to 2, so this branch runs and the tag must
         // equal layout/layout_send_money_0.
         if (localizedLayoutId != LAYOUT_ACTIVITYUSERWALLET) {
            if (localizedLayoutId == LAYOUT_LAYOUTSENDMONEY) {
               if (!"layout/layout_send_money_0".equals(tag)) {
                  message = new StringBuilder();
                  message.append("The tag for layout_send_money is invalid. Received: ");
                  message.append(tag);
                  throw new IllegalArgumentException(message.toString());
               }

               return new LayoutSendMoneyBindingImpl(component, view);
            }
         } else {
            if (!"layout/activity_user_wallet_0".equals(tag)) {
               message = new StringBuilder();
               message.append("The tag for activity_user_wallet is invalid. Received: ");
               message.append(tag);
               throw new IllegalArgumentException(message.toString());
            }

            return new ActivityUserWalletBindingImpl(component, view);
         }
      }

      return null;
   }

   public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      if (views != null && views.length != 0) {
         // Only the first view's tag is checked. Neither known layout gets a binding here, so
         // every path returns null.
         if (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
         }

         return null;
      } else {
         return null;
      }
   }

   public int getLayoutId(String tag) {
      Integer layoutId;
      // A null tag, or one not in the table, yields 0.
      if (tag == null) {
         layoutId = null;
      } else {
         layoutId = DataBinderMapperImpl.InnerLayoutIdLookup.sKeys.get(tag);
      }

      if (layoutId != null) {
         return layoutId.intValue();
      } else {
         return 0;
      }
   }

   public String convertBrIdToString(int id) {
      // Only ID 0 has a name. SparseArray.get returns null for any other ID.
      return DataBinderMapperImpl.InnerBrLookup.sKeys.get(id);
   }

   static {
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_user_wallet, LAYOUT_ACTIVITYUSERWALLET);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_send_money, LAYOUT_LAYOUTSENDMONEY);
   }

   /**
    * Held in a nested class so the table is built on first use, per Java class initialization.
    */
   private static class InnerBrLookup {
      static final SparseArray<String> sKeys = new SparseArray<>(1);

      static {
         sKeys.put(0, "_all");
      }
   }

   private static class InnerLayoutIdLookup {
      static final HashMap<String, Integer> sKeys = new HashMap<>(2);

      static {
         sKeys.put("layout/activity_user_wallet_0", R.layout.activity_user_wallet);
         sKeys.put("layout/layout_send_money_0", R.layout.layout_send_money);
      }
   }
}
