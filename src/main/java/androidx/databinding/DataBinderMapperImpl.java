package androidx.databinding;

/** The merged mapper that the data-binding compiler generates: DataBindingUtil finds it by name. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.soltetec.qianliexianform.DataBinderMapperImpl());
  }
}
