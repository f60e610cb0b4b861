/*
 * Its only work is the constructor's single addMapper call, so every layout lookup goes through
 * that one registered mapper.
 */
package androidx.databinding;

/**
 * The app-level mapper that the data binding compiler generates: DataBindingUtil instantiates this
 * class and it hands every layout to the app module's mapper, which lists the others.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new top.statussaver.app.DataBinderMapperImpl());
  }
}
