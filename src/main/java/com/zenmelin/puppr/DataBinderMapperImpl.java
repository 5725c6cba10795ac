/*
 * Turns an inflated layout's root view into its data-binding object. A layout resource id is first
 * translated to a dense internal code, the root view's tag is checked against the tag expected for
 * that layout, and the matching binding class is then constructed. getLayoutId runs the reverse
 * lookup, from a tag string to a layout resource id, and convertBrIdToString names binding
 * variables by id. All lookup tables are static and are filled once in initializers.
 * collectDependencies reports the data-binding library's base-adapters mapper as the single
 * dependency.
 */
package com.zenmelin.puppr;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.dogtrainer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.ChatBubbleBinding;
import app.databinding.LessonBinding;
import app.databinding.TextCardBinding;
import app.databinding.DoneButtonBinding;
import app.databinding.VideoCardBinding;
import app.databinding.StepBinding;
import app.databinding.TextBinding;
import app.databinding.DogHeaderBinding;
import app.databinding.CategoryBinding;
import app.databinding.ShopListBinding;
import app.databinding.ShopSubcategoryBinding;
import app.databinding.ShopProductBinding;
import app.databinding.PlanSelectionBinding;
import app.databinding.PlanSelectionLayoutBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
   /**
    * Codes start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
    * treats 0 as an unknown layout. Each of the 13 layouts has its own code.
    */
   private static final int LAYOUT_CLICKER = 1;
   private static final int LAYOUT_IAPSUBSCRIBELAYOUT = 2;
   private static final int LAYOUT_IAPSUBSCRIBELIVECHATLAYOUT = 3;
   private static final int LAYOUT_LESSONFOOTERDONE = 4;
   private static final int LAYOUT_LESSONHEADER = 5;
   private static final int LAYOUT_LESSONITEM = 6;
   private static final int LAYOUT_LESSONTIPITEM = 7;
   private static final int LAYOUT_LIVECHAT = 8;
   private static final int LAYOUT_SHOPCATEGORYITEM = 9;
   private static final int LAYOUT_SHOPFRAGMENT = 10;
   private static final int LAYOUT_SHOPPRODUCTSFRAGMENT = 11;
   private static final int LAYOUT_SHOPPRODUCTSITEM = 12;
   private static final int LAYOUT_STORE = 13;
   private static final SparseIntArray layoutIds = new SparseIntArray(13);

   static {
      // Registers each layout resource id against its code. A layout missing from this table is
      // never bound by getDataBinder.
      layoutIds.put(R.layout.clicker, LAYOUT_CLICKER);
      layoutIds.put(R.layout.iap_subscribe_layout, LAYOUT_IAPSUBSCRIBELAYOUT);
      layoutIds.put(R.layout.iap_subscribe_livechat_layout, LAYOUT_IAPSUBSCRIBELIVECHATLAYOUT);
      layoutIds.put(R.layout.lesson_footer_done, LAYOUT_LESSONFOOTERDONE);
      layoutIds.put(R.layout.lesson_header, LAYOUT_LESSONHEADER);
      layoutIds.put(R.layout.lesson_item, LAYOUT_LESSONITEM);
      layoutIds.put(R.layout.lesson_tip_item, LAYOUT_LESSONTIPITEM);
      layoutIds.put(R.layout.livechat, LAYOUT_LIVECHAT);
      layoutIds.put(R.layout.shop_category_item, LAYOUT_SHOPCATEGORYITEM);
      layoutIds.put(R.layout.shop_fragment, LAYOUT_SHOPFRAGMENT);
      layoutIds.put(R.layout.shop_products_fragment, LAYOUT_SHOPPRODUCTSFRAGMENT);
      layoutIds.put(R.layout.shop_products_item, LAYOUT_SHOPPRODUCTSITEM);
      layoutIds.put(R.layout.store, LAYOUT_STORE);
   }

   /**
    * Returns a list of one entry: the base-adapters mapper from the data-binding library.
    */
   @Override
   public List collectDependencies() {
      ArrayList result = new ArrayList(1);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return result;
   }

   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // E.g. R.layout.store gives 13, and a resource id not registered above gives 0.
      int localizedLayoutId = layoutIds.get(layoutId);
      if(localizedLayoutId > 0) {
         Object tag = view.getTag();
         // For any registered layout, a root view without a tag throws here, before any tag
         // comparison.
         if(tag == null) {
            throw new RuntimeException("view must have a tag");
         } else {
            switch(localizedLayoutId) {
            case LAYOUT_CLICKER:
               // Each case accepts only its own layout's tag ending in _0 and otherwise throws
               // IllegalArgumentException naming the layout. The binding class built need not
               // share the layout's name; e.g. clicker yields LessonBinding.
               if(!"layout/clicker_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for clicker is invalid. Received: " + tag);
               }

               return new LessonBinding(component, view);
            case LAYOUT_IAPSUBSCRIBELAYOUT:
               // iap_subscribe_layout has two variants, told apart by the resource folder in the
               // tag. A layout-v21 tag builds PlanSelectionLayoutBinding, a plain layout tag
               // builds PlanSelectionBinding, and any other tag throws.
               if("layout-v21/iap_subscribe_layout_0".equals(tag)) {
                  return new PlanSelectionLayoutBinding(component, view);
               } else if(!"layout/iap_subscribe_layout_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for iap_subscribe_layout is invalid. Received: " + tag);
               } else {
                  return new PlanSelectionBinding(component, view);
               }
            case LAYOUT_IAPSUBSCRIBELIVECHATLAYOUT:
               if(!"layout/iap_subscribe_livechat_layout_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for iap_subscribe_livechat_layout is invalid. Received: " + tag);
               }

               return new TextCardBinding(component, view);
            case LAYOUT_LESSONFOOTERDONE:
               if(!"layout/lesson_footer_done_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for lesson_footer_done is invalid. Received: " + tag);
               }

               return new DoneButtonBinding(component, view);
            case LAYOUT_LESSONHEADER:
               if(!"layout/lesson_header_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for lesson_header is invalid. Received: " + tag);
               }

               return new VideoCardBinding(component, view);
            case LAYOUT_LESSONITEM:
               if(!"layout/lesson_item_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for lesson_item is invalid. Received: " + tag);
               }

               return new StepBinding(component, view);
            case LAYOUT_LESSONTIPITEM:
               if(!"layout/lesson_tip_item_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for lesson_tip_item is invalid. Received: " + tag);
               }

               return new TextBinding(component, view);
            case LAYOUT_LIVECHAT:
               if(!"layout/livechat_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for livechat is invalid. Received: " + tag);
               }

               return new DogHeaderBinding(component, view);
            case LAYOUT_SHOPCATEGORYITEM:
               if(!"layout/shop_category_item_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for shop_category_item is invalid. Received: " + tag);
               }

               return new CategoryBinding(component, view);
            case LAYOUT_SHOPFRAGMENT:
               if(!"layout/shop_fragment_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for shop_fragment is invalid. Received: " + tag);
               }

               return new ShopListBinding(component, view);
            case LAYOUT_SHOPPRODUCTSFRAGMENT:
               if(!"layout/shop_products_fragment_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for shop_products_fragment is invalid. Received: " + tag);
               }

               return new ShopSubcategoryBinding(component, view);
            case LAYOUT_SHOPPRODUCTSITEM:
               if(!"layout/shop_products_item_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for shop_products_item is invalid. Received: " + tag);
               }

               return new ShopProductBinding(component, view);
            case LAYOUT_STORE:
               if(!"layout/store_0".equals(tag)) {
                  throw new IllegalArgumentException("The tag for store is invalid. Received: " + tag);
               }

               return new ChatBubbleBinding(component, view);
            }
         }
      }

      // Reached only when the resource id is not registered, since every code from 1 to 13 has a
      // case that returns or throws.
      return null;
   }

   /**
    * For a registered layout this throws if the first view has no tag. In every case it returns
    * null, so no layout here is bound from a view array.
    */
   @Override
   public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      if(views != null && views.length != 0) {
         int localizedLayoutId = layoutIds.get(layoutId);
         if(localizedLayoutId > 0) {
            if(views[0].getTag() == null) {
               throw new RuntimeException("view must have a tag");
            }
         }

         return null;
      } else {
         return null;
      }
   }

   @Override
   public int getLayoutId(String tag) {
      // A null tag yields 0, the same result as an unregistered tag.
      if(tag == null) {
         return 0;
      }
      // E.g. both layout/iap_subscribe_layout_0 and layout-v21/iap_subscribe_layout_0 give
      // R.layout.iap_subscribe_layout. The null check below avoids unboxing a missing entry.
      Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
      return layoutId == null ? 0 : layoutId;
   }

   @Override
   public String convertBrIdToString(int localId) {
      // Returns null for any id outside 0 to 2, since SparseArray.get returns null for a missing
      // key.
      return InnerBrLookup.sKeys.get(localId);
   }

   /**
    * Kept in a nested class, so the table is built only when convertBrIdToString first reads it.
    */
   private static class InnerBrLookup {
      // The variables of the layouts: product (shop_products_item), subcategory
      // (shop_products_fragment).
      static final SparseArray<String> sKeys = new SparseArray<String>(3);

      static {
         sKeys.put(0, "_all");
         sKeys.put(1, "product");
         sKeys.put(2, "subcategory");
      }
   }

   /**
    * Built on the first call to getLayoutId. It holds 14 entries for 13 layouts because
    * iap_subscribe_layout is reachable under two tags.
    */
   private static class InnerLayoutIdLookup {
      // Root tags, as getDataBinder checks them, to layout ids.
      static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

      static {
         sKeys.put("layout/clicker_0", R.layout.clicker);
         sKeys.put("layout/iap_subscribe_layout_0", R.layout.iap_subscribe_layout);
         sKeys.put("layout-v21/iap_subscribe_layout_0", R.layout.iap_subscribe_layout);
         sKeys.put("layout/iap_subscribe_livechat_layout_0", R.layout.iap_subscribe_livechat_layout);
         sKeys.put("layout/lesson_footer_done_0", R.layout.lesson_footer_done);
         sKeys.put("layout/lesson_header_0", R.layout.lesson_header);
         sKeys.put("layout/lesson_item_0", R.layout.lesson_item);
         sKeys.put("layout/lesson_tip_item_0", R.layout.lesson_tip_item);
         sKeys.put("layout/livechat_0", R.layout.livechat);
         sKeys.put("layout/shop_category_item_0", R.layout.shop_category_item);
         sKeys.put("layout/shop_fragment_0", R.layout.shop_fragment);
         sKeys.put("layout/shop_products_fragment_0", R.layout.shop_products_fragment);
         sKeys.put("layout/shop_products_item_0", R.layout.shop_products_item);
         sKeys.put("layout/store_0", R.layout.store);
      }
   }
}
