/*
 * Concrete binding for activity_drop_down. It holds no variables, so its binding work is only
 * dirty-flag bookkeeping. Construction maps the view tree, stores the views, tags the root with
 * this binding and marks everything dirty. executeBindings then clears the flag.
 */
package com.dalteza.myreceipts.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteza.myreceipts.R;

public class ActivityDropDownBindingImpl extends ActivityDropDownBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  
  static {
    sViewsWithIds = new SparseIntArray();
    // The RecyclerView takes index 1 in the bindings array and the tagged root takes index 0,
    // which is why mapBindings is asked for 2 slots.
    sViewsWithIds.put(R.id.recyclerView, 1);
  }
  
  @NonNull
  public final ConstraintLayout mboundView0;
  
  /**
   * A nonzero value means a rebind is pending. invalidateAll sets it to 1 and executeBindings
   * resets it to 0.
   */
  public long mDirtyFlags = -1L;
  
  public ActivityDropDownBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  
  public ActivityDropDownBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (RecyclerView)bindings[1]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    // Clears the layout tag that the mapper checked, now that the views are mapped.
    this.mboundView0.setTag(null);
    // Lets a later lookup on the root view find this binding.
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }
  
  @Override
  public void executeBindings() {
    synchronized (this) {
      this.mDirtyFlags = 0L;
      return;
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.mDirtyFlags != 0L)
        return true; 
      return false;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 1L;
    } 
    requestRebind();
  }
  
  @Override
  public boolean onFieldChange(int localFieldId, Object variable, int bindingVariable) {
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Reports every variable id as accepted without storing anything.
    return true;
  }
}
