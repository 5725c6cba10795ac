/*
 * Typed handle on the shop products screen layout, exposing its product list, its header and
 * footer text views and one bindable ShopSubcategory. The subcategory is written only through the
 * abstract setSubcategory, which the concrete subclass implements to mark the binding dirty and
 * schedule a rebind. getSubcategory reads the same field back. The inflate and bind entry points
 * resolve R.layout.shop_products_fragment, and the overloads without a component pass
 * DataBindingUtil's default component on.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.shop.model.ShopSubcategory;
import com.zenmelin.puppr.views.PupprTextView;

public abstract class ShopProductsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvProducts;

  @NonNull
  public final PupprTextView tvFooter;

  @NonNull
  public final PupprTextView tvHeader;

  /**
   * Holds the subcategory last given to setSubcategory. It is null until then, so readers must
   * allow for null.
   */
  @Bindable
  protected ShopSubcategory mSubcategory;

  /**
   * The three views arrive already resolved from the inflated hierarchy, in list, footer, header
   * order.
   */
  protected ShopProductsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvProducts, PupprTextView tvFooter, PupprTextView tvHeader) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvProducts = rvProducts;
    this.tvFooter = tvFooter;
    this.tvHeader = tvHeader;
  }

  /**
   * The subclass stores the value in mSubcategory, sets a dirty bit and requests a rebind, so the
   * header and footer update on a later pass rather than during this call.
   */
  public abstract void setSubcategory(@Nullable ShopSubcategory subcategory);

  @Nullable
  public ShopSubcategory getSubcategory() {
    return mSubcategory;
  }

  @NonNull
  public static ShopProductsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopProductsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Delegates inflation to the base class with this layout id; root becomes the parent only when
    // attachToRoot is true.
    return ViewDataBinding.<ShopProductsFragmentBinding>inflateInternal(inflater, R.layout.shop_products_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ShopProductsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopProductsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Detached inflation, with a null parent and attachToRoot set to false.
    return ViewDataBinding.<ShopProductsFragmentBinding>inflateInternal(inflater, R.layout.shop_products_fragment, null, false, component);
  }

  public static ShopProductsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShopProductsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds the binding for a view already inflated from this layout; the cast assumes that
    // layout.
    return (ShopProductsFragmentBinding)bind(component, view, R.layout.shop_products_fragment);
  }
}
