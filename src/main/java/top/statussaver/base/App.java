/*
 * Application subclass that publishes itself through a static instance and starts the app's shared
 * helpers and SDKs in onCreate. Much of onCreate runs in every process, but ad data config,
 * install tracking and language setup run only when the current process name equals the package
 * name. Other code reaches the ad, data and download helpers through the getters here. The object
 * also holds process-wide values (gaid, local apk path, mode flag) that other code sets and reads
 * through plain setters and getters.
 */
package top.statussaver.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.firebase.FirebaseApp;
import com.socks.library.KLog;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;

import java.util.List;

import top.statussaver.base.activity.h5.SonicRuntimeImpl;
import top.statussaver.base.advertise.ADHelper;
import top.statussaver.base.advertise.AudienceNetworkInitializeHelper;
import top.statussaver.base.data.DataStatusSaver;
import top.statussaver.base.download.DownloadHelper;
import top.statussaver.base.lang.MultiLanguageUtil;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.base.phone.entity.DomainItem;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.utils.AppConfigs;
import top.statussaver.base.utils.AppUtil;
import top.statussaver.base.utils.DeviceUtils;
import top.statussaver.base.utils.SystemUtils;

public class App extends MultiDexApplication {
	private static App app;
	private String gaid;
	private String localApkPath;
	private boolean isMtgMode = false;

	static {
		// Runs once when the class loads, before any activity inflates views, so AppCompat can
		// load vector drawables from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Holds null until onCreate assigns it, so callers that run before the application is created
	 * get null.
	 */
	public static synchronized App getInstance() {
		return app;
	}

	/**
	 * From API 28, WebView does not allow several processes to share one data directory. Each
	 * non-main process gets a suffix named after its own process.
	 */
	private void initWebView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = getProcessName(this);
			if (!getPackageName().equals(processName)) {
				WebView.setDataDirectorySuffix(processName);
				KLog.e("initWebView, processName:" + processName);
			}
		}
	}

	private void listenActivityLifecycle() {
		// Only activity creation does any work: each new activity is passed to AppInstall. The
		// other callbacks are left empty.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {
				AppInstall.activityCreated(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityStarted(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {

			}
		});
	}

	public ADHelper getADHelper() {
		return ADHelper.getInstance(this);
	}

	public DataStatusSaver getDataStatusSaver() {
		return DataStatusSaver.getInstance(this);
	}

	public GlideUrl getDefaultUrl(String coverUrl) {
		// Wraps the cover URL so that Glide sends the app's user agent and a fixed Referer header
		// with the image request.
		return new GlideUrl(coverUrl, new LazyHeaders.Builder().addHeader("User-Agent", SystemUtils.getAppUserAgent()).addHeader("Referer", "https://www.referer.example").build());
	}

	public DownloadHelper getDownloadHelper() {
		return DownloadHelper.getInstance(this);
	}

	public String getGaid() {
		return gaid;
	}

	public String getLocalApkPath() {
		return localApkPath;
	}

	/**
	 * Gets the current process name by matching this process's pid against the running app
	 * processes. Returns null if the context is null, the list is null or no entry matches.
	 */
	public String getProcessName(Context cxt) {
		if (cxt == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
				if (procInfo.pid == android.os.Process.myPid()) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	public String getUserLocale() {
		String userLocale = SocialManager.getInstance().getUserLocale();
		// A null or empty locale from SocialManager falls back to the locale that AppUtil derives
		// from this context.
		return TextUtils.isEmpty(userLocale) ? AppUtil.getUserLocale(this) : userLocale;
	}

	public boolean isMtgMode() {
		return isMtgMode;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned first, because the Firebase and audience-network initializers below are
		// given getInstance() rather than this.
		App.app = this;
		AppConfigs.initCacheConfigs();
		DataStatusSaver.init(this);
		FirebaseApp.initializeApp(App.getInstance());
		AudienceNetworkInitializeHelper.initialize(App.getInstance());
		KLog.init(false, "StatusLog");
		DeviceUtils.initDeviceInfo(this);
		// The engine is created only when getting an instance is not yet allowed, so a second
		// onCreate does not create a second engine.
		if (!SonicEngine.isGetInstanceAllowed()) {
			SonicEngine.createInstance(new SonicRuntimeImpl(this), new SonicConfig.Builder().build());
		}
		SocialManager.getInstance().init(this);
		// Secondary processes, such as those that WebView gives a data suffix, skip these three
		// initializers.
		if (getPackageName().equals(getProcessName(this))) {
			ADHelper.initDataConfig(this);
			AppInstall.init(this);
			MultiLanguageUtil.init(this);
		}
		DownloadHelper.init(this);
		initWebView();
		listenActivityLifecycle();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// Releases the download helper before the framework's own teardown.
		DownloadHelper.getInstance(this).onDestroy();
		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	public void setGaid(String gaid) {
		this.gaid = gaid;
	}

	public void setLocalApkPath(String localApkPath) {
		this.localApkPath = localApkPath;
	}

	public void setMtgMode(boolean mtgMode) {
		isMtgMode = mtgMode;
	}

	public void updateDomainRouter(List<DomainItem> domainItems) {
		KLog.i("updateDomainRouter");
	}

}
