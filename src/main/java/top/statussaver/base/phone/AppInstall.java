/*
 * Tracks app installs and the device environment and reports them to a server. A lazily created
 * singleton reads the install referrer and the Google advertising id, fetches a set of check items
 * from the server, and sends an install report and an environment report through a Retrofit API.
 * The constructor builds the API, starts a GAID refresh, loads or fetches the check items and
 * tries the install report. A successful check-items fetch then runs the environment check and
 * another install attempt. Shared state lives in the "app_ins_config" preferences (send flags,
 * timestamps, cached JSON) and in instance fields such as checkItems, showEarn and the in-flight
 * flags envLoading and installSending.
 */
package top.statussaver.base.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import top.statussaver.app.BuildConfig;
import top.statussaver.base.App;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.base.data.utils.HeadInfoUtils;
import top.statussaver.base.phone.entity.AppEnvCheckItems;
import top.statussaver.base.phone.entity.AppEnvVo;
import top.statussaver.base.phone.entity.AppVersionInfo;
import top.statussaver.base.phone.entity.GaidVary;
import top.statussaver.base.phone.entity.InstallInfo;
import top.statussaver.common.http.ServerResponse;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.utils.AppUtil;
import top.statussaver.base.utils.PreferenceUtil;
import top.statussaver.base.utils.SystemUtils;

/**
 * One instance per process, created through getIns. Most network callbacks here observe on the
 * main thread, but the advertising-id callback in updateGAID runs on the worker thread that
 * fetched the id.
 */
public class AppInstall {
    /**
     * Measured in seconds (7200) because traceTime is kept in epoch seconds, not milliseconds.
     */
    public final static int RESEND_APP_OPEN      = 3600 * 2;     // enter app 每2小时最多触发一次

    public static String TAG = "AppInstall";
    public        Context               context;
    public        ServerAPI             api;
    /**
     * True while a postUserInfo request is in flight. checkInstall will not start another send
     * while it is set, and both install handlers clear it.
     */
    public        boolean               installSending;
    /**
     * True while getEnvCheckList is in flight. loadCheckItems then starts no second fetch and
     * falls back to the cached JSON.
     */
    public        boolean               envLoading;
    /**
     * Set once the Play referrer lookup has been started, so getInstallReferrer starts it at most
     * once per instance when no referrer is stored.
     */
    public        boolean               referrerChecked;
    /**
     * Optional; while it is null, updates are only stored, not announced.
     */
    public        OnAppInfoUpdateListener infoListener;
    /**
     * Epoch seconds of the last enter_app event; 0 means none has been sent in this process yet.
     */
    public        long                  traceTime = 0;
    /**
     * Server check items, or the ones parsed from the cached JSON. Set to null when a new fetch
     * starts.
     */
    public        AppEnvCheckItems      checkItems;
    /**
     * Written only inside getIns, under the class lock.
     */
    public static AppInstall            instance;
    /**
     * Once true it is persisted and never returns to false; see updateAppEarn.
     */
    public        boolean               showEarn  = false;

    /**
     * The order of the calls matters. api must exist before loadCheckItems and checkInstall use
     * it, and loadGaid puts a stored GAID into App and starts a refresh before the install check
     * reads it.
     */
    public AppInstall(Context context) {

        this.context = context;
        installSending = false;
        envLoading = false;
        referrerChecked = false;
        infoListener = null;
        // Read before loadCheckItems, because while it is false the check items are fetched again
        // on every load.
        showEarn = PreferenceUtil.getBooleanValue(context, "app_ins_config", "env_has_show_earn", false);

        initApiService();
        loadGaid(context);
        loadCheckItems(context);
        checkInstall(false);
    }

    public void setAppInfoUpdateListener(OnAppInfoUpdateListener listener) {
        infoListener = listener;
    }

    /**
     * Funnels each activity creation into traceEnterApp with the class name, so the two-hour limit
     * is shared across all activities.
     */
    public static void activityCreated(Activity activity) {
        if (activity != null) {
            getIns(activity).traceEnterApp(activity.getClass().getCanonicalName(), false);
        }
    }

