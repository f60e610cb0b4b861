/*
 * A process-wide singleton that owns the saved user token and the Retrofit interface for the app's
 * endpoints. The constructor loads the saved token and sets the authorization string. registerUser
 * and checkUserToken get new tokens and pass them through SaveUserToken, and applyUserTokenSafe
 * saves a token, switches to it and notifies the listener. The public request methods return the
 * api's cold Observables, so nothing is sent until a caller subscribes. init or
 * getInstance(Context) must run before getInstance().
 */
package top.statussaver.base.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsatec.fineadsdk.entities.FineADInfoListVo;
import com.google.gson.Gson;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import top.statussaver.base.data.network.bean.AppActiveVo;
import top.statussaver.base.data.network.bean.BaseUserVo;
import top.statussaver.base.data.network.bean.SafetyNetInfo;
import top.statussaver.base.data.network.bean.SafetyNetVo;
import top.statussaver.base.data.network.bean.SafetyServerNonce;
import top.statussaver.base.data.network.bean.UserAccount;
import top.statussaver.base.data.network.bean.UserToken;
import top.statussaver.common.http.RetrofitFactory;
import top.statussaver.common.http.ServerResponse;

/**
 * Client of the app's server. It keeps the user token (in preferences, with the time it was
 * issued) and signs every request with its authorization. Requests run on the io scheduler.
 */
public class DataStatusSaver {
    /**
     * Replaced by every init call. It is only read or written inside the synchronized static
     * methods.
     */
    private static DataStatusSaver instance;

    private final SharedPreferences preferences;
    /**
     * Lets token updates made on io threads reach the listener on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StatusSaverApi api;
    /**
     * volatile because the request signer reads it through getAuthorization on network threads
     * without taking this object's lock. Writes happen only in the synchronized setter.
     */
    private volatile String authorization;
    /**
     * Holds a single listener. Setting another replaces it, and null turns notification off.
     */
    private OnUserTokenListener userTokenListener;

    public interface OnUserTokenListener {
        void onUpdateUserToken();
    }

    interface StatusSaverApi {
        @FormUrlEncoded
        @POST("v1/user/register")
        Observable<UserToken> registerUser(@Field("accessToken") String accessToken, @Field("packageName") String packageName,
                                           @Field("motivateType") int motivateType, @Field("referrer") String referrer,
                                           @Field("gaid") String gaid, @Field("locale") String locale);

        @FormUrlEncoded
        @POST("v1/user/token")
        Observable<UserToken> refreshUserToken(@Field("refreshToken") String refreshToken);

        @GET("v1/user/account")
        Observable<UserAccount> getUserAccount();

        @POST("v1/user/checkin")
        Observable<ServerResponse> postCheckIn();

        @POST("v1/user/lottery")
        Observable<ServerResponse> postTakeLottery(@Body BaseUserVo vo);

        @POST("v1/user/gift")
        Observable<ServerResponse> postNewUserGift();

        @FormUrlEncoded
        @POST("v1/app/open")
        Observable<ServerResponse> sendAppOpenAction(@Field("gaid") String gaid, @Field("uuid") String uuid,
                                                     @Field("packageName") String packageName, @Field("versionCode") String versionCode);

        @POST("v1/app/active")
        Observable<ServerResponse> postAppActive(@Body AppActiveVo vo);

        @FormUrlEncoded
        @POST("v1/push/token")
        Observable<ServerResponse> sendFcmId(@Field("gaid") String gaid, @Field("token") String token,
                                             @Field("packageName") String packageName);

        @POST("v1/safetynet/nonce")
        Observable<SafetyServerNonce> getSafetyNetServerNonce(@Body SafetyNetInfo info);

        @POST("v1/safetynet/result")
        Observable<ServerResponse> postSafetyNetAttestation(@Body SafetyNetVo vo);

        @POST("v1/ad/events")
        Observable<ServerResponse> postADInfoList(@Body FineADInfoListVo vo);
    }

