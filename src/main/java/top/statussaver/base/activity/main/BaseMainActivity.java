/*
 * Serves as the base main screen: it ties social login, app-install and earn state, language
 * switching, a home-key receiver and a deferred startup step into one activity lifecycle. onCreate
 * registers this activity as the SocialManager callback and the AppInstall listener, registers the
 * home-key receiver, reads the locale and the earn flag, and schedules delayInit two seconds later
 * on the main thread; onDestroy undoes these registrations. Callers bind the main card, banner and
 * three earn widgets by passing view ids to setMainLayoutId, and updateAppEarnView enables or
 * hides them from showAppEarn and the motivate-user state. The social callbacks re-run environment
 * checks, switch language and refresh the account through updateUserAccount, which hands the
 * account to SocialManager.updateUserInfo.
 */
package top.statussaver.base.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alsatec.fineadsdk.ui.FineFloatButton;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.alsatec.fineadsdk.ui.FineLargeCard;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.advertise.AdConstants;
import top.statussaver.base.base.BaseActivity;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.common.http.ServerResponse;
import top.statussaver.base.data.network.bean.UserAccount;
import top.statussaver.base.firebase.FCMMessageTool;
import top.statussaver.base.firebase.FirebaseEvent;
import top.statussaver.base.lang.MultiLanguageUtil;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.base.phone.entity.AppVersionInfo;
import top.statussaver.base.social.SocialCallBack;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.social.entities.ShareInfo;
import top.statussaver.base.social.entities.SocialError;
import top.statussaver.base.utils.AppUtil;
import top.statussaver.base.utils.Constants;
import top.statussaver.base.utils.PreferenceUtil;
import top.statussaver.base.widget.StatusSaverNativeBannerAdCardLayout;

