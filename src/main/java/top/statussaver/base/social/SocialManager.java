/*
 * Holds the single app-wide user, whether signed in or a visitor, and drives social login, logout,
 * server registration and sharing. init loads the local user, creating a visitor when none is
 * registered, and builds the SocialCallBackWrapper that every platform call reports to.
 * Registration sends the user's access token to the backend through RxJava, stores the returned
 * account and notifies listeners through the wrapper. The static onDestroy cancels any pending
 * registration, tears down the wrapper and drops the instance.
 */
package top.statussaver.base.social;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.base.data.DataStatusSaver;
import top.statussaver.base.data.network.bean.UserAccount;
import top.statussaver.base.data.network.bean.UserToken;
import top.statussaver.base.firebase.FirebaseEvent;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.base.social.entities.ShareInfo;
import top.statussaver.base.social.entities.SocialError;
import top.statussaver.base.utils.AppUtil;
import top.statussaver.base.utils.PreferenceUtil;
import top.statussaver.base.utils.SystemUtils;

public class SocialManager {
	public static final int VISITOR = 0;

	/**
	 * Created lazily by getInstance under the class lock; after onDestroy, the next getInstance
	 * builds a fresh manager with no user or wrapper.
	 */
	public static SocialManager instance;
	/**
	 * While true, registerUser ignores new calls; both result handlers and reRegisterUser clear
	 * it.
	 */
	public boolean registering = false;
	public UserInfo userInfo;
	public SocialCallBackWrapper callBackWrapper;
	/**
	 * Kept so onDestroy can cancel an in-flight registration.
	 */
	public Disposable registerDisposable;

	public static SocialManager getInstance() {
		synchronized (SocialManager.class) {
			if (instance == null) {
				instance = new SocialManager();
			}
		}
		return instance;
	}

	public static void onDestroy() {
		if (instance == null) {
			return;
		}
		if (instance.registerDisposable != null && !instance.registerDisposable.isDisposed()) {
			instance.registerDisposable.dispose();
		}
		if (instance.callBackWrapper != null) {
			instance.callBackWrapper.onDestroy();
			instance.callBackWrapper = null;
		}
		instance = null;
	}

	/**
	 * Built only once, so the wrapper keeps the first context passed in, which comes from init,
	 * login or logout.
	 */
	public final synchronized void initCallBackWrapper(Context context) {
		if (callBackWrapper == null) {
			callBackWrapper = new SocialCallBackWrapper(context);
		}
	}

	/**
	 * Passes the application context on, so the long-lived wrapper doesn't hold the caller's
	 * activity.
	 */
	public void init(Context context) {
		context = context.getApplicationContext();
		initCallBackWrapper(context);
		initUserInfo(context);
	}

