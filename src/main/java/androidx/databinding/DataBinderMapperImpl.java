package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name; as the data-binding compiler makes it, it
 * hands each layout to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.im.DataBinderMapperImpl());
    }
}
