/*
 * Turns push data into on-screen notifications and keeps this device's push token registered with
 * the server. sendAppNotificationMessage moves the work to an io thread. showNotificationMessage
 * then picks an icon: first a bundled drawable found by reflection from the icon URL's file name,
 * otherwise a Glide download. showByType passes the finished message to the matching
 * NotificationUtil method. On the token side, sendPushRegistrationToServer decides whether a
 * resend is due, and doSendFcmId posts the token and records the token and send time in
 * preferences, which the next check reads back.
 */
package top.statussaver.base.firebase;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.URISyntaxException;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.common.http.ServerResponse;
import top.statussaver.base.utils.PreferenceUtil;

public class FCMMessageTool {

    /**
     * Wraps one Glide download in an Observable that emits a single bitmap and completes, or
     * errors. It subscribes on the io thread because submit().get() blocks until the load finishes
     * or the 20-second timeout expires. Both listener callbacks return true, so Glide leaves the
     * target alone and the emitter is the only consumer of the result.
     */
    public static Observable<Bitmap> loadBitmap(Context context, String url) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                try {
                    Glide.with(context).asBitmap().apply(RequestOptions.timeoutOf(20 * 1000)).load(url).listener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            KLog.d("onResourceReady : " + resource);
                            // A null resource is turned into an error, so subscribers only ever
                            // receive a non-null bitmap.
                            if(resource != null) {
                                emitter.onNext(resource);
                                emitter.onComplete();
                            } else {
                                emitter.onError(new Throwable());
                            }
                            return true;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            emitter.onError(new Throwable());
                            return true;
                        }
                    }).submit().get();
                } catch (Exception e) {
                    // a failed load has already reached onLoadFailed, and a second error would end the app
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Type 1 uses the icon-and-text layout and type 2 uses the report layout. Any other type shows
     * nothing, including 0 and 3, which NFMessage still allows.
     */
    public static void showByType(Context context, NFMessage message) {
        KLog.e("showNFMessage, type:" + message.getMsgType());
        switch (message.getMsgType()) {
            case 1:
                NotificationUtil.showIconTextNotification(context, message);
                break;
            case 2:
                NotificationUtil.showReportNotification(context, message);
                break;
        }
    }

    /**
     * Builds the tap intent from the payload's action, which is parsed as an intent URI. A URI
     * with no action becomes ACTION_VIEW. A launcher MAIN intent also gets the reset-task flag, so
     * tapping it brings the app's task back to its root. Every parsed intent gets NEW_TASK.
     */
    public static Intent createIntent(String action, long id) {
        Intent intent = null;
        if(!TextUtils.isEmpty(action)) {
            try {
                intent = Intent.parseUri(action, 0);
                if(intent != null) {
                    if(intent.getAction() == null) {
                        intent.setAction(Intent.ACTION_VIEW);
                    } else if(intent.getAction().equals(Intent.ACTION_MAIN) && intent.getCategories() != null && intent.getCategories().contains(Intent.CATEGORY_LAUNCHER)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } catch (URISyntaxException e) {
                // A malformed URI is only logged, and the method falls through to the default
                // intent.
                e.printStackTrace();
            }
        }
        // An empty action, a parse failure or a null result all fall back to the app's own action,
        // limited to this package.
        if(intent == null) {
            intent = new Intent("android.intent.action.STATUS_SAVER").setPackage(App.getInstance().getPackageName());
        }
        // Both extras go on every intent, including the fallback, so the opened screen can tell it
        // came from a push and which message id it was.
        intent.putExtra("enter_mode", 1);
        intent.putExtra("fcm_msg_id", id);
        return intent;
    }

    /**
     * On success the token and the current time are stored, which lets
     * sendPushRegistrationToServer skip resends for a week. On failure the time is reset to 0, so
     * now minus 0 exceeds a week and the next check resends even for the same token.
     */
    public static void doSendFcmId(final String gaid, final String token, final String packageName) {
        App.getInstance().getDataStatusSaver().sendFcmId(gaid, token, packageName).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        KLog.e("sendFcmId onNext, serverResponse:" + serverResponse);

                        Context context = App.getInstance().getApplicationContext();
                        if (context != null) {
                            PreferenceUtil.putStringValue(context, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_PUSH_TOKEN, token);
                            PreferenceUtil.putLongValue(context, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_PUSH_UPDATE_TIME, System.currentTimeMillis());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("sendFcmId, onError:" + throwable.getLocalizedMessage());

                        Context context = App.getInstance().getApplicationContext();
                        if (context != null) {
                            PreferenceUtil.putLongValue(context, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_PUSH_UPDATE_TIME, 0L);
                        }
                    }
                });
    }

    public static String getNameByUrl(String url) {
        String name = null;
        if (url != null) {
            String[] s = url.split("/");
            name = s.length >= 1 ? s[s.length - 1] : url;
        }
        return name;
    }

    /**
     * Takes the text before the first dot as a field name on R.drawable and reads its int value,
     * for example "pcoin.png" looks up R.drawable.pcoin. The result is 0 when no such field exists
     * or the lookup fails in any other way.
     */
    public static int getResourceId(Context context, String name) {
        String[] s = name.split("\\.");
        String key = s.length > 0 ? s[0] : name;
        try {
            Class c = R.drawable.class;
            Field field = c.getField(key);
            String resourceId = field.get(null).toString();
            return Integer.parseInt(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs showNotificationMessage on an io thread, and the empty string only signals completion
     * for the log. As a result the bundled-icon path calls showByType on the io thread, while the
     * downloaded-icon path calls it on the main thread.
     */
    public static void sendAppNotificationMessage(final Context context, final NFMessage message) {
        KLog.e("sendAppNotificationMessage,  " + message);
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                showNotificationMessage(context, message);
                emitter.onNext("");
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                KLog.d("sendAppNotificationMessage end");
            }
        });
    }

    /**
     * retry is true when called from onNewToken, which forces a send even if the token matches the
     * stored one.
     */
    public static void sendPushRegistrationToServer(final Context context, final String token, boolean retry) {
        if(TextUtils.isEmpty(token)) {
            KLog.e("bad token! ");
            return;
        }

        String lastToken = PreferenceUtil.getStringValue(context, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_PUSH_TOKEN, "");
        long lastUpdate  = PreferenceUtil.getLongValue(context, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_PUSH_UPDATE_TIME, 0L);
        KLog.d("sendPushRegistrationToServer, sendFcmId Token, token:" + token + ", lastToken:" + lastToken);
        // resend when forced, when the token changed or at least once a week
        if(retry || TextUtils.isEmpty(lastToken) || !token.equals(lastToken) || System.currentTimeMillis() - lastUpdate > DateUtils.WEEK_IN_MILLIS) {
            KLog.e("sendFcmId Token, update token:" + token);
            // With no advertising id nothing is sent this time.
            final String gaid = App.getInstance().getGaid();
            final String packageName = context.getPackageName();
            if(!TextUtils.isEmpty(gaid)) {
                // The send is started on the main thread, and the token is stored right away,
                // before the server replies.
                Observable.just("").observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                doSendFcmId(gaid, token, packageName);
                            }
                        });
                // kept only once it goes out, so a token that waits for the advertising id is sent later
                PreferenceUtil.putStringValue(context, PreferenceUtil.SP_NAME_APP, PreferenceUtil.SP_KEY_PUSH_TOKEN, token);
            }
        }
    }

    /**
     * Messages without an icon are dispatched at once. Otherwise the icon is resolved first so the
     * notification can carry it.
     */
    public static void showNotificationMessage(final Context context, final NFMessage message) {
        KLog.i("showNotificationMessage, icon:" + message.getIcon());
        if(TextUtils.isEmpty(message.getIcon())) {
            showByType(context, message);
        } else {
            showNotificationMessageWithIcon(context, message, message.getIcon());
        }
    }

    /**
     * The bundled drawable name is "p" plus the icon's file name, for example ".../coin.png" maps
     * to R.drawable.pcoin. If that decodes, the message is shown without any network access.
     */
    public static void showNotificationMessageWithIcon(final Context context, final NFMessage message, String icon) {
        String name = "p" + getNameByUrl(icon);
        int resourceId = getResourceId(context, name);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap != null) {
            message.setImage(bitmap);
            showByType(context, message);
            return ;
        }

        // Falls back to downloading the icon. Both outcomes show the notification, and after a
        // failure it is shown without an image.
        loadBitmap(context, icon).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        KLog.e("getEnvCheckList onNext");
                        message.setImage(bitmap);
                        showByType(context, message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("postLuckyTask, onError:" + throwable.getLocalizedMessage());
                        showByType(context, message);
                    }
                });
    }
}
