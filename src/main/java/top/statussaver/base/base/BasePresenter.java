/*
 * Presenter contract for binding a model and a view, plus reset.
 */
package top.statussaver.base.base;

public interface BasePresenter {
    void bindModel(BaseModel model);

    void bindView(BaseView baseView);

    void reset();

}
