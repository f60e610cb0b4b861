/*
 * Base activity for every screen: it wraps the locale, marks the window secure, styles the system
 * bars and reports an "app open" at most once per RESEND_APP_OPEN seconds. onCreate registers a
 * receiver for screen on/off and Home/recents presses. It also restores the last report time, kept
 * in seconds in the static SystemUtils.appEnterTime shared by all activities, from preferences.
 * Each onResume calls traceEnterApp, which skips sending while that time is recent.
 * countAppUsedTime clears the time once it has aged past the limit.
 */
package top.statussaver.base.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.socks.library.KLog;

import io.reactivex.functions.Consumer;

import top.statussaver.app.BuildConfig;
import top.statussaver.base.App;
import top.statussaver.common.http.ServerResponse;
import top.statussaver.base.data.utils.HeadInfoUtils;
import top.statussaver.base.lang.MultiLanguageUtil;
import top.statussaver.base.utils.DeviceUtils;
import top.statussaver.base.utils.PreferenceUtil;
import top.statussaver.base.utils.SystemUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Seconds that must pass after the last report before traceEnterApp sends another; 3600
     * seconds is one hour.
     */
    public static final int RESEND_APP_OPEN = 3600;

    private Object permissionObject;
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 0;
    public static final int PERMISSION_REQUEST_FINE_LOCATION = 1;
    public static final int PERMISSION_REQUEST_CAMERA = 2;
    public static final int PERMISSION_REQUEST_CAMERA_VIDEO = 3;


    /**
     * Resource name prefixes last given to setSystemBarColor; getSkinColor appends "_day" to them
     * before lookup.
     */
    private String statusBarColor = "statusbar_bg";
    private String navigationBarColor = "navigationbar_bg";

    /**
     * Set true by onActivityResult when request 11001 returns RESULT_OK; nothing here clears it,
     * so subclasses reset it through the setter.
     */
    private boolean shareToWhatsAppSuccess = false;

    @Override
    public void attachBaseContext(Context newBase) {
        // Must happen here because attachBaseContext runs before onCreate and before any resource
        // lookup.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps every subclass window out of screenshots and blank in the recent-apps
        // thumbnail.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        registerScreenReceiver();
        // Restores the last report time so the one-hour spacing survives process restarts; 0 means
        // nothing has been sent.
        SystemUtils.appEnterTime = PreferenceUtil.getLongValue(this, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_APP_OPEN, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerScreenReceiver in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterScreenReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        traceEnterApp(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * On Lollipop and later, content draws under both bars and the bars take the named colors; on
     * KitKat both bars only turn translucent; below KitKat nothing changes.
     */
    public void translucentSystemBar(String statusBarColor, String navigationBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

            setSystemBarColor(statusBarColor, navigationBarColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public void fitSystemWindow(View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 须在顶部预留状态栏高度
            rootView.setFitsSystemWindows(true);
        }
    }

    public void paddingSystemWindow(View rootView, boolean statusBarPadding, boolean navigationPadding) {
        // Top padding becomes the status bar height and bottom the navigation bar height when
        // asked; left and right are set to 0, replacing any existing padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            rootView.setPadding(0,
                    statusBarPadding ? DeviceUtils.getStatusBarHeight() : 0, 0,
                    navigationPadding ? DeviceUtils.getNavigationBarHeight() : 0);
    }

    public void setSystemBarColor(final String statusColor, final String navigationColor) {
        this.statusBarColor = statusColor;
        this.navigationBarColor = navigationColor;
        // An empty name gives color 0, which is fully transparent; a name with no matching "_day"
        // resource also ends as 0.
        int statusColorRes = !TextUtils.isEmpty(statusColor) ? getSkinColor(statusColor) : 0;
        int navigationColorRes = !TextUtils.isEmpty(navigationColor) ? getSkinColor(navigationColor) : 0;
        setSystemBarColor(statusColorRes, navigationColorRes);
    }

    /**
     * The ints go straight to Window as color values, so pass resolved colors such as getSkinColor
     * output; no effect before Lollipop.
     */
    public void setSystemBarColor(int statusColorRes, int navigationColorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusColorRes);
            getWindow().setNavigationBarColor(navigationColorRes);
        }
    }

    public void setStatusBarColor(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(resId);
        }
    }

    public void setNavigationBarColor(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(resId);
        }
    }

    /**
     * Looks up a color resource named colorStr plus "_day", e.g. "statusbar_bg" becomes
     * "statusbar_bg_day"; getIdentifier returns 0 when none exists.
     */
    public int getSkinColor(String colorStr) {
        int resId = getResources().getIdentifier(colorStr + "_day", "color", getPackageName());
        if (resId > 0) {
            return getResources().getColor(resId);
        } else {
            return 0;
        }
    }

    /**
     * Non-static so it can call the activity's hook methods; one instance per activity, registered
     * in onCreate.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // For CLOSE_SYSTEM_DIALOGS only the "homekey" and "recentapps" reasons are handled;
            // other dialog closes are ignored.
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOn();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                screenOff();
                countAppUsedTime("screen_off");
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra("reason");
                if (reason != null && (reason.equals("homekey") || reason.equals("recentapps"))) {
                    pressHome();
                    countAppUsedTime(reason);
                }
            }
        }
    }

    /**
     * Clears the shared time when the last report is over RESEND_APP_OPEN seconds old, so the next
     * traceEnterApp sends. Stored 1000 and now 4700 gives a gap of 3700 > 3600, which resets it to
     * 0; a time of 0 is left alone.
     */
    public void countAppUsedTime(String reason) {
        // app used time
        if (SystemUtils.appEnterTime > 0) {
            long appBackTime = System.currentTimeMillis() / 1000;
            if (appBackTime - SystemUtils.appEnterTime > RESEND_APP_OPEN) {
                SystemUtils.appEnterTime = 0;
            }
        }
    }

    public ScreenReceiver screenReceiver = new ScreenReceiver();

    public void screenOn() {
    }

    public void screenOff() {
        KLog.d();
    }

    public void pressHome() {
        KLog.d();
    }

    public void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    public void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }


    /**
     * First child of the content frame, i.e. the root of the layout given to setContentView; null
     * before any content is set.
     */
    public ViewGroup getRootLayout() {
        ViewGroup rootView = findViewById(android.R.id.content);
        return (ViewGroup) rootView.getChildAt(0);
    }

    /**
     * Walks up from the view's parent and returns true when an ancestor is viewGroup. It returns
     * false at the first parent that is not a ViewGroup, such as the top of the hierarchy or a
     * detached view. Passing the same object twice gives false because the view itself is not
     * checked.
     */
    public static boolean viewIsInViewGroup(ViewGroup viewGroup, View view) {
        // 父容器为空不处理, view 为空不处理
        if (viewGroup == null || view == null) {
            return false;
        }

        KLog.d();
        // 判断是否在 view 容器中
        ViewGroup v;
        if (view.getParent() instanceof ViewGroup) {
            v = (ViewGroup) view.getParent();
        } else {
            KLog.d("false");
            return false;
        }

        while (v != null) {
            if (viewGroup == v) {
                return true;
            }

            if (v.getParent() instanceof ViewGroup) {
                v = (ViewGroup) v.getParent();
            } else {
                KLog.d("false");
                return false;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KLog.d("Base onActivityResult :" + requestCode + " " + resultCode);
        // Any other request code, or a cancel, leaves the flag as it was.
        if (requestCode == 11001 && resultCode == RESULT_OK) {
            setShareToWhatsAppSuccess(true);
        }
    }

    /**
     * isForce skips the interval check. Otherwise, with a stored 1000 and now 2000, the gap of
     * 1000 is under 3600, so nothing is sent; at 4600 the gap of 3600 is not below it, so it
     * sends. Sending also needs network and a non-empty Gaid; without them the time is cleared so
     * the next resume tries again.
     */
    public void traceEnterApp(boolean isForce) {
        if (!isForce && SystemUtils.appEnterTime > 0) {
            long appBackTime = System.currentTimeMillis() / 1000;
            if (appBackTime - SystemUtils.appEnterTime < RESEND_APP_OPEN) {
                KLog.d("traceEnterApp, Short interval! ");
                return;
            }
        }


        if (SystemUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(App.getInstance().getGaid())) {
            // Stamped and saved (so onCreate can restore it) before subscribing; the error callback,
            // which may run during subscribe, resets both.
            SystemUtils.appEnterTime = System.currentTimeMillis() / 1000;
            PreferenceUtil.putLongValue(this, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_APP_OPEN, SystemUtils.appEnterTime);
            // 发送数据
            App.getInstance().getDataStatusSaver().sendAppOpenAction(App.getInstance().getGaid(),
                    HeadInfoUtils.uuid(this), getPackageName(), String.valueOf(BuildConfig.VERSION_CODE))
                    .subscribe(new Consumer<ServerResponse>() {
                        @Override
                        public void accept(ServerResponse serverResponse) throws Exception {
                            KLog.e("sendAppOpenAction onNext, serverResponse:"
                                    + serverResponse);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            KLog.e("sendAppOpenAction, onError:" + throwable.getLocalizedMessage());
                            SystemUtils.appEnterTime = 0;
                            PreferenceUtil.putLongValue(BaseActivity.this, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_APP_OPEN, 0L);
                        }
                    });
        } else {
            SystemUtils.appEnterTime = 0;
        }
    }

    public boolean isShareToWhatsAppSuccess() {
        return shareToWhatsAppSuccess;
    }

    public void setShareToWhatsAppSuccess(boolean shareToWhatsAppSuccess) {
        this.shareToWhatsAppSuccess = shareToWhatsAppSuccess;
    }
}
