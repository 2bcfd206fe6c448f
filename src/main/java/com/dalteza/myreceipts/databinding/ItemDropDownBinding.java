/*
 * Typed handle on the item_drop_down layout that exposes its RadioButton and CustomFontTextView.
 * inflate builds the layout and binding together, optionally under a parent. bind wraps an
 * existing view inflated from this layout. Every path goes through ViewDataBinding with
 * R.layout.item_drop_down, and overloads without a component use DataBindingUtil's default
 * component. The concrete subclass hands the radio button and text view to the constructor.
 */
package com.dalteza.myreceipts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalteza.myreceipts.R;
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView;

public abstract class ItemDropDownBinding extends ViewDataBinding {
  @NonNull
  public final RadioButton radioButton;
  
  @NonNull
  public final CustomFontTextView textView;
  
  @NonNull
  public static ItemDropDownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  @NonNull
  public static ItemDropDownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot false keeps the new view detached, so the parent only provides layout
    // parameters.
    return ViewDataBinding.<ItemDropDownBinding>inflateInternal(inflater, R.layout.item_drop_down, root, attachToRoot, component);
  }
  
  @NonNull
  public static ItemDropDownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  @NonNull
  public static ItemDropDownBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemDropDownBinding>inflateInternal(inflater, R.layout.item_drop_down, null, false, component);
  }
  
  public static ItemDropDownBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  public static ItemDropDownBinding bind(@NonNull View view, @Nullable Object component) {
    // Throws for a view whose root tag is not "layout/item_drop_down_0", because the mapper
    // validates it before building the binding.
    return (ItemDropDownBinding)ViewDataBinding.<ItemDropDownBinding>bind(component, view, R.layout.item_drop_down);
  }
  
  public ItemDropDownBinding(Object _bindingComponent, View _root, int _localFieldCount, RadioButton radioButton, CustomFontTextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.radioButton = radioButton;
    this.textView = textView;
  }
}
