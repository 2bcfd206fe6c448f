/*
 * Typed handle on the activity_drop_down layout that exposes its RecyclerView. The static inflate
 * methods create the layout and its binding together, while bind wraps a view that was already
 * inflated from this layout. Every overload ends in ViewDataBinding with
 * R.layout.activity_drop_down. Overloads without a component fill in DataBindingUtil's default
 * component. The concrete subclass passes the looked-up views to the constructor.
 */
package com.dalteza.myreceipts.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteza.myreceipts.R;

public abstract class ActivityDropDownBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;
  
  @NonNull
  public static ActivityDropDownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  @NonNull
  public static ActivityDropDownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing a root with attachToRoot false lets the root supply layout parameters without the
    // new view being added to it.
    return ViewDataBinding.<ActivityDropDownBinding>inflateInternal(inflater, R.layout.activity_drop_down, root, attachToRoot, component);
  }
  
  @NonNull
  public static ActivityDropDownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  @NonNull
  public static ActivityDropDownBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityDropDownBinding>inflateInternal(inflater, R.layout.activity_drop_down, null, false, component);
  }
  
  public static ActivityDropDownBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  public static ActivityDropDownBinding bind(@NonNull View view, @Nullable Object component) {
    // Fails if the view was not inflated from this layout, because the mapper checks the root's
    // tag before building the binding.
    return (ActivityDropDownBinding)ViewDataBinding.<ActivityDropDownBinding>bind(component, view, R.layout.activity_drop_down);
  }
  
  public ActivityDropDownBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }
}
