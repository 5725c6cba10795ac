/*
 * Builds the merged mapper by adding the app's own mapper once, when constructed.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil looks up: the app's own mapper, which adds its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.zenmelin.puppr.DataBinderMapperImpl());
  }
}
