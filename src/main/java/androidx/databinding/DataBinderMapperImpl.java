/*
 * Registers the app's mapper on MergedDataBinderMapper, which answers each layout lookup by asking
 * its added mappers in turn.
 */
package androidx.databinding;

/**
 * The data-binding compiler's entry mapper, which DataBindingUtil loads: it hands every lookup to
 * the app's mapper and, through its dependencies, to the library mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new mobi.zalmerix.smax.DataBinderMapperImpl());
  }
}