    private DataStatusSaver(Context context) {
        // The application context keeps the preferences independent of the caller. The user_token
        // file holds both the token JSON and token_time.
        preferences = context.getApplicationContext().getSharedPreferences("user_token", Context.MODE_PRIVATE);
        // RetrofitFactory's server and client (its AuthInterceptor signs with getAuthorization()); the
        // calls run on the io scheduler, as the callers only choose where to observe them
        Retrofit server = RetrofitFactory.INSTANCE.getInstance();
        api = new Retrofit.Builder()
                .baseUrl(server.baseUrl())
                .callFactory(server.callFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(StatusSaverApi.class);
        // A saved token signs requests from the first call on, without waiting for checkUserToken.
        // With no saved token, authorization stays null.
        setAuthorizationFromTokenSafe(loadUserToken());
    }

    /**
     * Makes a new client each time, reading the stored token again.
     */
    public static synchronized void init(Context context) {
        instance = new DataStatusSaver(context);
    }

    /**
     * Creates the instance lazily with the given context. Later calls ignore the context.
     */
    public static synchronized DataStatusSaver getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    /**
     * For callers that have no context. Throws until init or getInstance(Context) has run once.
     */
    public static synchronized DataStatusSaver getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Please init DataStatusSaver before getInstance");
        }
        return instance;
    }

    public void setUserTokenListener(OnUserTokenListener listener) {
        userTokenListener = listener;
    }

    public String getAuthorization() {
        return authorization;
    }

    /**
     * Signs the following requests with the token; a missing token or access token clears it.
     */
    public synchronized void setAuthorizationFromTokenSafe(UserToken token) {
        // Example: tokenType Bearer and accessToken abc give the value Bearer abc, with one space
        // between them.
        if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
            authorization = null;
        } else {
            authorization = token.getTokenType() + " " + token.getAccessToken();
        }
    }

    /**
     * Stores a newly issued token with the time it was issued, signs with it, and tells the
     * listener on the main thread.
     */
    public synchronized void applyUserTokenSafe(UserToken token) {
        // A token without an access token is ignored whole: nothing is stored, the current
        // authorization stays and the listener is not called.
        if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
            return;
        }
        // token_time is kept in seconds, the same unit as expires, so checkUserToken can compare
        // the two directly.
        preferences.edit().putString("token", new Gson().toJson(token))
                .putLong("token_time", System.currentTimeMillis() / 1000).apply();
        setAuthorizationFromTokenSafe(token);
        // The listener is read when the posted runnable runs on the main thread, not when the
        // token was applied.
        mainHandler.post(() -> {
            if (userTokenListener != null) {
                userTokenListener.onUpdateUserToken();
            }
        });
    }

    private UserToken loadUserToken() {
        // With no saved token the default is empty and null is returned. Otherwise Gson rebuilds
        // the UserToken from the stored JSON.
        String json = preferences.getString("token", "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, UserToken.class);
    }

    /**
     * Refreshes the stored token when forced or when its lifetime has passed, else signs with it.
     * A refresh the server refuses (401) drops the token; a new one comes with the next
     * registration.
     */
    public void checkUserToken(boolean force) {
        UserToken token = loadUserToken();
        if (token == null) {
            return;
        }
        // Example: token_time 1000 and now 4600 give an age of 3600. With expires 3600 the token
        // is refreshed; with 7200 the cached token is kept. A missing token_time reads as 0, so
        // the age is the whole epoch time and the token is refreshed.
        long age = System.currentTimeMillis() / 1000 - preferences.getLong("token_time", 0L);
        Observable<UserToken> check;
        // A null expires also forces a refresh, since the token's lifetime cannot be checked.
        if (force || token.getExpires() == null || age >= token.getExpires()) {
            check = api.refreshUserToken(token.getRefreshToken()).map(new SaveUserToken(this));
        } else {
            check = Observable.just(token).map(new CacheUserToken(this));
        }
        // Subscribing here sends the request. The success value is dropped, so any effect comes
        // from the SaveUserToken or CacheUserToken mapping. Errors arrive on an io thread.
        check.subscribe(userToken -> { }, throwable -> {
            KLog.e("checkUserToken, onError:" + throwable.getLocalizedMessage());
            // Only a 401 clears the saved token. Network failures and other codes keep it, so the
            // next checkUserToken call tries again.
            if (throwable instanceof HttpException && ((HttpException) throwable).code() == 401) {
                preferences.edit().remove("token").remove("token_time").apply();
                setAuthorizationFromTokenSafe(null);
            }
        });
    }

    public Observable<UserToken> registerUser(String accessToken, String packageName, int motivateType,
                                              String referrer, String gaid, String locale) {
        // The registration response goes through SaveUserToken before the subscriber sees it.
        // Nothing is sent until the caller subscribes.
        return api.registerUser(accessToken, packageName, motivateType, referrer, gaid, locale)
                .map(new SaveUserToken(this));
    }

    /**
     * This method and the ones below pass straight to the api, so each request carries whatever
     * authorization is set when it is sent.
     */
    public Observable<UserAccount> getUserAccount() {
        return api.getUserAccount();
    }

    public Observable<ServerResponse> postCheckIn() {
        return api.postCheckIn();
    }

    public Observable<ServerResponse> postTakeLottery(BaseUserVo vo) {
        return api.postTakeLottery(vo);
    }

    public Observable<ServerResponse> postNewUserGift() {
        return api.postNewUserGift();
    }

    public Observable<ServerResponse> sendAppOpenAction(String gaid, String uuid, String packageName, String versionCode) {
        return api.sendAppOpenAction(gaid, uuid, packageName, versionCode);
    }

    public Observable<ServerResponse> postAppActive(AppActiveVo vo) {
        return api.postAppActive(vo);
    }

    public Observable<ServerResponse> sendFcmId(String gaid, String token, String packageName) {
        return api.sendFcmId(gaid, token, packageName);
    }

    public Observable<SafetyServerNonce> getSafetyNetServerNonce(SafetyNetInfo info) {
        return api.getSafetyNetServerNonce(info);
    }

    public Observable<ServerResponse> postSafetyNetAttestation(SafetyNetVo vo) {
        return api.postSafetyNetAttestation(vo);
    }

    public Observable<ServerResponse> postADInfoList(FineADInfoListVo vo) {
        return api.postADInfoList(vo);
    }
}