	/**
	 * A stored user with a server auth code counts as registered and is checked against its
	 * platform. Otherwise the local user is reloaded with the other flag and kept only if its
	 * update time is positive; if not, a new visitor replaces it.
	 */
	public final void initUserInfo(Context context) {
		userInfo = SocialUtil.getLocalUser(context, false);
		KLog.e("initUserInfo, mUserInfo:" + userInfo);
		if (isUserRegistered(context)) {
			SocialUtil.checkUserLogedInSocialPlatform(context, userInfo);
		} else {
			userInfo = SocialUtil.getLocalUser(context, true);
			if (userInfo.getUpdateTime() > 0) {//本地帐号已注册，不需提交

			} else {
				userInfo = SocialUtil.createVisitorUser(context);
			}
		}
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Both the access token and the refresh token must be non-empty.
	 */
	public boolean isUserLogin() {
		UserInfo userInfo = getUserInfo();
		if (userInfo == null) {
			return false;
		}
		KLog.i(userInfo);
		return !TextUtils.isEmpty(userInfo.getAccessToken()) && !TextUtils.isEmpty(userInfo.getRefreshToken());
	}

	public boolean isUserRegistered(Context context) {
		UserInfo user = getUserInfo();
		if (user == null) {
			return false;
		}
		return !TextUtils.isEmpty(user.getServerAuthCode());
	}

	public boolean isMotivateUser() {
		UserInfo userInfo = getUserInfo();
		if (userInfo == null) {
			return false;
		}
		return userInfo.isMotivateUser();
	}

	/**
	 * With no network, the wrapper gets a null error, so listeners learn of the failure but only
	 * the network toast shows. An already logged-in user returns with no callback.
	 */
	public void login(Context context, int platformId) {
		if (!SystemUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
			if (callBackWrapper != null) {
				callBackWrapper.onLoginFailed(null);
			}
			return;
		}
		if (isUserLogin()) {
			return;
		}
		initCallBackWrapper(context);
		switch (platformId) {
			case PLAT_FACEBOOK:
				SocialUtil.logInFacebook(context, callBackWrapper);
				break;
			case PLAT_GOOGLE_PLUS:
				SocialUtil.logInGooglePlus(context, callBackWrapper);
				break;
		}
	}


	/**
	 * A network failure goes to onLogOutFailed, which adds code 101 and its own toast on top of
	 * the network toast.
	 */
	public void logout(Context context, int platformId) {
		if (!SystemUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.network_unable, Toast.LENGTH_SHORT).show();
			if (callBackWrapper != null) {
				callBackWrapper.onLogOutFailed();
			}
			return;
		}
		if (userInfo != null) {
			SocialUtil.checkUserLogedInSocialPlatform(context, userInfo);
		}
		AppUtil.firstLogin = false;
		initCallBackWrapper(context);
		switch (platformId) {
			case PLAT_FACEBOOK:
				SocialUtil.logOutFacebook(context, callBackWrapper);
				break;
			case PLAT_GOOGLE_PLUS:
				SocialUtil.logOutGooglePlus(context, callBackWrapper);
				break;
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		SocialUtil.handleActivityResult(requestCode, resultCode, data, callBackWrapper);
	}

	/**
	 * The old level is read first because updateUserInfo replaces userInfo. For example, a change
	 * from type 0 to type 1 forces the install check again, but 1 to 1 does not.
	 */
	public void updateUserInfo(Context context, UserAccount userAccount) {
		int oldType = getMotivateLevel();
		UserInfo updateUser = UserInfo.readFromUserAccount(userAccount, userInfo);
		updateUserInfo(context, updateUser);
		if (oldType < updateUser.getMotivateType()) {//激励级别提升，再执行一次安装参数上传
			AppInstall.getIns(context).forceCheckAppEnv(context);
		}
	}

	/**
	 * Clears registering so the call below can't be skipped, and blanks the auth code; the stored
	 * access token is what gets sent.
	 */
	public void reRegisterUser(Context context) {
		if (userInfo == null || TextUtils.isEmpty(userInfo.getServerAuthCode())) {
			KLog.e("reRegisterUser, bad UserInfo");
		} else {
			KLog.e("reRegisterUser, UserInfo: " + userInfo);
			registering = false;
			userInfo.setServerAuthCode("");
			registerUser(context, userInfo);
		}
	}

	/**
	 * A non-null user replaces the current one and is persisted. Null, as logout passes, reloads
	 * the local user; without a server auth code, a visitor is created, announced and registered,
	 * otherwise the reloaded user is announced.
	 */
	public void updateUserInfo(Context context, UserInfo userInfo) {
		if (userInfo != null) {
			this.userInfo = userInfo;
			SocialUtil.saveUserInfo(context, userInfo);
			if (callBackWrapper != null) {
				callBackWrapper.onUpdateUserInfo(userInfo);
			}
		} else {
			this.userInfo = SocialUtil.getLocalUser(context, true);
			if (!isUserRegistered(context)) {//游客用户
				UserInfo user = this.userInfo = SocialUtil.createVisitorUser(context);
				if (callBackWrapper != null) {
					callBackWrapper.onUpdateUserInfo(user);
				}
				registerUser(context, this.userInfo);
			} else if (callBackWrapper != null) {
				callBackWrapper.onUpdateUserInfo(this.userInfo);
			}
		}
	}

	/**
	 * Only a user who is not yet motivated is raised to type 1 with the new-user gift available,
	 * then saved and announced.
	 */
	public void updateUserInfoMotivate(Context context) {
		if (userInfo != null && !userInfo.isMotivateUser()) {
			userInfo.setMotivateType(1);
			userInfo.setNewUserGiftAvailable(true);
			SocialUtil.saveUserInfo(context, userInfo);
			if (callBackWrapper != null) {
				callBackWrapper.onUpdateUserInfo(userInfo);
			}
		}
	}

	public UserInfo getUserInfo(Context context) {
		if (userInfo == null) {
			KLog.e("getUserInfo, not register User!");
			initUserInfo(context);
		}
		return userInfo;
	}

	/**
	 * With no wrapper yet (none of init, login or logout has run), the listener is dropped with
	 * only a log line.
	 */
	public void registerCallback(SocialCallBack callBack) {
		if (callBackWrapper != null) {
			callBackWrapper.registerCallback(callBack);
		} else {
			KLog.d("registerCallback error mCallBackWrapper is null");
		}
	}

	public void unregisterCallback(SocialCallBack callBack) {
		if (callBackWrapper != null) {
			callBackWrapper.unregisterCallback(callBack);
		} else {
			KLog.d("registerCallback error mCallBackWrapper is null");
		}
	}

	/**
	 * userInfo must be non-null, because its motivate type is copied onto baseUser. retry(1)
	 * resubscribes once, so the request runs at most twice before the failure handler does;
	 * results arrive on the main thread.
	 */
	public void registerUser(final Context context, final UserInfo baseUser) {
		KLog.d("registerUser registering:" + registering + " localUser:" + baseUser);
		if (baseUser != null && !registering) {
			registering = true;
			baseUser.setMotivateType(userInfo.getMotivateType());
			DataStatusSaver netHelper = App.getInstance().getDataStatusSaver();
			String refer = AppInstall.getIns(context).getInstallReferrerText(context);
			KLog.e("registerUser, baseUser:" + baseUser + " refer:" + refer);
			registerDisposable = netHelper.registerUser(baseUser.getAccessToken(), context.getPackageName(),
					baseUser.getMotivateType(), refer, App.getInstance().getGaid(), AppUtil.getUserLocale(context))
					.observeOn(AndroidSchedulers.mainThread())
					.retry(1L)
					.subscribe(new Consumer<UserToken>() {
						@Override
						public void accept(UserToken userToken) throws Exception {
							KLog.e("registerUserAccountToServer success , user:" + userToken);
							// Becomes the current user before listeners are notified, so
							// onRegisterSuccess reads the new user.
							userInfo = UserInfo.readFromUserToken(userToken, baseUser);
							SocialUtil.saveUserInfo(context, userInfo);
							registering = false;
							if (callBackWrapper != null) {
								callBackWrapper.onRegisterSuccess();
							}
							KLog.e("registerUserAccountToServer success , end");
							trackFirstOpen(context, userInfo);
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) throws Exception {
							KLog.e("registerUserAccountToServer failed " + throwable);
							registering = false;
							if (callBackWrapper != null) {
								// Only the message is set here, with no error code.
								SocialError error = new SocialError();
								error.setErrorMsg(throwable.getMessage());
								callBackWrapper.onRegisterFailed(error, baseUser);
							}
						}
					});
		}
	}

	/**
	 * The preference defaults to true and is then written false, so the event is logged once per
	 * stored preferences. Time is in whole seconds: 12345 ms becomes "12".
	 */
	public final void trackFirstOpen(Context context, UserInfo user) {
		if (PreferenceUtil.getBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_FIRST_OPEN, true)) {
			Bundle params = new Bundle();
			params.putString("uuid", "uuid");
			params.putString("account_id", user.getOpenId());
			params.putString("versionCode", "V1.0.7");
			params.putString("time", String.valueOf(System.currentTimeMillis() / 1000));
			params.putString("content_type", "AppFirstOpen");
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
			firebaseAnalytics.logEvent("AppFirstOpen", params);
			PreferenceUtil.putBooleanValue(context, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_FIRST_OPEN, false);
		}
	}

