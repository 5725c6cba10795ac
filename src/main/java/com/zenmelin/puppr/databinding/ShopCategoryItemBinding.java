/*
 * Typed handle on the shop category item layout, exposing its image and text views as final
 * fields. Callers get an instance either by inflating R.layout.shop_category_item or by binding a
 * view already inflated from it. The overloads without a component argument pass DataBindingUtil's
 * default component to the deprecated overloads that take one, and those hand off to the
 * ViewDataBinding base class.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.views.PupprImageView;
import com.zenmelin.puppr.views.PupprTextView;

public abstract class ShopCategoryItemBinding extends ViewDataBinding {
  @NonNull
  public final PupprImageView ivCategory;

  @NonNull
  public final PupprTextView tvCategory;

  /**
   * Subclasses pass in the views already looked up from the inflated hierarchy. The base
   * constructor receives the root and the number of observable fields the binding tracks.
   */
  protected ShopCategoryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PupprImageView ivCategory, PupprTextView tvCategory) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCategory = ivCategory;
    this.tvCategory = tvCategory;
  }

  @NonNull
  public static ShopCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout and returns the binding created for it. With
    // attachToRoot false, root only supplies layout parameters and the view is not added to it.
    return ViewDataBinding.<ShopCategoryItemBinding>inflateInternal(inflater, R.layout.shop_category_item, root, attachToRoot, component);
  }

  @NonNull
  public static ShopCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the layout's root layout attributes are not resolved against any parent,
    // and the view comes back unattached.
    return ViewDataBinding.<ShopCategoryItemBinding>inflateInternal(inflater, R.layout.shop_category_item, null, false, component);
  }

  public static ShopCategoryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShopCategoryItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for a view inflated from this same layout; the cast assumes the layout
    // id matches this class.
    return (ShopCategoryItemBinding)bind(component, view, R.layout.shop_category_item);
  }
}
