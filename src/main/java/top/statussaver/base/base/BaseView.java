/*
 * View contract for network status, login prompts and resetting the display.
 */
package top.statussaver.base.base;

public interface BaseView {

    void showNetWorkUnable();

    boolean isNetWorkEnable();

    void showLoginIn(boolean thirdLogin);

    void resetView();

}
