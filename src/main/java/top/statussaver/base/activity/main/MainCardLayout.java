/*
 * Shows the earn-coins card on the main screen and switches it between a logged-out state with a
 * login button and a logged-in state with the coin balance. The constructor registers the card
 * with the SocialManager singleton as a SocialCallBack, inflates the layout and draws the current
 * login state. Later login, error and user-info callbacks redraw it through showUserLogin or
 * showUserUnLogin, and both of those end in setCardLayoutVisible. A persisted first-open flag
 * decides whether a login tap first shows an explanatory dialog. The owner must call onDestroy to
 * unregister the callback and drop pending requests.
 */
package top.statussaver.base.activity.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.activity.h5.StatusSaverWebViewActivity;
import top.statussaver.base.bean.UserInfo;
import top.statussaver.common.http.ServerResponse;
import top.statussaver.base.data.network.bean.UserAccount;
import top.statussaver.base.phone.AppInstall;
import top.statussaver.base.social.SocialCallBack;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.social.entities.SocialError;
import top.statussaver.base.utils.PreferenceUtil;

public class MainCardLayout extends FrameLayout implements View.OnClickListener, SocialCallBack {

    public TextView loginButton;
    public TextView earnButton;
    public TextView coinText;
    public TextView coinDescriptionText;
    /**
     * When true the card stays GONE even for motivate users. initView derives it from
     * AppInstall.isShowEarn, and disable() changes it later.
     */
    public boolean disabled = false;
    /**
     * Chooses between the two card layouts. It is already true when the constructor calls
     * initLayout, so a changed value only takes effect on a later initLayout call.
     */
    public boolean simpleLayout = true;
    /**
     * Mirrors the SP_KEY_FIRST_OPEN_EARN preference, which defaults to true until cleared. While
     * it is true, login taps go through showLoginDialog instead of logging in directly.
     */
    public boolean firstOpenEarnCenter;
    // account and gift requests, disposed by onDestroy
    public CompositeDisposable disposables = new CompositeDisposable();

    public MainCardLayout(@NonNull Context context) {
        this(context, null);
    }

