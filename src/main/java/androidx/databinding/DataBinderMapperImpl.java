package androidx.databinding;

/**
 * What the data-binding compiler generates: DataBindingUtil's mapper, merging the app's own.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new dorneza.com.visorcatastro.DataBinderMapperImpl());
    }
}
