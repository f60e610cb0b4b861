/*
 * Static helpers used by SocialManager. The local user is stored as Gson JSON under one preference
 * key. Google sign-in runs through an activity result with request code RC_GOOGLE_SIGN_IN, and
 * handleActivityResult hands that result to the wrapper. A Facebook login goes from success to the
 * profile request to SocialManager.registerUser. fbCallbackManager and httpClient are created on
 * first use and reused by later calls.
 */
package top.statussaver.base.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.gson.Gson;
import com.socks.library.KLog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import top.statussaver.base.R;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.base.bean.UserInfoWrapper;
import top.statussaver.base.social.entities.FbProfile;
import top.statussaver.base.social.entities.SocialError;
import top.statussaver.base.utils.PreferenceUtil;

/**
 * Platform side of SocialManager: the local user kept in preferences, Google sign-in (Play
 * services' sign-in screen, whose result comes back through handleActivityResult, then the
 * exchange of its server auth code for an OAuth access token) and Facebook login.
 */
public class SocialUtil {
	/**
	 * Every other request code goes to the Facebook callback manager in handleActivityResult, so
	 * another screen's request must not use this value.
	 */
	public static final int RC_GOOGLE_SIGN_IN = 9001;
	/**
	 * The preference key under which the user's JSON is stored in the SP_NAME_APP file.
	 */
	public static final String KEY_USER_INFO = "user_info";
	// The system property statussaver.oauth points the token exchange at another endpoint.
	public static final String GOOGLE_TOKEN_URL = "https://www.googleapis.com/oauth2/v4/token";
	/**
	 * The access token is appended without encoding after the final '='; the fields list decides
	 * which profile values FbProfile receives.
	 */
	public static final String FACEBOOK_PROFILE_URL = "https://graph.facebook.com/me?fields=id,name,gender,email,picture&access_token=";

	/**
	 * Must be the same manager that receives onActivityResult, so logInFacebook and
	 * handleActivityResult share this single instance.
	 */
	public static CallbackManager fbCallbackManager;
	public static OkHttpClient httpClient;