    public void traceEnterApp(String activityName, boolean force) {
        // Example: traceTime 1000 and now 8201 gives 7201 > 7200, so the event is sent; at 8200 it
        // is not. force skips the limit entirely.
        if (force || traceTime == 0 || System.currentTimeMillis() / 1000 - traceTime > RESEND_APP_OPEN) {
            traceTime = System.currentTimeMillis() / 1000;
            String userID = HeadInfoUtils.uuid(context);
            String openId = getOpenIdOrDefault("unknown");
            String ipAddress = checkItems != null && !TextUtils.isEmpty(checkItems.getRequestIPAddr()) ? checkItems.getRequestIPAddr() : "0.0.0.0";

            Bundle bundle = new Bundle();
            // Joins the device uuid, open id and request IP with "___" into a single analytics
            // parameter.
            bundle.putString("user_id", userID + "___" + openId + "___" + ipAddress);
            bundle.putString("activity", activityName);
            bundle.putString("version_code", String.valueOf(BuildConfig.VERSION_CODE));
            bundle.putString("time", String.valueOf(System.currentTimeMillis()));
            FirebaseAnalytics.getInstance(context).logEvent("enter_app", bundle);
        }
    }

    /**
     * Returns the logged-in social user's open id, or defaultText when there is no user or the id
     * is empty.
     */
    public static String getOpenIdOrDefault(String defaultText) {
        UserInfo userInfo = SocialManager.getInstance().getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getOpenId())) {
            return userInfo.getOpenId();
        }
        return defaultText;
    }

    /**
     * Lazy singleton under the class lock. The context from the first call is the one the instance
     * keeps; later contexts are ignored.
     */
    public static AppInstall getIns(Context context) {
        log(Log.ERROR, "getIns");
        synchronized (AppInstall.class) {
            if (instance == null) {
                instance = new AppInstall(context);
            }
            return instance;
        }
    }

    /**
     * Startup entry point; it only creates the singleton, whose constructor starts all the loading
     * and sending.
     */
    public static void init(Context context) {
        getIns(context);
    }

    /**
     * Callers treat a result above 0 as installed and 0 as not installed.
     */
    public static int isInstallApp(Context context, String pkgName) {
        return AppUtil.isInstallApp(context, pkgName);
    }

    /**
     * A connecting network counts as available. A null context gives false, and without the
     * network-state permission the SecurityException is caught and false is returned.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            try {
                final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                result = ni != null && ni.isConnectedOrConnecting();
            } catch (SecurityException e) {
                log(Log.ERROR, "SecurityException.  requires ACCESS_NETWORK_STATE permission.");
                return false;
            }
        }
        return result;
    }

    /**
     * Earn visibility is sticky: once the stored flag is true, any later false is turned into
     * true. The listener fires and the flag is stored only when the value changes. Example:
     * showEarn false and showIt true gives the listener true and stores true; a later showIt false
     * keeps it true with no callback.
     */
    public void updateAppEarn(boolean showIt) {
        boolean hasShow = PreferenceUtil.getBooleanValue(context, "app_ins_config", "env_has_show_earn", false);
        boolean newShow = showIt;
        if (hasShow) {
            newShow = true;
        }
        KLog.e("updateAppEarn, start showEarn:" + showEarn);
        if (showEarn != newShow) {
            showEarn = newShow;
            if (infoListener != null) {
                infoListener.onUpdateAppEarn(showEarn);
            }
            if (showEarn) {
                PreferenceUtil.putBooleanValue(context, "app_ins_config", "env_has_show_earn", true);
            }
        }
        KLog.e("updateAppEarn, showEarn:" + showEarn + ", hasShow:" + hasShow + ", set show:" + showIt);
    }

    /**
     * Builds and posts the environment report. It returns without sending while check items or the
     * GAID are missing, or while the last successful report is under 24 hours old. The timestamp
     * is written only on a 204, so a failed report is retried on the next call.
     */
    public void checkAppEnv(final Context context) {
        // This call may start an asynchronous fetch and return null. The fetch's success handler
        // then calls checkAppEnv again.
        AppEnvCheckItems appCheckItems = loadCheckItems(context);
        if (appCheckItems == null) {
            KLog.i("checkAppEnv null apps!");
            return;
        }
        // Users who are not yet motivated get another check here, with the referrer read from
        // storage (null argument).
        if (!SocialManager.getInstance().isMotivateUser()) {
            checkMotivatedUser(null);
        }

        // Applied before the GAID and 24-hour checks, so these server settings take effect even
        // when no report is sent.
        App.getInstance().setMtgMode(appCheckItems.isMtgMode());
        App.getInstance().updateDomainRouter(appCheckItems.getMediaDomains());
        String gaid = loadGaid(context);
        if (TextUtils.isEmpty(gaid)) {
            KLog.i("checkAppEnv null gaid!");
            return;
        }
        String openId = getOpenIdOrDefault("");
        if (TextUtils.isEmpty(openId)) {
            KLog.w("checkAppEnv, google id null!");
        }
        long updateTime = PreferenceUtil.getLongValue(context, "app_ins_config", "env_check_time", 0L);
        // Compared in milliseconds: 24 * 3600 * 1000 = 86,400,000. A stored 0 (never sent, or
        // reset by forceCheckAppEnv) always passes.
        if (updateTime > 0 && System.currentTimeMillis() - updateTime < 24 * 3600 * 1000) {
            KLog.w("checkAppEnv updateTime too short!");
            return;
        }
        KLog.i("checkAppEnv, openId:" + openId);
        // The package lists arrive as base64 text. The first installed entry marks the device as
        // having a suspicious app, and the loop stops there.
        List<String> suspiciousApp = Base64Utils.decodeBase64List(appCheckItems.getSuspiciousAppsText());
        boolean findSuspiciousApp = false;
        if (suspiciousApp != null && !suspiciousApp.isEmpty()) {
            for (String value : suspiciousApp) {
                if (isInstallApp(context, value) > 0) {
                    findSuspiciousApp = true;
                    break;
                }
            }
        }
        // The root check uses the server's root-app list here, while sendInstallToServer goes
        // through getRootAppList, which has a built-in fallback.
        RootDetectorTool rootDetectorTool = new RootDetectorTool(context, Base64Utils.decodeBase64List(appCheckItems.getRootAppsText()));
        boolean isRoot = rootDetectorTool.isDeviceRooted();
        // Each listed package is reported with its installed flag, so missing apps appear in the
        // report as well as installed ones.
        List<AppEnvVo.AppInfo> popularApp = new ArrayList<>();

        List<String> listString = Base64Utils.decodeBase64List(appCheckItems.getPopularAppsText());
        if (listString != null && !listString.isEmpty()) {
            for (String pkg : listString) {
                AppEnvVo.AppInfo info = new AppEnvVo.AppInfo(pkg);
                if (isInstallApp(context, pkg) > 0) {
                    info.setInstalled(true);
                }
                popularApp.add(info);
            }
        }

        List<AppEnvVo.AppInfo> watchedApps = new ArrayList<>();
        listString = Base64Utils.decodeBase64List(appCheckItems.getWatchedAppsText());
        if (listString != null && !listString.isEmpty()) {
            for (String pkg : listString) {
                AppEnvVo.AppInfo info = new AppEnvVo.AppInfo(pkg);
                if (isInstallApp(context, pkg) > 0) {
                    info.setInstalled(true);
                }
                watchedApps.add(info);
            }
        }
        int networkType = NetworkStatus.getNetworkType(context);
        String country = AppUtil.getUserCountry(context);
        String version = SystemUtils.getPhoneVersion();
        String model = SystemUtils.getPhoneMode();

        // Both lists are encoded back to base64 text before they go into the report.
        String encodePopularApp = Base64Utils.encodeBase64List(popularApp);
        String encodeWatchedApp = Base64Utils.encodeBase64List(watchedApps);
        // A result above 0 means a virtual environment was detected. Only then is its name looked
        // up; otherwise parallelName stays null.
        int parallelDetectType = CheckVirtual.isRunInVirtual(context);
        String parallelName = null;
        if (parallelDetectType > 0) {
            parallelName = CheckVirtual.getVirtualName();
        }
        KLog.e("checkAppEnv, parallelDetectType: " + parallelDetectType + ", parallelName:" + parallelName);
        KLog.e("checkAppEnv, rt: " + isRoot + ", :" + findSuspiciousApp + ", country:" + country
                + ", networkType:" + networkType + ", phoneModel:" + model + ", phoneVersion:" + version);
        AppEnvVo appEnv = new AppEnvVo(context.getPackageName(), findSuspiciousApp, isRoot,
                openId, gaid, country, networkType, encodePopularApp, encodeWatchedApp,
                version, model, parallelDetectType, parallelName);
        // The authorized endpoint is used only when both token and token type are non-empty;
        // otherwise the same report goes to the anonymous endpoint.
        String userAccessToken = "";
        String userTokenType = "";
        if (SocialManager.getInstance().getUserInfo() != null) {
            userAccessToken = SocialManager.getInstance().getUserInfo().getAccessToken();
            userTokenType = SocialManager.getInstance().getUserInfo().getTokenType();
        }
        if (!TextUtils.isEmpty(userAccessToken) && !TextUtils.isEmpty(userTokenType)) {
            // The authorization value is the token type, a space, then the access token.
            api.sendAppEnvNew(SystemUtils.getAppUserAgent(), userTokenType + " " + userAccessToken, appEnv)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<Void>>() {
                        @Override
                        public void accept(Response<Void> serverResponse) throws Exception {
                            KLog.e("sendAppEnvNew onNext, serverResponse:" + serverResponse);
                            if (context != null) {
                                // Only 204 counts as success and starts the 24-hour wait; any
                                // other status leaves env_check_time untouched.
                                if (serverResponse.code() == 204) {
                                    KLog.e("sendAppEnvNew onNext, success!");
                                    PreferenceUtil.putLongValue(context, "app_ins_config", "env_check_time", System.currentTimeMillis());
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            KLog.e("sendAppEnvNew, onError:" + throwable.getLocalizedMessage());
                        }
                    });
        } else {
            // Same report and same 204 success rule as the authorized branch, without the token
            // header.
            api.sendAppEnv(SystemUtils.getAppUserAgent(), appEnv)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<Void>>() {
                        @Override
                        public void accept(Response<Void> serverResponse) throws Exception {
                            KLog.e("sendAppEnv onNext, serverResponse:" + serverResponse);
                            if (context != null) {
                                if (serverResponse.code() == 204) {
                                    KLog.e("sendAppEnv onNext, success!");
                                    PreferenceUtil.putLongValue(context, "app_ins_config", "env_check_time", System.currentTimeMillis());
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            KLog.e("sendAppEnv, onError:" + throwable.getLocalizedMessage());
                        }
                    });
        }
    }

    /**
     * checkAppEnv without its two 24-hour waits: the check items are fetched again (with the current
     * motivate level) and the report goes out even if one was sent today.
     */
    public void forceCheckAppEnv(final Context context) {
        PreferenceUtil.putLongValue(context, "app_ins_config", "env_update_time", 0L);
        PreferenceUtil.putLongValue(context, "app_ins_config", "env_check_time", 0L);
        checkAppEnv(context);
    }

    /**
     * Sends the install report when no send is in flight, the network is up, and either the stored
     * "update" flag is false or retry is set. Even with retry, sendInstallToServer itself refuses
     * while "update" is true, so retry only bypasses this first check.
     */
    public void checkInstall(boolean retry) {
        boolean send = PreferenceUtil.getBooleanValue(context, "app_ins_config", "update", false);
        if (!installSending && (retry || !send) && isNetworkAvailable(context)) {
            InstallInfo.InstallItem item = getInstallReferrer(context);
            String userGaid = loadGaid(context);
            // With no referrer yet it returns early. notificationInstallMessage stores a referrer
            // and calls checkInstall again.
            if (item == null || TextUtils.isEmpty(item.getParam())) {
                KLog.w("checkIns, not find refer");
                return;
            }
            String referrer = item.getParam();
            // Runs before the GAID check, so the motivate decision is made even when the report
            // can't be sent.
            checkMotivatedUser(referrer);
            // Without a GAID (for example on first run, while updateGAID is still fetching)
            // nothing is sent. A later checkInstall call, such as the one after check items
            // arrive, tries again.
            if (!TextUtils.isEmpty(userGaid) && isNetworkAvailable(context)) {
                sendInstallToServer(context, referrer, userGaid, item.getInstallBeginTime(),
                        item.getReferrerClickTime(), item.getGooglePlayInstant());
            } else {
                KLog.i("checkIns, bad! gaid:" + userGaid);
            }
        } else {
            KLog.i("checkIns, already send.");
        }
    }

    /**
     * Decides from the install referrer and the server check items whether an anonymous user
     * becomes a motivate user, and marks them through SocialManager if so. It returns false with
     * no change for logged-in or already motivated users, and while check items are not loaded.
     */
    public final boolean checkMotivatedUser(String originReferrer) {
        if (SocialManager.getInstance().isUserLogin()) {
            return false;
        }
        if (SocialManager.getInstance().isMotivateUser()) {
            return false;
        }
        if (checkItems == null) {
            return false;
        }

        // A null or empty argument means the stored referrer is used instead.
        if (TextUtils.isEmpty(originReferrer)) {
            InstallInfo.InstallItem item = getInstallReferrer(context);
            if (item == null || TextUtils.isEmpty(item.getParam())) {
                KLog.w("checkIns, not find refer");
                return false;
            }
            originReferrer = item.getParam();
        }

        // 非organic来源直接视为激励用户
        boolean resultMust2Motivate = true;
        // Only this exact organic substring takes the stricter path below; any other referrer text
        // leaves the result true and marks the user at once.
        if (originReferrer.contains("utm_source=google-play&utm_medium=organic")) {
            // 谷歌organic用户
            resultMust2Motivate = false;
            // With the locale check on, a country outside the list ends the check with false. The
            // list is split from plain text, and when it is empty only "in" matches.
            if (checkItems.isCheckLocale()) {
                String userCurrentCountry = AppUtil.getUserCountry(context);
                boolean matched = false;
                if (!TextUtils.isEmpty(checkItems.getAppSupportCountry())) {
                    List<String> countryList = Base64Utils.splitStringList(checkItems.getAppSupportCountry());
                    for (String value : countryList) {
                        if (value.equals(userCurrentCountry)) {
                            matched = true;
                            break;
                        }
                    }
                } else if ("in".equals(userCurrentCountry)) {
                    matched = true;
                }
                if (!matched) {
                    return false;
                }
            }
            // The first call only records the first-open time. A later call between 24 and 100
            // hours after it sets the result true, which skips the installed-app rules. Example:
            // first open at T, a call at T+30h sets true, and a call at T+101h leaves it false.
            // Both limits fit in int: 100 * 3600 * 1000 = 360,000,000.
            if (checkItems.isCheckSecondEnter()) {
                long firstOpenAppTime = PreferenceUtil.getLongValue(context, "app_ins_config", FIRST_OPEN_APP_TIME, 0L);
                long currentTime = System.currentTimeMillis();
                if (firstOpenAppTime == 0) {
                    PreferenceUtil.putLongValue(context, "app_ins_config", FIRST_OPEN_APP_TIME, currentTime);
                } else if (currentTime - firstOpenAppTime >= 24 * 3600 * 1000 && currentTime - firstOpenAppTime <= 100 * 3600 * 1000) {
                    // only for second enter app, 1 day to 100 hours after first open
                    resultMust2Motivate = true;
                }
            }


            if (!resultMust2Motivate) {
                List<String> listMust = Base64Utils.decodeBase64List(checkItems.getCheckMustHave());
                List<String> listMay = Base64Utils.decodeBase64List(checkItems.getCheckMayHave());
                List<String> listMay2 = Base64Utils.decodeBase64List(checkItems.getCheckMayHave2());
                // With all three lists empty the organic user stays false. Any non-empty list
                // switches the result on, and the three rules below can switch it off again.
                if (listMay.size() > 0 || listMust.size() > 0 || listMay2.size() > 0) {
                    resultMust2Motivate = true;
                }
                boolean resultMust = true;
                // Every must-have package has to be installed; one missing package fails the rule.
                if (listMust.size() > 0) {
                    for (String value : listMust) {
                        if (isInstallApp(context, value) == 0) {
                            resultMust = false;
                            break;
                        }
                    }
                }
                boolean resultMay = true;
                // At least one may-have package must be installed. An "IGNORE" entry makes the
                // list pass regardless.
                if (listMay.size() > 0) {
                    resultMay = false;
                    for (String value : listMay) {
                        if (isInstallApp(context, value) > 0 || value.equals("IGNORE")) {
                            resultMay = true;
                            break;
                        }
                    }
                }

                boolean resultMay2 = true;
                // The same at-least-one rule, applied to the second may-have list.
                if (listMay2.size() > 0) {
                    resultMay2 = false;
                    for (String value : listMay2) {
                        if (isInstallApp(context, value) > 0 || value.equals("IGNORE")) {
                            resultMay2 = true;
                            break;
                        }
                    }
                }
                // Example: must list [a, b] both installed, may list [c, IGNORE], may2 empty gives
                // true && true && true && true = true.
                resultMust2Motivate = resultMust2Motivate && resultMust && resultMay && resultMay2;
                KLog.i("checkUnLoginUserSource, organic, resultMust:" + resultMust + " resultMay:" + resultMay
                        + " resultMay2:" + resultMay2);
            }
        }

        // The boolean is also returned, but checkInstall and checkAppEnv ignore it.
        if (resultMust2Motivate) {
            KLog.e("checkIns, find Motivate User");
            SocialManager.getInstance().updateUserInfoMotivate(context);
        }
        return resultMust2Motivate;
    }

    @SuppressLint("CheckResult")
    public void sendInstallToServer(final Context context, String referrer, String gaid, long installBeginTime, long referrerClickTime, boolean googlePlayInstant) {
        boolean isOldInfoError = PreferenceUtil.getBooleanValue(context, "app_ins_config", "update", false);
        log(Log.ERROR, "sendInstallToServer, referrer, update:" + isOldInfoError);

        if (!isOldInfoError) {
            installSending = true;
            RootDetectorTool rdt = new RootDetectorTool(context, getRootAppList());
            String rootInfo = rdt.getRootDetailInfo();
            log(Log.INFO, "sendInstallToServer, rootInfo:" + rootInfo);
            boolean isRoot = !TextUtils.isEmpty(rootInfo) && !rootInfo.contains("0x0000");
            String installerPackage = null;
            // getInstallerPackageName can itself return null, for example for a sideloaded app, so
            // installerPackage may still be null below.
            if (context.getPackageManager() != null) {
                installerPackage = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
            final InstallInfo info = new InstallInfo(context.getPackageName(), BuildConfig.VERSION_CODE, referrer,
                    HeadInfoUtils.uuid(context), new Date().getTime(), isRoot, gaid, installBeginTime,
                    referrerClickTime, googlePlayInstant, installerPackage);
            // The lambdas route the result to handleInstallResponse and failures to
            // handleInstallError, both on the main thread.
            api.postUserInfo(SystemUtils.getAppUserAgent(), info)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            result -> handleInstallResponse(context, result),
                            throwable -> handleInstallError(context, throwable));
        } else {
            log(Log.INFO, "already send!");
        }
    }

    /**
     * Levels other than ERROR and INFO, such as Log.WARN, are logged at debug level.
     */
    public static void log(final int level, final String msg) {
        switch (level) {
            case Log.ERROR:
                KLog.e(TAG + " " + msg);
                break;
            case Log.INFO:
                KLog.i(TAG + " " + msg);
                break;
            default:
                KLog.d(TAG + " " + msg);
                break;
        }
    }

    /**
     * 204, 400 and 406 set "update" (a non-2xx answer arrives here too, wrapped in the response);
     * any other code leaves it false so the install is sent again later. installSending is
     * cleared either way.
     */
    private void handleInstallResponse(Context context, Response response) throws Exception {
        log(Log.ERROR, "sendInstallToServer, onNext result:" + response);
        if (context != null) {
            if (response.code() == 204 || response.code() == 400 || response.code() == 406) {
                KLog.e("sendInstallToServer onNext, success!");
                PreferenceUtil.putBooleanValue(context, "app_ins_config", "update", true);
            }
        }
        installSending = false;
    }


    /**
     * A null item stores an empty string, which loadInstallReferrer reads as no referrer.
     */
    public final void saveInstallReferrer(final Context context, InstallInfo.InstallItem info) {
        Gson gson = new Gson();
        String value = "";
        if (info != null) {
            value = gson.toJson(info);
        }
        PreferenceUtil.putStringValue(context, "app_ins_config", "value_new", value);
    }

    /**
     * Returns null for an empty preference, for unparsable JSON (which also clears the stored
     * value), or for an item with an empty param.
     */
    public final InstallInfo.InstallItem loadInstallReferrer(final Context context) {
        String value = PreferenceUtil.getStringValue(context, "app_ins_config", "value_new", "");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Gson gson = new Gson();
        InstallInfo.InstallItem item = null;
        try {
            item = gson.fromJson(value, InstallInfo.InstallItem.class);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            saveInstallReferrer(context, null);
        } catch (Exception ex) {
            ex.printStackTrace();
            saveInstallReferrer(context, null);
        }
        if (item != null && !TextUtils.isEmpty(item.getParam())) {
            return item;
        }
        return null;
    }

    /**
     * Only an HttpException with 400 or 406 marks the install as sent. I/O and other errors leave
     * "update" false, so a later checkInstall retries.
     */
    private void handleInstallError(Context context, Throwable throwable) throws Exception {
        log(Log.ERROR, "sendInstallToServer onError:" + throwable.getLocalizedMessage());
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).response().code();
            log(Log.ERROR, "HttpException code:" + code);
            if (code == 406 || code == 400) {
                PreferenceUtil.putBooleanValue(context, "app_ins_config", "update", true);
            }
        }
        installSending = false;
    }

    /**
     * Prefers the server's base64 root-app list. loadCheckItems may start a fetch and return null,
     * and then the built-in package names below are used.
     */
    public final List<String> getRootAppList() {
        AppEnvCheckItems appEnvCheckItems = loadCheckItems(context);
        if (appEnvCheckItems != null && !TextUtils.isEmpty(appEnvCheckItems.getRootAppsText())) {
            return Base64Utils.decodeBase64List(appEnvCheckItems.getRootAppsText());
        }

        List<String> text = new ArrayList<>();
        text.add("root");
        text.add("superuser");
        text.add("com.noshufou.android.su");
        text.add("eu.chainfire.supersu");
        text.add("com.zachspong.temprootremovejb");
        text.add("com.ramdroid.appquarantine");
        text.add("app.greyshirts.sslcapture");//SSL Capture
        return text;
    }

    /**
     * Also stamps env_update_time. After a parse failure the content is empty, so the next
     * loadCheckItems fetches again regardless of that time.
     */
    public final void saveCheckItems(final Context context, AppEnvCheckItems checkItems) {
        Gson gson = new Gson();
        String content = "";
        if (checkItems != null) {
            content = gson.toJson(checkItems);
        }
        PreferenceUtil.putStringValue(context, "app_ins_config", "apps", content);
        PreferenceUtil.putLongValue(context, "app_ins_config", "env_update_time", System.currentTimeMillis());
    }

    /**
     * Returns the current check items and decides whether to fetch new ones. A fetch starts when
     * none is in flight and the cache is empty, earn is not shown, or the cache is over 24 hours
     * old; the method then returns null. Otherwise it returns checkItems or parses the cached
     * JSON.
     */
    public final AppEnvCheckItems loadCheckItems(final Context context) {
        long  updateTime = PreferenceUtil.getLongValue(context, "app_ins_config", "env_update_time", 0L);
        String value  = PreferenceUtil.getStringValue(context, "app_ins_config", "apps", "");
        // Passed to getEnvCheckList as part of the request, together with the package name and
        // user locale.
        int    resend = SocialManager.getInstance().getMotivateLevel();
        KLog.i("getEnvCheckList, apps, " + updateTime + ", loadEnv:" + envLoading + ", level:" + resend + ", showEarn:" + showEarn);
        if (!envLoading && (TextUtils.isEmpty(value) || !showEarn
                || System.currentTimeMillis() - updateTime > 24 * 3600 * 1000)) {

            // Cleared so callers see null, not stale items, until a response arrives or a later
            // load parses the cache.
            checkItems = null;
            envLoading = true;

            api.getEnvCheckList(SystemUtils.getAppUserAgent(), context.getPackageName(), resend, true, App.getInstance().getUserLocale())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AppEnvCheckItems>() {
                        @Override
                        public void accept(AppEnvCheckItems appEnv) throws Exception {
                            KLog.e("getEnvCheckList onNext, appCheckItems:" + appEnv);
                            if (appEnv != null && context != null) {
                                checkItems = appEnv;
                                saveCheckItems(context, appEnv);
                                updateAppEarn(appEnv.isShowEarn());
                                // checkAppEnv calls loadCheckItems again. Because envLoading is
                                // still true and checkItems is set, that call returns these fresh
                                // items without fetching.
                                checkAppEnv(context);
                                checkInstall(false);
                                if (infoListener != null) {
                                    infoListener.onAppVersionInfoUpdate(appEnv.getAppVersionInfo());
                                }
                            }
                            // Cleared only after the follow-up calls, so none of them can start a
                            // nested fetch.
                            envLoading = false;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            KLog.e("getEnvCheckList, onError:" + throwable.getLocalizedMessage());
                            // On failure checkItems stays as it is, and the next loadCheckItems
                            // call retries the fetch.
                            envLoading = false;
                        }
                    });
        } else {
            // While a fetch is in flight, checkItems is null, so the older cached JSON is parsed
            // and used until the response replaces it.
            if (checkItems != null) {
                return checkItems;
            }
            Gson gson = new Gson();
            try {
                checkItems = gson.fromJson(value, AppEnvCheckItems.class);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                saveCheckItems(context, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                saveCheckItems(context, null);
            }
        }
        // Each successful load re-applies the server's earn flag through updateAppEarn.
        if (checkItems != null) {
            updateAppEarn(checkItems.isShowEarn());
        }
        return checkItems;
    }

    public String getInstallReferrerText(Context context) {
        InstallInfo.InstallItem item = getInstallReferrer(context);
        return item != null ? item.getParam() : null;
    }

    /**
     * Returns only a stored referrer. When none is stored, the first call per instance starts the
     * Play referrer lookup and still returns null.
     */
    public InstallInfo.InstallItem getInstallReferrer(Context context) {
        InstallInfo.InstallItem item = loadInstallReferrer(context);
        if (!referrerChecked && item == null) {
            // load from -> google install referrer
            AppInstallReferrer.checkReferrer(context);
            referrerChecked = true;
        }
        KLog.e("getInstallReferrer: " + item);
        return item;
    }

    public boolean isShowEarn() {
        return showEarn;
    }

    public interface OnAppInfoUpdateListener {
        void onAppVersionInfoUpdate(AppVersionInfo appVersionInfo);

        void onUpdateGaid();

        void onUpdateAppEarn(boolean show);
    }

    /**
     * Null until check items are loaded.
     */
    public AppVersionInfo getAppVersionInfo() {
        if (checkItems != null) {
            return checkItems.getAppVersionInfo();
        }
        return null;
    }

    /**
     * Preference key for the first-open time used by the second-enter rule in checkMotivatedUser.
     */
    private static final String FIRST_OPEN_APP_TIME = "first_open_app";

    public final String loadGaid(Context context) {
        String value = PreferenceUtil.getStringValue(context, "app_ins_config", "gaid", "");
        long updateTime = PreferenceUtil.getLongValue(context, "app_ins_config", "gaid_update_time", 0L);
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms. A refresh is asynchronous, so this call still
        // returns the old value, or "" on first run. App holds the old value before the refresh
        // starts, so a refresh after a restart reports a changed id.
        if (!TextUtils.isEmpty(value)) {
            App.getInstance().setGaid(value);
        }
        if (TextUtils.isEmpty(value) || System.currentTimeMillis() - updateTime > 3 * 24 * 3600 * 1000) {
            updateGAID(context);
        }
        log(Log.INFO, "getUserGAID, " + value);
        return value;
    }

    /**
     * Reads the advertising id on a new thread, since getAdvertisingIdInfo blocks. This chain has
     * no observeOn, so its callbacks run on that thread too. An error or empty id stores nothing,
     * so the next loadGaid tries again.
     */
    public void updateGAID(final Context context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    emitter.onNext(adInfo.getId());
                    emitter.onComplete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    emitter.onError(ex);
                }
            }
        }).subscribeOn(Schedulers.newThread()).subscribe(new Consumer<String>() {
            @Override
            //保存获取到的 Google 广告id
            public void accept(String result) throws Exception {
                log(Log.ERROR, "getAdvertisingIdInfo, result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    PreferenceUtil.putStringValue(context, "app_ins_config", "gaid", result);
                    PreferenceUtil.putLongValue(context, "app_ins_config", "gaid_update_time", System.currentTimeMillis());
                    // Must be read before setGaid overwrites it. An empty old id (first run)
                    // reports no change.
                    String oldGaid = App.getInstance().getGaid();
                    if (!TextUtils.isEmpty(oldGaid) && !TextUtils.equals(oldGaid, result)) {
                        // 上报gaid 改变
                        sendGaidChange(oldGaid, result);
                    }
                    App.getInstance().setGaid(result);
                    // The listener is called on the worker thread, not the main thread.
                    if (infoListener != null) {
                        infoListener.onUpdateGaid();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                log(Log.ERROR, "error:" + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Reports the old and new ids with the user's open id, or "unknown" when not logged in; the
     * response is only logged.
     */
    public void sendGaidChange(String oldGaid, String newGaid) {
        String openId = getOpenIdOrDefault("unknown");
        GaidVary vary = new GaidVary(oldGaid, newGaid, openId);
        api.postGaidVary(SystemUtils.getAppUserAgent(), vary)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        KLog.e("sendGaidChange onNext, serverResponse:" + serverResponse);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("sendGaidChange, onError:" + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Builds the Retrofit API used by every request here. The second group of timeout calls
     * replaces the first, so connect, read and write each use 30 seconds.
     */
    public final void initApiService() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(60, TimeUnit.SECONDS);
        httpClient.readTimeout(60, TimeUnit.SECONDS);

        httpClient.readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();

        Gson gson = new GsonBuilder()
                .create();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("statussaver.server", "https://api.service.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.client(client);
        Retrofit retrofit = builder.build();
        api = retrofit.create(ServerAPI.class);
    }

    /**
     * Stores the given referrer details as the install item, with an empty string as the
     * constructor's second argument, and starts the install report. An empty referrer is ignored.
     */
    public void notificationInstallMessage(String referrer, long referrerClickTime, long beginInstallTime, boolean googlePlayInstant) {

        if (!TextUtils.isEmpty(referrer)) {
            InstallInfo.InstallItem item = new InstallInfo.InstallItem(referrer, "",
                    beginInstallTime, referrerClickTime, googlePlayInstant);
            saveInstallReferrer(context, item);
            // start send
            checkInstall(false);
        }
    }
}
