/*
 * Gives typed access to the views of the subscription screen layout, including a pager, two plan
 * buttons with their descriptions, two selection views, a close image and several text views. A
 * subclass finds each view and hands it to the protected constructor, which keeps it in a final
 * field. Every inflate overload ends in inflateInternal with R.layout.iap_subscribe_layout, and
 * every bind overload ends in the library's bind for that layout id. The two-argument and
 * one-argument forms fill in the default DataBindingComponent before delegating.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.views.PupprButton;
import com.zenmelin.puppr.views.PupprTextView;

/**
 * Abstract with a protected constructor, so instances come from the static inflate and bind
 * methods.
 */
public abstract class IapSubscribeLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bone;

  @NonNull
  public final ImageView close;

  @NonNull
  public final PupprTextView legal;

  @NonNull
  public final ImageView paw;

  @NonNull
  public final PupprTextView save;

  @NonNull
  public final PupprTextView savePercent;

  @NonNull
  public final PupprTextView selectPlan;

  @NonNull
  public final View selection1;

  @NonNull
  public final View selection2;

  @NonNull
  public final PupprButton sub1Button;

  @NonNull
  public final PupprTextView sub1Description;

  @NonNull
  public final PupprButton sub2Button;

  @NonNull
  public final PupprTextView sub2Description;

  @NonNull
  public final PupprTextView title;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Parameters follow the field order, which is alphabetical, not the order the views appear in
   * the layout; a subclass must pass them in exactly this order.
   */
  protected IapSubscribeLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bone, ImageView close, PupprTextView legal, ImageView paw, PupprTextView save,
      PupprTextView savePercent, PupprTextView selectPlan, View selection1, View selection2,
      PupprButton sub1Button, PupprTextView sub1Description, PupprButton sub2Button,
      PupprTextView sub2Description, PupprTextView title, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bone = bone;
    this.close = close;
    this.legal = legal;
    this.paw = paw;
    this.save = save;
    this.savePercent = savePercent;
    this.selectPlan = selectPlan;
    this.selection1 = selection1;
    this.selection2 = selection2;
    this.sub1Button = sub1Button;
    this.sub1Description = sub1Description;
    this.sub2Button = sub2Button;
    this.sub2Description = sub2Description;
    this.title = title;
    this.viewPager = viewPager;
  }

  @NonNull
  public static IapSubscribeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default DataBindingComponent set on DataBindingUtil.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IapSubscribeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the inflated tree is added to root; when false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IapSubscribeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<IapSubscribeLayoutBinding>inflateInternal(inflater, R.layout.iap_subscribe_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static IapSubscribeLayoutBinding inflate(@NonNull LayoutInflater inflater, Object component) {
    // Inflates with no parent, so no container layout params apply until the caller adds the view
    // somewhere.
    return ViewDataBinding.<IapSubscribeLayoutBinding>inflateInternal(inflater, R.layout.iap_subscribe_layout, null, false, component);
  }

  public static IapSubscribeLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IapSubscribeLayoutBinding bind(@NonNull View view, Object component) {
    // The library bind returns the general ViewDataBinding for this layout id, so the result is
    // cast to this type.
    return (IapSubscribeLayoutBinding)bind(component, view, R.layout.iap_subscribe_layout);
  }
}
