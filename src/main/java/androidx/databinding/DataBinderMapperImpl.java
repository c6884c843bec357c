package androidx.databinding;

/**
 * The root mapper that DataBindingUtil loads by this name. It hands every lookup on to the app
 * module's mapper, which collects the password manager's and the base adapters' mappers.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.selrelor.secureid.DataBinderMapperImpl());
  }
}
