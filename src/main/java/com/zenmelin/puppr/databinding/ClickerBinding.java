/*
 * Gives typed access to the views of the clicker layout. A subclass finds each view and passes it
 * to the constructor, which stores it in a final field. Every inflate overload ends in
 * inflateInternal with R.layout.clicker, and every bind overload ends in the library's bind for
 * that same layout id, so each entry point yields a ClickerBinding. The header, step, tip and
 * footer fields are bindings of included layouts, so their inner views are reached through those
 * bindings and not directly.
 */
package com.zenmelin.puppr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmelin.puppr.R;
import com.zenmelin.puppr.flow.screens.ClickerView;

/**
 * Abstract with a protected constructor, so callers cannot build one directly and go through the
 * static inflate and bind methods.
 */
public abstract class ClickerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView arrow;

  @NonNull
  public final LessonFooterDoneBinding clickerFooter;

  @NonNull
  public final LessonHeaderBinding clickerHeader;

  @NonNull
  public final LessonItemBinding clickerStep1;

  @NonNull
  public final LessonItemBinding clickerStep2;

  @NonNull
  public final LessonItemBinding clickerStep3;

  @NonNull
  public final LessonTipItemBinding clickerTip1;

  @NonNull
  public final LessonTipItemBinding clickerTip2;

  @NonNull
  public final LessonTipItemBinding clickerTip3;

  @NonNull
  public final ClickerView clickerView;

  @NonNull
  public final LinearLayout lessonList;

  @NonNull
  public final RelativeLayout overlay;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * The views arrive already located and cast by the subclass; _localFieldCount tells the
   * superclass how many observed fields to track.
   */
  protected ClickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView arrow, LessonFooterDoneBinding clickerFooter, LessonHeaderBinding clickerHeader,
      LessonItemBinding clickerStep1, LessonItemBinding clickerStep2,
      LessonItemBinding clickerStep3, LessonTipItemBinding clickerTip1,
      LessonTipItemBinding clickerTip2, LessonTipItemBinding clickerTip3, ClickerView clickerView,
      LinearLayout lessonList, RelativeLayout overlay, NestedScrollView scrollView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.arrow = arrow;
    this.clickerFooter = clickerFooter;
    this.clickerHeader = clickerHeader;
    this.clickerStep1 = clickerStep1;
    this.clickerStep2 = clickerStep2;
    this.clickerStep3 = clickerStep3;
    this.clickerTip1 = clickerTip1;
    this.clickerTip2 = clickerTip2;
    this.clickerTip3 = clickerTip3;
    this.clickerView = clickerView;
    this.lessonList = lessonList;
    this.overlay = overlay;
    this.scrollView = scrollView;
  }

  @NonNull
  public static ClickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default DataBindingComponent registered with DataBindingUtil, so binding adapters
    // that need a component see the same one the rest of the app uses.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ClickerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ClickerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // root only supplies layout parameters when attachToRoot is false; the inflated tree is then
    // returned without being added to it.
    return ViewDataBinding.<ClickerBinding>inflateInternal(inflater, R.layout.clicker, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ClickerBinding inflate(@NonNull LayoutInflater inflater, Object component) {
    // Inflates with no parent, so the root gets no layout params from a container until the caller
    // adds it to one.
    return ViewDataBinding.<ClickerBinding>inflateInternal(inflater, R.layout.clicker, null, false, component);
  }

  public static ClickerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ClickerBinding bind(@NonNull View view, Object component) {
    // The library bind is typed as the general ViewDataBinding for the given layout id, hence the
    // cast.
    return (ClickerBinding)bind(component, view, R.layout.clicker);
  }
}
