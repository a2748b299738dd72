package androidx.databinding;

/**
 * Normally generated into each app by the data binding annotation processor: DataBindingUtil loads
 * androidx.databinding.DataBinderMapperImpl in its static initializer. It merges the app's mapper
 * (activity_user_wallet, layout_send_money) with the base adapters' one.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.torritix.customer.DataBinderMapperImpl());
        addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    }
}
