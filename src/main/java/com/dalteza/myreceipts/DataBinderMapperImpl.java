/*
 * Maps three binding layouts to their binding classes for the data-binding runtime. A layout
 * resource id becomes a local number 1 to 3 through INTERNAL_LAYOUT_ID_LOOKUP, and then the root
 * view's tag is checked before the matching binding is built. InnerLayoutIdLookup maps in the
 * other direction, from tag to resource id. InnerBrLookup names variable ids. Layouts from the
 * base adapters library are resolved through collectDependencies.
 */
package com.dalteza.myreceipts;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalteza.myreceipts.databinding.ActivityDropDownBindingImpl;
import com.dalteza.myreceipts.databinding.ItemCurrencyListBindingImpl;
import com.dalteza.myreceipts.databinding.ItemDropDownBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Values are the LAYOUT_ constants. SparseIntArray returns 0 for an unknown key, and
   * getDataBinder treats that as a layout it does not handle.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);
  
  public static final int LAYOUT_ACTIVITYDROPDOWN = 1;
  
  public static final int LAYOUT_ITEMCURRENCYLIST = 2;
  
  public static final int LAYOUT_ITEMDROPDOWN = 3;
  
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_drop_down, 1);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_currency_list, 2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_drop_down, 3);
  }
  
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets the runtime also resolve layouts and variable ids owned by the base adapters library.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
  
  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 maps to "_all"; any other id gives null from the SparseArray.
    return DataBinderMapperImpl.InnerBrLookup.sKeys.get(id);
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.item_drop_down gives 3, so the root must be tagged
    // "layout/item_drop_down_0". An unrelated layout gives 0 and falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is what proves the view came from the expected layout, so an untagged view throws
      // instead of returning null.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYDROPDOWN:
          if ("layout/activity_drop_down_0".equals(tag))
            return new ActivityDropDownBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for activity_drop_down is invalid. Received: " + tag);
        case LAYOUT_ITEMCURRENCYLIST:
          if ("layout/item_currency_list_0".equals(tag))
            return new ItemCurrencyListBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for item_currency_list is invalid. Received: " + tag);
        case LAYOUT_ITEMDROPDOWN:
          if ("layout/item_drop_down_0".equals(tag))
            return new ItemDropDownBindingImpl(component, view); 
          throw new IllegalArgumentException("The tag for item_drop_down is invalid. Received: " + tag);
      } 
    } 
    return null;
  }
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length == 0)
      return null; 
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // None of the three layouts is built from several root views, so after the tag check this
      // always returns null.
      final Object tag = views[0].getTag();
      if (tag == null)
        throw new RuntimeException("view must have a tag"); 
    } 
    return null;
  }
  
  @Override
  public int getLayoutId(String tag) {
    if (tag == null)
      return 0; 
    // Reverse of the tag check; an unknown tag gives 0 rather than unboxing a null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return (tmpVal == null) ? 0 : tmpVal;
  }
  
  public static class InnerBrLookup {
    public static final SparseArray<String> sKeys;
    
    static {
      SparseArray<String> result = new SparseArray<String>(1);
      sKeys = result;
      result.put(0, "_all");
    }
  }
  
  public static class InnerLayoutIdLookup {
    public static final HashMap<String, Integer> sKeys;
    
    static {
      HashMap<String, Integer> result = new HashMap<String, Integer>(3);
      sKeys = result;
      result.put("layout/activity_drop_down_0", Integer.valueOf(R.layout.activity_drop_down));
      result.put("layout/item_currency_list_0", Integer.valueOf(R.layout.item_currency_list));
      result.put("layout/item_drop_down_0", Integer.valueOf(R.layout.item_drop_down));
    }
  }
}
