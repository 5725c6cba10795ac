/*
 * Typed handle on a shop product row layout. It exposes the buy button, product image, content
 * frame and title and subtitle text views, plus a bindable ShopProduct. The product is assigned
 * through the abstract setProduct, which the subclass implements by storing it in mProduct and
 * requesting a rebind; getProduct returns it. Instances are created by inflating
 * R.layout.shop_products_item or by binding an existing view. The overloads without a component
 * pass DataBindingUtil's default component to the deprecated overloads.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.shop.model.ShopProduct;
import com.zenmelin.puppr.views.PupprButton;
import com.zenmelin.puppr.views.PupprTextView;

public abstract class ShopProductsItemBinding extends ViewDataBinding {
  @NonNull
  public final PupprButton btnBuy;

  @NonNull
  public final ImageView ivProduct;

  @NonNull
  public final FrameLayout llContent;

  @NonNull
  public final PupprTextView tvSubtitle;

  @NonNull
  public final PupprTextView tvTitle;

  /**
   * The product last passed to setProduct, read by the subclass's executeBindings. It is null when
   * nothing has been set.
   */
  @Bindable
  protected ShopProduct mProduct;

  /**
   * The views are handed in already resolved. Their order here must match the order in which the
   * subclass passes them.
   */
  protected ShopProductsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PupprButton btnBuy, ImageView ivProduct, FrameLayout llContent, PupprTextView tvSubtitle,
      PupprTextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBuy = btnBuy;
    this.ivProduct = ivProduct;
    this.llContent = llContent;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  /**
   * The subclass stores the value, sets a dirty bit under a lock and schedules a rebind. The views
   * therefore change on a later pass, not during this call.
   */
  public abstract void setProduct(@Nullable ShopProduct product);

  @Nullable
  public ShopProduct getProduct() {
    return mProduct;
  }

  @NonNull
  public static ShopProductsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopProductsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root still provides the layout parameters for the row's root view
    // but does not receive the row as a child.
    return ViewDataBinding.<ShopProductsItemBinding>inflateInternal(inflater, R.layout.shop_products_item, root, attachToRoot, component);
  }

  @NonNull
  public static ShopProductsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ShopProductsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates the row detached, with no parent.
    return ViewDataBinding.<ShopProductsItemBinding>inflateInternal(inflater, R.layout.shop_products_item, null, false, component);
  }

  public static ShopProductsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ShopProductsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Recovers the binding for a row view of this layout; the cast assumes the view came from it.
    return (ShopProductsItemBinding)bind(component, view, R.layout.shop_products_item);
  }
}
