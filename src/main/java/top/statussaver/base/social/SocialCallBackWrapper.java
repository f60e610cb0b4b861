/*
 * Receives the results of social sign-in, token exchange, server registration and logout, and
 * passes each one to every registered SocialCallBack, usually with a toast. A Google result
 * arrives through onSuccess or onFailed. On success, the server auth code is exchanged over HTTP
 * for an access token and handed to SocialManager.registerUser, whose outcome comes back through
 * onRegisterSuccess or onRegisterFailed. Listeners live in a lazily created copy-on-write list
 * shared by all dispatch methods, and the stored context serves toasts until onDestroy clears
 * both.
 */
package top.statussaver.base.social;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.socks.library.KLog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.base.bean.UserInfoWrapper;
import top.statussaver.base.data.network.bean.UserTokenOauth;
import top.statussaver.base.social.entities.SocialError;

public class SocialCallBackWrapper {
	/**
	 * Set to null by onDestroy, which is why most toast paths check it first.
	 */
	public Context context;
	/**
	 * Null until the first register or unregister call and again after onDestroy; each dispatch
	 * method checks for null or empty before iterating.
	 */
	public List<SocialCallBack> callbacks;

	public SocialCallBackWrapper(Context context) {
		this.context = context;
	}

	public void onSuccess(GoogleSignInResult result) {
		KLog.a("Google+ login onSuccess: " + result.getStatus());
		UserInfo user = UserInfoWrapper.wrapGplusUser(result.getSignInAccount());
		loginSuccess(user);
	}

	/**
	 * Synchronized so two threads can't each create a list and lose the other's registrations.
	 */
	public final synchronized void initCallbacks() {
		KLog.d("checkCallbacksNotNull " + callbacks);
		if (callbacks == null) {//初始化callback
			callbacks = new CopyOnWriteArrayList<>();
		}
	}

	/**
	 * contains uses equals, so registering the same listener twice keeps one entry and it is
	 * notified once per event.
	 */
	public void registerCallback(SocialCallBack callBack) {
		initCallbacks();
		synchronized (callbacks) {
			if (!callbacks.contains(callBack)) {//是否已经重复注册监听器
				KLog.d("registerCallback: " + callBack);
				callbacks.add(callBack);
			}
		}
	}

	/**
	 * A missing auth code or an unparsable token response gives code -2, and a failed token
	 * request gives -1. Both go through onLoginFailed, so listeners get onSocialError and the
	 * failure toast shows.
	 */
	public final void loginSuccess(final UserInfo userInfo) {
		KLog.e("SocialCallBack", "onLoginSuccess  userInfo: " + userInfo);
		if (TextUtils.isEmpty(userInfo.getServerAuthCode())) {
			SocialError error = new SocialError();
			error.setErrorMsg("ServerAuthCode null");
			error.setErrorCode(-2);
			onLoginFailed(error);
		} else {
			SocialUtil.getGoogleUserToken(context, userInfo.getServerAuthCode(), new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					KLog.e("SocialCallBack", "getGoogleUserToken  onError: " + e.getLocalizedMessage());
					SocialError error = new SocialError();
					error.setErrorMsg(e.getLocalizedMessage());
					error.setErrorCode(-1);
					onLoginFailed(error);
				}

				@Override
				public void onResponse(String response, int id) {
					KLog.d("SocialCallBack", "getGoogleUserToken,  onResponse: " + response);
					// Stays null for malformed JSON, whose exception is caught, and for an empty
					// response, for which Gson returns null; both lead to the -2 branch.
					UserTokenOauth userTokenOauth = null;
					try {
						userTokenOauth = new Gson().fromJson(response, UserTokenOauth.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (userTokenOauth != null) {
						userInfo.setAccessToken(userTokenOauth.getAccessToken());
						SocialManager.getInstance().registerUser(context, userInfo);
					} else {
						SocialError error = new SocialError();
						error.setErrorMsg("UserTokenOauth null");
						error.setErrorCode(-2);
						onLoginFailed(error);
					}
				}
			});
		}
	}

