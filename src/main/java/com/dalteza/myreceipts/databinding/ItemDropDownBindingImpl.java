/*
 * Concrete binding for item_drop_down. It has no variables, so binding is only dirty-flag
 * bookkeeping. The constructor maps the views, stores the root ConstraintLayout, clears the root's
 * layout tag, registers this binding on the root and marks everything dirty. executeBindings
 * clears the flag, and hasPendingBindings reports whether it is still set.
 */
package com.dalteza.myreceipts.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalteza.myreceipts.R;
import com.dalteza.myreceipts.utils.custom_fonts.CustomFontTextView;

public class ItemDropDownBindingImpl extends ItemDropDownBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.radioButton, 1);
    // radioButton is index 1 and textView is index 2, with the root at 0, hence the count of 3
    // given to mapBindings.
    sViewsWithIds.put(R.id.textView, 2);
  }
  
  @NonNull
  public final ConstraintLayout mboundView0;
  
  /**
   * Any nonzero value means work is pending; -1 covers the time before invalidateAll first sets it
   * to 1.
   */
  public long mDirtyFlags = -1L;
  
  public ItemDropDownBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  
  public ItemDropDownBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (RadioButton)bindings[1], (CustomFontTextView)bindings[2]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    // Drops the layout tag once mapping is done.
    this.mboundView0.setTag(null);
    // Makes this binding retrievable from the root view.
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
    // Accepts any variable id without storing it.
    return true;
  }
}
