// Normally generated in the app by the data-binding compiler; written by hand here. DataBindingUtil
// loads this mapper, which registers the app's own mapper for its layouts.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.dalteza.myreceipts.DataBinderMapperImpl());
  }
}