	/**
	 * Listeners receive the manager's current user, which registerUser has just replaced with the
	 * server-issued one. The success toast needs a non-empty open id.
	 */
	public void onRegisterSuccess() {
		KLog.e("onRegisterSuccess");
		if (callbacks != null && !callbacks.isEmpty()) {
			synchronized (callbacks) {
				for (SocialCallBack callBack : callbacks) {
					KLog.e("onRegisterSuccess callBack.onSocialSuccess: " + callBack);
					callBack.onSocialSuccess(SocialManager.getInstance().getUserInfo());
				}
			}
		}
		if (!TextUtils.isEmpty(SocialManager.getInstance().getUserInfo().getOpenId())) {
			Toast.makeText(context, R.string.user_login_success, Toast.LENGTH_SHORT).show();
		}
	}

	public void onRegisterFailed(SocialError error, UserInfo userInfo) {
		if (callbacks != null && !callbacks.isEmpty()) {
			synchronized (callbacks) {
				for (SocialCallBack callBack : callbacks) {
					callBack.onSocialError(error);
				}
			}
		}
		if (context != null) {
			Toast.makeText(context, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Listeners are notified even for a null error, which login passes when the network is down.
	 */
	public void onLoginFailed(SocialError error) {
		if (callbacks != null && !callbacks.isEmpty()) {
			synchronized (callbacks) {
				for (SocialCallBack callBack : callbacks) {
					callBack.onSocialError(error);
				}
			}
		}
		if (context != null && context.getResources() != null) {
			// A null error or code 12502 suppresses only the toast, not the listener calls above.
			if (error != null && error.getErrorCode() != 12502) {
				Toast.makeText(context, R.string.user_login_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onUpdateUserInfo(UserInfo userInfo) {
		if (callbacks != null && !callbacks.isEmpty()) {
			synchronized (callbacks) {
				for (SocialCallBack callBack : callbacks) {
					callBack.onUpdateUserInfo(userInfo);
				}
			}
		}
	}

	public void onFailed(Status status) {
		KLog.a("Google+ login failed: " + status);
		SocialError error = new SocialError();
		error.setErrorMsg(status.getStatusMessage());
		error.setErrorCode(status.getStatusCode());
		onLoginFailed(error);
	}

	/**
	 * The CopyOnWriteArrayList iterates over a snapshot, so removing during the loop does not
	 * throw.
	 */
	public void unregisterCallback(SocialCallBack callBack) {
		initCallbacks();
		synchronized (callbacks) {
			if (callbacks.contains(callBack)) {//是否已注册监听器
				KLog.d("unregisterCallback " + callBack);
				callbacks.remove(callBack);
				for (SocialCallBack callback : callbacks) {
					if (callback == callBack) {
						callbacks.remove(callback);
					}
				}
			}
		}
	}

	/**
	 * Falls back to the application context after onDestroy so the local user can still be
	 * deleted. Passing null to the manager makes it reload or create a visitor, and listeners
	 * receive that user.
	 */
	public void onLogOutSuccess() {
		Context appContext = context;
		if (appContext == null) {
			appContext = App.getInstance().getApplicationContext();
		}
		SocialUtil.deleteUserInfo(appContext);
		SocialManager.getInstance().updateUserInfo(appContext, (UserInfo) null);
		if (callbacks != null && !callbacks.isEmpty()) {
			synchronized (callbacks) {
				for (SocialCallBack callBack : callbacks) {
					callBack.onSocialSuccess(SocialManager.getInstance().getUserInfo());
				}
			}
		}
		Toast.makeText(appContext, R.string.user_logout_success, Toast.LENGTH_SHORT).show();
	}

	public void onLogOutFailed() {
		if (callbacks != null && !callbacks.isEmpty()) {
			synchronized (callbacks) {
				SocialError error = new SocialError();
				error.setErrorMsg("logout failed, unkown error");
				// Every logout failure carries code 101 and this fixed message.
				error.setErrorCode(101);
				for (SocialCallBack callBack : callbacks) {
					callBack.onSocialError(error);
				}
			}
		}
		if (context != null) {
			Toast.makeText(context, R.string.user_logout_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A later registerCallback recreates an empty list through initCallbacks, but context stays
	 * null unless it is set again.
	 */
	public void onDestroy() {
		context = null;
		if (callbacks == null) {
			return;
		}
		synchronized (callbacks) {
			if (callbacks != null) {
				callbacks.clear();
				callbacks = null;
			}
		}
	}
}