public class BaseMainActivity extends BaseActivity implements SocialCallBack, AppInstall.OnAppInfoUpdateListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * True only between registering the home-key receiver and unregistering it; onChangeLanguage
     * and onDestroy both check it so the receiver is unregistered once.
     */
    public boolean hasHomeReceiver = false;
    /**
     * Bound by setMainLayoutId from caller-supplied ids and null when an id is absent, so every
     * use null-checks it; onDestroy clears it after destroying it.
     */
    private MainCardLayout mainCardLayout;
    private FineIcon cosIcon;
    private FineLargeCard cosCard;
    private FineFloatButton cosButton;

    /**
     * Last user locale applied; onUpdateUserInfo compares against it to decide whether a language
     * change needs a restart.
     */
    private String locale;
    /**
     * Starts true, then is overwritten from AppInstall.isShowEarn in onCreate and setMainLayoutId,
     * and by onUpdateAppEarn.
     */
    private boolean showAppEarn = true;

    /**
     * Created in onCreate and nulled in onDestroy, so callbacks that may arrive outside that
     * window null-check it.
     */
    private AppUpdate appUpdate;
    // the deferred delayInit, disposed when the screen is destroyed first
    private Disposable delayInitDisposable;

    /**
     * Click handler for the earn dialog's action button; the view argument is not used.
     */
    private void loginFromEarnDialog(Dialog dialog, View view) {
        SocialManager.getInstance().login(BaseMainActivity.this, SocialManager.PLAT_GOOGLE_PLUS);
        dialog.dismiss();
    }

    /**
     * Reads the stored push token from the app preferences; an empty or missing token sends
     * nothing. The login flag is passed through unchanged: false from delayInit, true from
     * onSocialSuccess.
     */
    private void checkFCMToken(boolean login) {
        final String KEY_FCM_DEVICE_TOKEN = "push_token";
        String token = PreferenceUtil.getStringValue(BaseMainActivity.this, PreferenceUtil.SP_NAME_APP,
                KEY_FCM_DEVICE_TOKEN, "");
        if (!TextUtils.isEmpty(token)) {
            FCMMessageTool.sendPushRegistrationToServer(BaseMainActivity.this, token, login);
        }
    }

    /**
     * Static so any Activity can start an invite. The first call may only start a contacts
     * permission request and return, so sharing happens on a later call. Motivate users get an
     * image and a locale-specific saved file name, e.g. locale "es" gives "share_invite_es.png"
     * and an empty locale gives "share_invite.png"; other users get only the plain text.
     */
    public static void onInviteFriends(Activity activity) {
        if (requestContactsPermission(activity)) {
            KLog.e("onInviteFriends request permission");
            return;
        }

        ShareInfo info = new ShareInfo();
        info.setUrl("https://www.invite-link.example/gp/ss/HomeInvite");

        if (SocialManager.getInstance().isMotivateUser()) {
            info.setContent(activity.getString(R.string.invite_share_text));
            String resId = "android.resource://" + R.raw.statussaver_share_invite;
            info.setImageUrl(resId);

            String locale = SocialManager.getInstance().getUserLocale();
            if (TextUtils.isEmpty(locale)) {
                info.setSaveImageUrl("share_invite.png");
            } else {
                info.setSaveImageUrl("share_invite_" + locale + ".png");
            }
        } else {
            info.setContent(activity.getString(R.string.invite_share_text_normal));
        }
        SocialManager.getInstance().share(activity, SocialManager.PLAT_WHATSAPP, info);
    }

    /**
     * Empty here; onPermissionsGranted forwards every granted request code to it, so an override
     * receives them.
     */
    public void permissionGrant(int requestCode) {

    }

    /**
     * Returns true when a permission request was started, and onInviteFriends then returns without
     * sharing. It returns false once the flag is set or contacts access is held, and sets the flag.
     */
    public static boolean requestContactsPermission(Activity activity) {
        KLog.d("doRequestContactsPermission, getActivity:" + activity);
        boolean request = false;
        // Once the preference flag is true, later calls return false without checking the
        // permission again.
        if (PreferenceUtil.getBooleanValue(activity, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_HOME_CONTACT_PERM, false)
                || EasyPermissions.hasPermissions(activity, Constants.CONTACTS_PERMISSION)) {
            KLog.d("doRequestContactsPermission has permission");
            PreferenceUtil.putBooleanValue(activity, PreferenceUtil.SP_NAME_COMMON_CONFIG, PreferenceUtil.SP_KEY_HOME_CONTACT_PERM, true);
            return request;
        }

        FirebaseEvent.traceEvent(activity, "REQUEST_PERMISSION_CONTACTS_HOME", null);
        String[] permission = Constants.CONTACTS_PERMISSION;
        String rational = activity.getResources().getString(R.string.permission_request_contacts);
        // Request code 105; results reach onPermissionsGranted or onPermissionsDenied only when
        // the activity passed in is a BaseMainActivity, through onRequestPermissionsResult.
        EasyPermissions.requestPermissions(activity, rational,
                105, permission);
        request = true;

        return request;
    }

    /**
     * With show true, motivate users get the main card enabled and the 9001–9003 ids, other users
     * get it disabled and the 9011–9013 ids; this branch sets ids but does not change visibility.
     * With show false the card is disabled and all three widgets become GONE.
     */
    private void updateAppEarnView(boolean show) {
        KLog.e("updateAppEarnView, show:" + show
                + ", motivate:" + SocialManager.getInstance().isMotivateUser());
        if (show) {
            if (SocialManager.getInstance().isMotivateUser()) {
                if (mainCardLayout != null) {
                    mainCardLayout.disable(false);
                }

                if (cosIcon != null) {
                    cosIcon.setCosId("9001");
                }
                if (cosCard != null) {
                    cosCard.setCosId("9002");
                }
                if (cosButton != null) {
                    cosButton.setCosId("9003");
                }
            } else {
                if (mainCardLayout != null) {
                    mainCardLayout.disable(true);
                }

                if (cosIcon != null) {
                    cosIcon.setCosId("9011");
                }
                if (cosCard != null) {
                    cosCard.setCosId("9012");
                }
                if (cosButton != null) {
                    cosButton.setCosId("9013");
                }
            }
        } else {
            if (mainCardLayout != null) {
                mainCardLayout.disable(true);
            } else {
                KLog.e("updateAppEarnView, mainCardLayout is null");
            }

            if (cosIcon != null) {
                cosIcon.setVisibility(View.GONE);
            }
            if (cosCard != null) {
                cosCard.setVisibility(View.GONE);
            }
            if (cosButton != null) {
                cosButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs two seconds after onCreate on the main thread unless the screen was destroyed first;
     * the account refresh only happens for a logged-in user.
     */
    public void delayInit() {
        checkFCMToken(false);
        SafetyNetAttestation.check(BaseMainActivity.this);
        AppInstall.getIns(this).checkAppEnv(this);
        if (appUpdate != null) {
            appUpdate.checkAppUpdate();
        }

        traceEnterApp(false);
        if (SocialManager.getInstance().isUserLogin()) {
            updateUserAccount();
        }
    }

    /**
     * The server response arrives asynchronously, so the toast is skipped if the activity has
     * since finished or been destroyed; errors are only logged.
     */
    public void getNewUserGift() {
        App.getInstance().getDataStatusSaver().postNewUserGift()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
            @Override
            public void accept(ServerResponse serverResponse) throws Exception {
                KLog.e("postNewUserGift onNext, serverResponse:" + serverResponse);
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                Toast.makeText(BaseMainActivity.this,
                        getString(R.string.get_coins_finish),
                        Toast.LENGTH_SHORT).show();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                KLog.e("postNewUserGift, onError:" + throwable.getLocalizedMessage());
            }
        });
    }

    public boolean isShowAppEarn() {
        KLog.e("isShowAppEarn, " + showAppEarn);
        return showAppEarn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KLog.i("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Request 1004 with result -100 only refreshes the main card; that result is not passed to
        // super or to SocialManager, while all other results go to both.
        if (requestCode == 1004 && resultCode == -100) {
            if (mainCardLayout != null) {
                mainCardLayout.refreshUserAccount();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            SocialManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Called by AppInstall through the listener set in onCreate; re-runs the update check with the
     * new version info.
     */
    @Override
    public void onAppVersionInfoUpdate(AppVersionInfo info) {
        if (appUpdate != null) {
            appUpdate.checkAppUpdate();
        }
    }

    /**
     * The language is always applied; only with restart is the task relaunched. The home receiver
     * is unregistered first because HomeReceiverUtil keeps one static receiver: clearing
     * hasHomeReceiver stops this instance's later onDestroy from unregistering the receiver the
     * relaunched activity registers.
     */
    public void onChangeLanguage(String locale, boolean restart) {
        int languageType = AppUtil.getLanguageTypeFromLocale(locale);
        MultiLanguageUtil.getInstance().updateLanguage(languageType);
        if (restart) {
            if (hasHomeReceiver) {
                HomeReceiverUtil.unregisterHomeKeyReceiver(BaseMainActivity.this);
                hasHomeReceiver = false;
            }

            Intent intent = new Intent("android.intent.action.STATUS_SAVER");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        KLog.e("onChangeLanguage, locale:" + locale + ", languageType:" + languageType);
    }

    /**
     * The callback is registered before SocialManager.init so callbacks raised during init reach
     * this activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUpdate = new AppUpdate(this);

        SocialManager.getInstance().registerCallback(this);
        SocialManager.getInstance().init(BaseMainActivity.this);
        App.getInstance().getDataStatusSaver().checkUserToken(false);

        HomeReceiverUtil.registerHomeKeyReceiver(BaseMainActivity.this, new HomeReceiverUtil.HomeKeyListener() {
            @Override
            public void homeKey() {
                KLog.e("homeKey");
                App.getInstance().getADHelper().sendCacheAdEvents();
            }
        });
        hasHomeReceiver = true;
        locale = App.getInstance().getUserLocale();

        AppInstall.getIns(this).setAppInfoUpdateListener(this);
        showAppEarn = AppInstall.getIns(this).isShowEarn();

        // A single delayed emission moved back to the main thread calls delayInit; the disposable
        // lets onDestroy cancel it if the screen closes within two seconds.
        delayInitDisposable = Observable.just("").delay(2, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                delayInit();
            }
        });
    }

    /**
     * Calls appUpdate.onDestroy without a null check, so it relies on onCreate having run. The
     * cached ad events are sent here as well as on each home-key press.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        delayInitDisposable.dispose();
        if (mainCardLayout != null) {
            mainCardLayout.onDestroy();
            mainCardLayout = null;
        }

        App.getInstance().getADHelper().sendCacheAdEvents();
        if (hasHomeReceiver) {
            HomeReceiverUtil.unregisterHomeKeyReceiver(BaseMainActivity.this);
            hasHomeReceiver = false;
        }

        SocialManager.getInstance().unregisterCallback(this);
        appUpdate.onDestroy();
        appUpdate = null;
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        KLog.d("onPermissionsDenied requestCode:" + requestCode);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        KLog.d("onPermissionsGranted requestCode:" + requestCode);
        permissionGrant(requestCode);
    }

    /**
     * Hands the raw results to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @io.reactivex.annotations.NonNull String[] permissions,
                                           @io.reactivex.annotations.NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, BaseMainActivity.this);
    }

    @Override
    public void onSocialError(SocialError error) {
        KLog.e("onSocialError, error: " + error);
    }

    @Override
    public void onSocialSuccess(UserInfo user) {
        KLog.e("onSocialSuccess, user: " + user);

        if (user.isMotivateUser()) {
            AppInstall.getIns(this).forceCheckAppEnv(this);
        } else {
            AppInstall.getIns(this).checkAppEnv(this);
        }
        AppInstall.getIns(this).checkInstall(true);
        AppInstall.getIns(this).traceEnterApp(this.getClass().getCanonicalName(), true);
        checkFCMToken(true);
        traceEnterApp(true);
        updateUserAccount();
    }

    /**
     * A hide request is ignored while a user is logged in: e.g. logged in with show false returns
     * early and showAppEarn keeps its value. Show requests are always applied, and motivate users
     * then get the main card enabled.
     */
    @Override
    public void onUpdateAppEarn(boolean show) {
        KLog.e("onUpdateAppEarn, show:" + show);
        if (!show && SocialManager.getInstance().isUserLogin()) {
            KLog.e("onUpdateAppEarn, user login ignore");
            return;
        }

        showAppEarn = show;
        updateAppEarnView(show);

        if (show && SocialManager.getInstance().isMotivateUser()) {
            setVisibleEarnAppView(true);
        }
    }

    @Override
    public void onUpdateGaid() {
        KLog.e("onUpdateGaid");
        traceEnterApp(false);
    }

    /**
     * While logged in, a non-empty locale that differs from the stored one restarts the task and
     * is stored; any other value, including empty, is applied without restart. Afterwards the main
     * card is enabled for a motivate user when earn is shown, disabled when the account id is
     * non-empty, and otherwise left unchanged.
     */
    @Override
    public void onUpdateUserInfo(UserInfo user) {
        KLog.e("onUpdateUserInfo, user:" + user);
        if (SocialManager.getInstance().isUserLogin()) {
            String newLocale = user.getLocale();
            if (!TextUtils.isEmpty(newLocale) && !newLocale.equals(locale)) {
                onChangeLanguage(newLocale, true);
                locale = newLocale;
            } else {
                onChangeLanguage(newLocale, false);
            }
        }

        if (user.isMotivateUser() && showAppEarn) {
            setVisibleEarnAppView(true);
        } else if (!TextUtils.isEmpty(user.getAccountId())) {
            setVisibleEarnAppView(false);
        }
    }

    /**
     * Rebinds only the earn button, using the same id choice as updateAppEarnView, and hides it
     * when earn is not shown.
     */
    public void resetMainLayoutId(int earnAppButton) {
        cosButton = findViewById(earnAppButton);
        if (cosButton != null) {
            if (showAppEarn) {
                if (SocialManager.getInstance().isMotivateUser()) {
                    cosButton.setCosId("9003");
                } else {
                    cosButton.setCosId("9013");
                }
            } else {
                cosButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each id may be missing from the layout; the banner gets a random native banner ad id, and
     * the earn flag is re-read so the widgets match the current AppInstall state.
     */
    public void setMainLayoutId(int mainCard, int banner, int cosIcon, int cosLarge, int cosButton) {
        mainCardLayout = findViewById(mainCard);
        StatusSaverNativeBannerAdCardLayout exitFine = findViewById(banner);
        if (exitFine != null) {
            String id = AdConstants.getNativeBannerRandomAdId();
            exitFine.setFineAdId(id);
        }

        this.cosIcon = findViewById(cosIcon);
        this.cosCard = findViewById(cosLarge);
        this.cosButton = findViewById(cosButton);

        showAppEarn = AppInstall.getIns(this).isShowEarn();
        updateAppEarnView(showAppEarn);
    }

    /**
     * The main card is enabled only when both show and showAppEarn are true; any other combination
     * disables it.
     */
    public void setVisibleEarnAppView(boolean show) {
        KLog.e("setVisibleEarnAppView, show:" + show + ", showAppEarn:" + showAppEarn);
        if (mainCardLayout != null) {
            if (showAppEarn && show) {
                mainCardLayout.disable(false);
            } else {
                mainCardLayout.disable(true);
            }
        } else {
            KLog.e("setVisibleEarnAppView, mainCardLayout is null");
        }
    }

    /**
     * Always reports no rationale for READ_CONTACTS, so a permission library asking this activity
     * is told none is needed; other permissions use the platform answer.
     */
    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        KLog.d("shouldShowRequestPermissionRationale onNext:" + permission);
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            return false;
        }
        return super.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * The layout must contain the four dialog views, since each lookup is used without a null
     * check; the action button starts the login and dismisses the dialog, and the dismiss listener
     * does nothing.
     */
    public void showEarnLoginDialog() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip_new);

        ImageView icon = dialog.findViewById(R.id.dialog_icon);
        icon.setImageResource(R.drawable.ss_ic_coin_bg);

        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setText(R.string.earning_first_title);

        TextView content = dialog.findViewById(R.id.dialog_content);
        content.setVisibility(View.VISIBLE);
        content.setText(R.string.earning_first_not_login);

        TextView action = dialog.findViewById(R.id.dialog_action);
        action.setText(R.string.login_get);
        action.setOnClickListener(view -> loginFromEarnDialog(dialog, view));

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Fetches the account and passes it to SocialManager.updateUserInfo with the application
     * context; errors are only logged.
     */
    public void updateUserAccount() {
        App.getInstance().getDataStatusSaver().getUserAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAccount>() {
            @Override
            public void accept(UserAccount userAccount) throws Exception {
                KLog.e("getUserAccount onNext, userAccount:" + userAccount);
                SocialManager.getInstance().updateUserInfo(
                        App.getInstance().getApplicationContext(), userAccount);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                KLog.e("getUserAccount, onError:" + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Only positive deltas are applied, e.g. 10 coins plus 5 stores 15; zero, negative, no user,
     * or a finishing activity change nothing.
     */
    public void updateUserCoin(int delta) {
        UserInfo userInfo = SocialManager.getInstance().getUserInfo();
        if (delta > 0 && userInfo != null && !isFinishing()) {
            userInfo.setCoin(SocialManager.getInstance().getUserInfo().getCoin() + delta);
            SocialManager.getInstance().updateUserInfo(BaseMainActivity.this, userInfo);
        }
    }
}
