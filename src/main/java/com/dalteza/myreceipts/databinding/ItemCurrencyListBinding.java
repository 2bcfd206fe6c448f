/*
 * Typed handle on the item_currency_list layout that exposes its CheckBox and CustomFontTextView.
 * The inflate overloads create the layout and its binding in one step, either attached to a parent
 * or standalone. bind wraps a view already inflated from this layout. All of them pass
 * R.layout.item_currency_list to ViewDataBinding, and the component-free overloads substitute
 * DataBindingUtil's default component. The concrete subclass supplies both views to the
 * constructor in that order.
 */
package com.dalteza.myreceipts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalteza.myreceipts.R;
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView;

public abstract class ItemCurrencyListBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox checkBox;
  
  @NonNull
  public final CustomFontTextView textView;
  
  @NonNull
  public static ItemCurrencyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  @NonNull
  public static ItemCurrencyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout parameters, which suits list item
    // views that are attached later.
    return ViewDataBinding.<ItemCurrencyListBinding>inflateInternal(inflater, R.layout.item_currency_list, root, attachToRoot, component);
  }
  
  @NonNull
  public static ItemCurrencyListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  @NonNull
  public static ItemCurrencyListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ItemCurrencyListBinding>inflateInternal(inflater, R.layout.item_currency_list, null, false, component);
  }
  
  public static ItemCurrencyListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  public static ItemCurrencyListBinding bind(@NonNull View view, @Nullable Object component) {
    // A view from a different layout is rejected, because its root tag fails the mapper's check
    // for "layout/item_currency_list_0".
    return (ItemCurrencyListBinding)ViewDataBinding.<ItemCurrencyListBinding>bind(component, view, R.layout.item_currency_list);
  }
  
  public ItemCurrencyListBinding(Object _bindingComponent, View _root, int _localFieldCount, CheckBox checkBox, CustomFontTextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkBox = checkBox;
    this.textView = textView;
  }
}
