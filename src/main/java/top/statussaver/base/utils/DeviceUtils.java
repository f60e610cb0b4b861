/*
 * Keeps display density and system bar heights in static fields that initDeviceInfo fills from the
 * context's resources. Until that call, density stays 1.0 and both heights stay 0, so dp2px and
 * the getters return those defaults.
 */
package top.statussaver.base.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Screen metrics read once at start (App.onCreate) and used by layouts that pad for the system bars.
 */
public class DeviceUtils {
    private static float density = 1.0f;
    private static int statusBarHeight;
    private static int navigationBarHeight;

    public static void initDeviceInfo(Context context) {
        Resources resources = context.getResources();
        density = resources.getDisplayMetrics().density;
        statusBarHeight = getSystemDimension(resources, "status_bar_height");
        navigationBarHeight = getSystemDimension(resources, "navigation_bar_height");
    }

    /**
     * 0 when the system has no such dimension.
     */
    private static int getSystemDimension(Resources resources, String name) {
        // getIdentifier yields 0 for an unknown name, and the check turns that into 0 pixels.
        int resId = resources.getIdentifier(name, "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dp * density + 0.5f);
    }
}