	/**
	 * An empty account id is returned as null.
	 */
	public String getAccountId() {
		if (userInfo == null) {
			return null;
		}
		String openId = userInfo.getAccountId();
		if (TextUtils.isEmpty(openId)) {
			return null;
		}
		return openId;
	}

	public String getUserAccessToken() {
		if (userInfo == null) {
			return null;
		}
		return userInfo.getAccessToken();
	}

	public String getUserLocale() {
		if (userInfo == null) {
			return null;
		}
		return userInfo.getLocale();
	}

	public int getMotivateLevel() {
		UserInfo user = getUserInfo();
		if (user == null) {
			return 0;
		}
		return user.getMotivateType();
	}

	public int getAccountType() {
		if (userInfo == null) {
			return 0;
		}
		return userInfo.getAccountType();
	}

	public boolean hasIgnoreLogin() {
		UserInfo user = getUserInfo();
		if (user == null) {
			return false;
		}
		return false;
	}

	/**
	 * A null activity or share info returns without a report; any other call, even with an unknown
	 * platform, is reported with a label.
	 */
	public void share(Activity activity, int platform, ShareInfo shareInfo) {
		if (activity == null || shareInfo == null) {
			return;
		}
		String platformToast;
		switch (platform) {
			case PLAT_WHATSAPP:
				platformToast = "Whatsapp";
				ShareUtil.shareByWhatsApp(activity, shareInfo);
				break;
			case PLAT_OTHER:
				platformToast = "Other";
				ShareUtil.shareBySystem(activity, shareInfo);
				break;
			case PLAT_COPY_LINK:
				platformToast = "copy_link";
				ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText(null, shareInfo.getUrl()));
				Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show();
				break;
			case PLAT_ALL:
				platformToast = "All";
				ShareUtil.shareAllBySystem(activity, shareInfo);
				break;
			default:
				platformToast = "Unknown";
				break;
		}
		reportShare(activity, platformToast, shareInfo);
	}

	/**
	 * Logs a "Share" event whose event_data is the platform label.
	 */
	public final void reportShare(Context context, String platformToast, ShareInfo shareInfo) {
		Bundle bundle = new Bundle();
		bundle.putString("event_data", platformToast);
		FirebaseEvent.traceEvent(context, "Share", bundle);
	}

	/**
	 * Ids 1 and 2 select the login or logout platform; 4 to 7 select a share target.
	 */
	public static final int PLAT_FACEBOOK = 1;
	public static final int PLAT_GOOGLE_PLUS = 2;
	public static final int PLAT_TWITTER = 3;
	public static final int PLAT_WHATSAPP = 4;
	public static final int PLAT_OTHER = 5;
	public static final int PLAT_COPY_LINK = 6;
	public static final int PLAT_ALL = 7;

}