	/**
	 * The saved user, or null when none is saved; with createIfAbsent an empty user instead of
	 * null (its updateTime is 0).
	 */
	public static UserInfo getLocalUser(Context context, boolean createIfAbsent) {
		String json = PreferenceUtil.getStringValue(context, PreferenceUtil.SP_NAME_APP, KEY_USER_INFO, null);
		// An empty string counts as no user, like null. Malformed JSON makes Gson throw instead of
		// returning null.
		UserInfo user = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserInfo.class);
		if (user == null && createIfAbsent) {
			user = new UserInfo();
		}
		return user;
	}

	/**
	 * Stamps updateTime (seconds), which marks the local user as one the server has registered.
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo) {
		// Integer division drops the remainder; for example, 1234567 ms becomes 1234 s.
		userInfo.setUpdateTime(System.currentTimeMillis() / 1000);
		// Overwrites any earlier user stored under the same key.
		PreferenceUtil.putStringValue(context, PreferenceUtil.SP_NAME_APP, KEY_USER_INFO, new Gson().toJson(userInfo));
	}

	public static void deleteUserInfo(Context context) {
		PreferenceUtil.removeData(context, PreferenceUtil.SP_NAME_APP, KEY_USER_INFO);
	}

	/**
	 * Not saved: it is saved once registerUser succeeds.
	 */
	public static UserInfo createVisitorUser(Context context) {
		UserInfo visitor = new UserInfo();
		visitor.setAccountType(SocialManager.VISITOR);
		// ANDROID_ID, unlike the uuid in HeadInfoUtils, survives clearing the app's data.
		visitor.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		visitor.setCreateTime(System.currentTimeMillis() / 1000);
		return visitor;
	}

	/**
	 * Whether the user's platform (accountType 1 Facebook, else Google) still holds a session.
	 */
	public static boolean checkUserLogedInSocialPlatform(Context context, UserInfo userInfo) {
		boolean logedIn;
		// Only the Facebook type is checked separately; every other type, a visitor included, is
		// judged by the Google account.
		if (userInfo.getAccountType() == SocialManager.PLAT_FACEBOOK) {
			// This is the SDK's cached token; it can be non-null yet expired.
			logedIn = AccessToken.getCurrentAccessToken() != null;
		} else {
			// Non-null whenever an account from an earlier sign-in is cached on the device; no
			// server is contacted.
			logedIn = GoogleSignIn.getLastSignedInAccount(context) != null;
		}
		KLog.d("checkUserLogedInSocialPlatform, accountType:" + userInfo.getAccountType() + ", logedIn:" + logedIn);
		return logedIn;
	}

	public static GoogleSignInClient getGoogleSignInClient(Context context) {
		// requestServerAuthCode makes the sign-in result carry a one-time code, which
		// getGoogleUserToken later exchanges. Both places read the same client id string resource.
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestServerAuthCode(context.getString(R.string.google_server_client_id))
				.build();
		return GoogleSignIn.getClient(context, options);
	}

	/**
	 * context must be the Activity that receives the sign-in screen's result and passes it to
	 * SocialManager.handleActivityResult.
	 */
	public static void logInGooglePlus(Context context, SocialCallBackWrapper wrapper) {
		((Activity) context).startActivityForResult(getGoogleSignInClient(context).getSignInIntent(), RC_GOOGLE_SIGN_IN);
	}

	/**
	 * signOut clears the local Google sign-in state even when Play services cannot be reached (the
	 * task then fails), so the app's user is logged out either way.
	 */
	public static void logOutGooglePlus(Context context, final SocialCallBackWrapper wrapper) {
		// With no executor given, the listener runs on the main thread, and onLogOutSuccess is
		// called whether or not the task succeeded.
		getGoogleSignInClient(context).signOut().addOnCompleteListener(task -> {
			KLog.d("logOutGooglePlus, signOut successful:" + task.isSuccessful());
			wrapper.onLogOutSuccess();
		});
	}

	public static void logInFacebook(final Context context, final SocialCallBackWrapper wrapper) {
		// Created once and kept, so a later handleActivityResult reaches the callback registered
		// below.
		if (fbCallbackManager == null) {
			fbCallbackManager = CallbackManager.Factory.create();
		}
		// Registered before the login screen starts, so the result has a receiver when it comes
		// back.
		LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				getFacebookProfile(context, loginResult.getAccessToken().getToken(), wrapper);
			}

			@Override
			public void onCancel() {
				onFacebookError(wrapper, "Facebook login canceled");
			}

			@Override
			public void onError(FacebookException error) {
				onFacebookError(wrapper, error.getMessage());
			}
		});
		// context must be an Activity. Its onActivityResult has to reach handleActivityResult,
		// which passes the result on to fbCallbackManager.
		LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
	}

	public static void onFacebookError(SocialCallBackWrapper wrapper, String message) {
		KLog.e("Facebook login failed: " + message);
		SocialError error = new SocialError();
		error.setErrorMsg(message);
		// -1 covers cancellation, SDK errors and profile request failures alike, so callers cannot
		// tell them apart by the code.
		error.setErrorCode(-1);
		wrapper.onLoginFailed(error);
	}

	/**
	 * The profile becomes the user that SocialManager registers with the Facebook access token.
	 */
	public static void getFacebookProfile(final Context context, final String accessToken, final SocialCallBackWrapper wrapper) {
		// Because the request goes through enqueue, both callbacks run on the main thread, and an
		// answer outside 2xx arrives as onError.
		enqueue(new Request.Builder().url(FACEBOOK_PROFILE_URL + accessToken).build(), new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				onFacebookError(wrapper, e.getLocalizedMessage());
			}

			@Override
			public void onResponse(String response, int id) {
				// Gson fills only the fields present in the response, so a missing one, such as
				// email, stays null in the FbProfile.
				UserInfo user = UserInfoWrapper.wrapFacebookUser(new Gson().fromJson(response, FbProfile.class));
				// Set after wrapping, because wrapFacebookUser receives only the profile.
				user.setAccessToken(accessToken);
				SocialManager.getInstance().registerUser(context, user);
			}
		});
	}

	public static void logOutFacebook(Context context, SocialCallBackWrapper wrapper) {
		// logOut clears the SDK's current token and profile on the device without a network call,
		// so success is reported at once.
		LoginManager.getInstance().logOut();
		wrapper.onLogOutSuccess();
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data, SocialCallBackWrapper wrapper) {
		// Google results are matched by request code. Anything else goes to Facebook, but only if
		// a Facebook login has already created the manager.
		if (requestCode == RC_GOOGLE_SIGN_IN) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {
				wrapper.onSuccess(result);
			} else {
				wrapper.onFailed(result.getStatus());
			}
		} else if (fbCallbackManager != null) {
			fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Exchanges the server auth code at Google's token endpoint; the response is its JSON (with
	 * access_token).
	 */
	public static void getGoogleUserToken(Context context, String serverAuthCode, StringCallback callback) {
		// Form-encoded as OAuth 2.0's authorization-code grant. An authorization code works only
		// once, so exchanging the same code again fails.
		FormBody body = new FormBody.Builder()
				.add("grant_type", "authorization_code")
				.add("client_id", context.getString(R.string.google_server_client_id))
				.add("redirect_uri", "")
				.add("code", serverAuthCode)
				.build();
		// Sent through enqueue, so the callback gets the raw JSON on the main thread.
		enqueue(new Request.Builder().url(System.getProperty("statussaver.oauth", GOOGLE_TOKEN_URL)).post(body).build(), callback);
	}

	/**
	 * Runs the request off the main thread and hands its body (a 2xx answer) or the failure to
	 * callback on the main thread.
	 */
	public static void enqueue(Request request, final StringCallback callback) {
		// Created on first use and shared, so all requests use one client and its connection pool.
		if (httpClient == null) {
			httpClient = new OkHttpClient();
		}
		// OkHttp calls back on its own worker thread, so the results are posted to the main looper
		// before they reach callback.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// The id passed to the StringCallback is always 0 here.
				mainHandler.post(() -> callback.onError(call, e, 0));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Read before the status check. string() consumes and closes the body, so it can
				// be read only once.
				String body = response.body().string();
				if (response.isSuccessful()) {
					mainHandler.post(() -> callback.onResponse(body, 0));
				} else {
					// An answer outside 2xx becomes an IOException that carries the code, for
					// example "request failed, response code: 400"; the body read above is
					// dropped.
					IOException e = new IOException("request failed, response code: " + response.code());
					mainHandler.post(() -> callback.onError(call, e, 0));
				}
			}
		});
	}
}
