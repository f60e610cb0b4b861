/*
 * Fragment base that inflates its layout once into rootLayout, so initView runs only on the first
 * onCreateView. It turns setUserVisibleHint calls into onFragmentVisibleChange callbacks. A
 * visible hint that arrives before the view exists is remembered in isFragmentVisible and
 * delivered from onCreateView, unless isFirst is true by then.
 */
package top.statussaver.base.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

public abstract class BaseContentFragment extends BaseFragment {
    public ViewGroup rootLayout;

    private boolean isFragmentVisible = false;
    public boolean isFirst = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootLayout == null) {
            // Inflated without attaching; every later onCreateView returns these same views, so
            // state survives a view rebuild.
            rootLayout = (ViewGroup) inflater.inflate(getLayoutResourceId(), container, false);
            initView();
            isFirst = false;
        }

        if (isFragmentVisible && !isFirst) {
            onFragmentVisibleChange(true);
        }

        return rootLayout;
    }

    /**
     * Setting true before a later onCreateView suppresses the visible callback there; the first
     * creation clears it right after initView.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isFirst = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isFragmentVisible = true;
        }

        if (rootLayout == null) {
            return;
        }

        // A visible hint reports visible; a hidden one reports hidden once after being visible.
        if (isVisibleToUser) {
            // 当 页面可见、并 rootLayout 已实例化时，执行
            onFragmentVisibleChange(true);
        } else if (isFragmentVisible) {
            onFragmentVisibleChange(false);
            isFragmentVisible = false;
        }
    }

    public void onFragmentVisibleChange(boolean isVisible) {

    }

    public abstract int getLayoutResourceId();

    public abstract void initView();
}
