/*
 * Gives typed access to the views of the live-chat subscription layout: an image and four text
 * views. The protected constructor stores the views a subclass has found. The inflate overloads
 * end in inflateInternal with R.layout.iap_subscribe_livechat_layout, and the bind overloads end
 * in the library bind for that same id. The shorter overloads supply DataBindingUtil's default
 * component.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.views.PupprTextView;

/**
 * Abstract, so callers obtain instances only through the static factories.
 */
public abstract class IapSubscribeLivechatLayoutBinding extends ViewDataBinding {
  @NonNull
  public final PupprTextView anchor;

  @NonNull
  public final PupprTextView description;

  @NonNull
  public final ImageView image;

  @NonNull
  public final PupprTextView subtitle;

  @NonNull
  public final PupprTextView subtitle2;

  /**
   * Parameters follow the alphabetical field order, not the layout order, and a subclass must
   * match it.
   */
  protected IapSubscribeLivechatLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, PupprTextView anchor, PupprTextView description, ImageView image,
      PupprTextView subtitle, PupprTextView subtitle2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.anchor = anchor;
    this.description = description;
    this.image = image;
    this.subtitle = subtitle;
    this.subtitle2 = subtitle2;
  }

  @NonNull
  public static IapSubscribeLivechatLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static IapSubscribeLivechatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the tree is returned
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static IapSubscribeLivechatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<IapSubscribeLivechatLayoutBinding>inflateInternal(inflater, R.layout.iap_subscribe_livechat_layout, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static IapSubscribeLivechatLayoutBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    // No parent, so the root view has no container layout params yet.
    return ViewDataBinding.<IapSubscribeLivechatLayoutBinding>inflateInternal(inflater, R.layout.iap_subscribe_livechat_layout, null, false, component);
  }

  public static IapSubscribeLivechatLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static IapSubscribeLivechatLayoutBinding bind(@NonNull View view, Object component) {
    // Cast because the library bind is typed as the general ViewDataBinding.
    return (IapSubscribeLivechatLayoutBinding)bind(component, view, R.layout.iap_subscribe_livechat_layout);
  }
}
