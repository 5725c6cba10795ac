/*
 * Typed handle on the store layout. It exposes four image views and a title text view as final
 * fields and declares no bindable variables. Instances come from inflating R.layout.store, either
 * attached to a parent or detached, or from binding a view already inflated from it. The overloads
 * without a component pass DataBindingUtil's default component to the deprecated ones, which
 * delegate to ViewDataBinding.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.views.PupprTextView;

public abstract class StoreBinding extends ViewDataBinding {
  @NonNull
  public final ImageView bone;

  @NonNull
  public final ImageView chatBubble;

  @NonNull
  public final ImageView headerDog;

  @NonNull
  public final ImageView paw;

  @NonNull
  public final PupprTextView title;

  /**
   * The five views arrive already looked up, and the base constructor gets the root view and the
   * local field count.
   */
  protected StoreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bone, ImageView chatBubble, ImageView headerDog, ImageView paw,
      PupprTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bone = bone;
    this.chatBubble = chatBubble;
    this.headerDog = headerDog;
    this.paw = paw;
    this.title = title;
  }

  @NonNull
  public static StoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.store and returns the binding created for it; root becomes
    // the parent only when attachToRoot is true.
    return ViewDataBinding.<StoreBinding>inflateInternal(inflater, R.layout.store, root, attachToRoot, component);
  }

  @NonNull
  public static StoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static StoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null parent and attachToRoot false, the view is returned unattached, and its root
    // layout parameters are not resolved against a parent.
    return ViewDataBinding.<StoreBinding>inflateInternal(inflater, R.layout.store, null, false, component);
  }

  public static StoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StoreBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for a view of the store layout; the cast assumes the view was inflated
    // from it.
    return (StoreBinding)bind(component, view, R.layout.store);
  }
}