    public MainCardLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainCardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The callback is registered before initView so that login results reaching SocialManager
     * afterwards redraw this card. initLayout must run before initView because the show methods
     * write to the views it looks up.
     */
    public MainCardLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.firstOpenEarnCenter = PreferenceUtil.getBooleanValue(getContext(),
                PreferenceUtil.SP_NAME_APP,
                PreferenceUtil.SP_KEY_FIRST_OPEN_EARN,
                true);
        SocialManager.getInstance().registerCallback(this);
        SocialManager.getInstance().init(this.getContext());
        App.getInstance().getDataStatusSaver().checkUserToken(false);
        initLayout();
        initView();

    }

    /**
     * Starts Google login, then clears the first-open flag both in preferences and in memory so
     * that later taps skip the dialog.
     */
    private void onLoginDialogConfirm(Dialog dialog, View v) {
        SocialManager.getInstance().login(this.getContext(), SocialManager.PLAT_GOOGLE_PLUS);
        PreferenceUtil.putBooleanValue(getContext(),
                PreferenceUtil.SP_NAME_APP,
                PreferenceUtil.SP_KEY_FIRST_OPEN_EARN,
                false);
        firstOpenEarnCenter = false;
        dialog.dismiss();
    }

    private int getInflateLayoutId() {
        if (simpleLayout) {
            return R.layout.main_card_layout_simple;
        } else {
            return R.layout.main_card_layout;
        }
    }

    /**
     * The card is visible only for a motivate user when it is not disabled; otherwise both the
     * card and the earn button are hidden. Only the full layout relabels the earn button: a first
     * open with a gift available shows get_coins, and any other combination shows earning_center.
     */
    public void setCardLayoutVisible(boolean isMotUser, boolean isNewUserGiftAvailable) {
        KLog.e("setCardLayoutVisible, isMotivateUser:" + isMotUser
                + ", isNewUserGiftAvailable:" + isNewUserGiftAvailable
                + ", firstEarnOpen:" + firstOpenEarnCenter
                + ", disable: " + disabled);
        if (isMotUser) {
            if (disabled) {
                this.setVisibility(GONE);
            }else{
                this.setVisibility(VISIBLE);
            }
            earnButton.setVisibility(View.VISIBLE);
            if (!simpleLayout) {
                if (firstOpenEarnCenter && isNewUserGiftAvailable) {
                    earnButton.setText(R.string.get_coins);
                } else {
                    earnButton.setText(R.string.earning_center);
                }
            }
            loginButton.setText(R.string.get_coins);
        } else {
            this.setVisibility(GONE);
            earnButton.setVisibility(View.GONE);
        }
    }

    /**
     * Results are observed on the main thread and handed to SocialManager.updateUserInfo; the
     * card's views are not touched here. Errors are only logged.
     */
    public void refreshUserAccount() {
        disposables.add(App.getInstance().getDataStatusSaver()
                .getUserAccount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserAccount>() {
                    @Override
                    public void accept(UserAccount userAccount) throws Exception {
                        KLog.e("getUserAccount onNext, userAccount:" + userAccount);
                        SocialManager.getInstance().updateUserInfo(App.getInstance().getApplicationContext(), userAccount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("getUserAccount, onError:" + throwable.getLocalizedMessage());
                    }
                }));

    }

    /**
     * Acts only when the value changes, so repeated calls with the same value leave visibility as
     * setCardLayoutVisible last set it.
     */
    public void disable(boolean disabled) {
        KLog.e("disable: "+disabled);
        if (this.disabled != disabled) {
            this.disabled = disabled;
            if (disabled) {
                setVisibility(View.GONE);
            } else {
                setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Claims the new-user gift. On success it reloads the account so the new balance can reach the
     * card, and shows a toast. Failures are only logged.
     */
    public void getNewUserGift(){
        disposables.add(App.getInstance().getDataStatusSaver()
                .postNewUserGift()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ServerResponse>() {
                    @Override
                    public void accept(ServerResponse serverResponse) throws Exception {
                        KLog.e("postNewUserGift onNext, serverResponse:" + serverResponse);
                        refreshUserAccount();
                        if (getContext() != null) {
                            Toast.makeText(getContext(), getContext().getString(R.string.get_coins_finish), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        KLog.e("postNewUserGift, onError:" + throwable.getLocalizedMessage());
                    }
                }));
    }


    /**
     * Removes existing children before inflating, so calling this again after changing
     * simpleLayout replaces the card instead of stacking a second copy. Both layouts need these
     * four ids, because listeners and later text updates use the views without null checks.
     */
    public void initLayout() {
        this.removeAllViews();
        LayoutInflater.from(getContext()).inflate(getInflateLayoutId(), this, true);
        coinText = this.findViewById(R.id.my_coin);
        coinDescriptionText = this.findViewById(R.id.my_coin_des);
        loginButton = this.findViewById(R.id.btn_login_action);
        earnButton = this.findViewById(R.id.btn_earn_action);
        loginButton.setOnClickListener(this);
        earnButton.setOnClickListener(this);
    }

    /**
     * Sets disabled directly without touching visibility. The showUserLogin or showUserUnLogin
     * call that follows applies it through setCardLayoutVisible.
     */
    public void initView() {
        this.disabled = !AppInstall.getIns(this.getContext()).isShowEarn();
        UserInfo userInfo = SocialManager.getInstance().getUserInfo();
        KLog.i("initView, userInfo:" + userInfo);
        if (SocialManager.getInstance().isUserLogin()) {
            showUserLogin(userInfo);
            refreshUserAccount();
        } else {
            showUserUnLogin(userInfo);
        }
    }

    /**
     * On first open the login button shows the explanatory dialog; otherwise it starts Google
     * login at once.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_action) {
            if (firstOpenEarnCenter) {
                showLoginDialog();
            } else {
                SocialManager.getInstance().login(getContext(), SocialManager.PLAT_GOOGLE_PLUS);
            }
        } else if (id == R.id.btn_earn_action) {
            onEarnCenter();
        }
    }

    /**
     * Unregisters from SocialManager and disposes pending account and gift requests. clear() keeps
     * the container usable for later additions.
     */
    public void onDestroy() {
        SocialManager.getInstance().unregisterCallback(this);
        disposables.clear();
    }

    /**
     * A logged-out user is sent to login (through the dialog on first open) and does not reach the
     * earn center on this call. onSocialSuccess opens it after a motivate user logs in.
     */
    public void onEarnCenter() {
        if (!SocialManager.getInstance().isUserLogin()) {
            if (firstOpenEarnCenter) {
                showLoginDialog();
            } else {
                SocialManager.getInstance().login(getContext(), SocialManager.PLAT_GOOGLE_PLUS);
            }
            return;
        }
        StatusSaverWebViewActivity.startCenterActivity(getContext());
    }

    /**
     * A failed login falls back to the logged-out card, using whatever user info SocialManager
     * still returns.
     */
    @Override
    public void onSocialError(SocialError socialError) {
        KLog.e("onSocialError, error: " + socialError);
        showUserUnLogin(SocialManager.getInstance().getUserInfo());
    }

    /**
     * After login the card shows the user and reloads the account. For motivate users it also
     * claims the gift and opens the earn center in the same pass.
     */
    @Override
    public void onSocialSuccess(UserInfo userInfo) {
        KLog.e("onSocialSuccess, user: " + userInfo);
        showUserLogin(userInfo);
        refreshUserAccount();
        if (SocialManager.getInstance().isMotivateUser()) {
            getNewUserGift();
            onEarnCenter();
        }
    }

    /**
     * Once the user info reports the gift as no longer available, the first-open flag is cleared
     * for good, so the dialog and the get_coins label stop appearing. The card is then redrawn for
     * the current login state.
     */
    @Override
    public void onUpdateUserInfo(UserInfo userInfo) {
        KLog.e("onUpdateUserInfo, user:" + userInfo);
        if (firstOpenEarnCenter && !userInfo.isNewUserGiftAvailable()) {
            firstOpenEarnCenter = false;
            PreferenceUtil.putBooleanValue(getContext(),
                    PreferenceUtil.SP_NAME_APP,
                    PreferenceUtil.SP_KEY_FIRST_OPEN_EARN,
                    false);
        }
        if (SocialManager.getInstance().isUserLogin()) {
            showUserLogin(userInfo);
        } else {
            showUserUnLogin(userInfo);
        }
    }

    /**
     * Builds the first-open dialog from dialog_tip_new. Only its action button leads to
     * onLoginDialogConfirm, so closing the dialog any other way leaves firstOpenEarnCenter true.
     */
    public void showLoginDialog() {
        Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_tip_new);
        ImageView icon = dialog.findViewById(R.id.dialog_icon);
        icon.setImageResource(R.drawable.ss_ic_coin_bg);
        TextView title = dialog.findViewById(R.id.dialog_title);
        title.setText(R.string.earning_first_title);
        TextView content = dialog.findViewById(R.id.dialog_content);
        content.setVisibility(VISIBLE);
        content.setText(R.string.earning_first_not_login);
        TextView action = dialog.findViewById(R.id.dialog_action);
        action.setText(R.string.login_get);
        dialog.findViewById(R.id.dialog_action).setOnClickListener(view -> {
            onLoginDialogConfirm(dialog, view);
        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    /**
     * A balance of zero leaves coinText with whatever text it already had.
     */
    public void showUserLogin(UserInfo userInfo) {
        loginButton.setVisibility(View.GONE);
        KLog.e("showUserLogin, user:" + userInfo);
        if (simpleLayout) {
            coinText.setVisibility(VISIBLE);
            coinDescriptionText.setVisibility(VISIBLE);
            if (userInfo.getCoin() > 0) {
                coinText.setText(String.valueOf(userInfo.getCoin()));
            }
        } else {
            if (userInfo.getCoin() > 0) {
                coinText.setText(String.valueOf(userInfo.getCoin()));
            }
            // The description shows the balance in thousands: 2500 coins gives 2, and anything
            // under 1000 falls back to 100.
            int thousands = userInfo.getCoin() / 1000;
            if (thousands > 0) {
                coinDescriptionText.setText(getContext().getString(R.string.my_coins, thousands));
            } else {
                coinDescriptionText.setText(getContext().getString(R.string.my_coins, 100));
            }
        }
        setCardLayoutVisible(userInfo.isMotivateUser(),
                userInfo.isNewUserGiftAvailable());
    }

    /**
     * Passes userInfo != null as the gift flag, so any known user counts as gift-eligible for the
     * earn button label. A null userInfo hides the card.
     */
    public void showUserUnLogin(UserInfo userInfo) {
        loginButton.setVisibility(View.VISIBLE);
        if (simpleLayout) {
            coinText.setVisibility(View.GONE);
            coinDescriptionText.setVisibility(View.GONE);
        } else {
            coinDescriptionText.setText(getContext().getString(R.string.my_coins, 100));
        }

        setCardLayoutVisible(userInfo != null && userInfo.isMotivateUser(), userInfo != null);
    }
}
