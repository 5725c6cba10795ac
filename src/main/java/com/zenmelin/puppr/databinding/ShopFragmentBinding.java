/*
 * Typed handle on the shop fragment layout, whose one exposed view is the RecyclerView rvShop.
 * Instances come from inflating R.layout.shop_fragment or from binding an existing view. The
 * overloads without a component forward DataBindingUtil's default component to the deprecated
 * ones, which delegate to ViewDataBinding.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmelin.puppr.R;

public abstract class ShopFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView rvShop;

  /**
   * Takes the RecyclerView already found in the inflated tree and stores it after the base
   * constructor has recorded the root.
   */
  protected ShopFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView rvShop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rvShop = rvShop;
  }

  @NonNull
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated view is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<ShopFragmentBinding>inflateInternal(inflater, R.layout.shop_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the view comes back detached and without layout parameters taken from
    // a parent.
    return ViewDataBinding.<ShopFragmentBinding>inflateInternal(inflater, R.layout.shop_fragment, null, false, component);
  }

  public static ShopFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShopFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding tied to a view of this layout; the cast relies on the layout id
    // matching.
    return (ShopFragmentBinding)bind(component, view, R.layout.shop_fragment);
  }
}
