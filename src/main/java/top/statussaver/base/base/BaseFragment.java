/*
 * Fragment helpers for network checks, system-bar padding and simple UI hooks; they match
 * BaseView's method signatures, so a subclass declaring BaseView inherits them.
 */
package top.statussaver.base.base;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.socks.library.KLog;

import top.statussaver.base.R;
import top.statussaver.base.utils.DeviceUtils;
import top.statussaver.base.utils.SystemUtils;

public class BaseFragment extends Fragment{
    public boolean isNetWorkEnable() {
        return SystemUtils.isNetworkAvailable(getContext());
    }

    public void paddingSystemWindow(View rootView, boolean statusBarPadding, boolean navigationPadding) {
        // Delegates when hosted by a BaseActivity; otherwise repeats the same padding math
        // locally.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).paddingSystemWindow(rootView, statusBarPadding, navigationPadding);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            rootView.setPadding(0,
                    statusBarPadding ? DeviceUtils.getStatusBarHeight() : 0, 0,
                    navigationPadding ? DeviceUtils.getNavigationBarHeight() : 0);
    }

    public void showNetWorkUnable() {
        Toast.makeText(getContext(), R.string.network_unable, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only logs; subclasses override it for a real prompt.
     */
    public void showLoginIn(boolean needLogin) {
        KLog.e("showLoginIn, thirdLogin" + needLogin);
    }

    public void resetView() {
    }
}
