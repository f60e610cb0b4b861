package top.statussaver.base.activity.h5;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bumptech.glide.Priority;
import com.facebook.ads.InterstitialAd;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.alsatec.fineadsdk.ui.ADBottomDialog;
import com.alsatec.fineadsdk.ui.ADEventListener;
import com.alsatec.fineadsdk.ui.ImageAdDialogFragment;
import com.alsatec.fineadsdk.ui.NativeBannerCardLayout;
import com.alsatec.fineadsdk.ui.NativeBannerDialogFragment;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import top.statussaver.base.App;
import top.statussaver.base.advertise.AdConstants;
import top.statussaver.base.base.BaseActivity;
import top.statussaver.base.data.DataStatusSaver;
import top.statussaver.base.data.network.bean.AppActiveVo;
import top.statussaver.base.glide.ImageLoadUtil;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.social.entities.ShareInfo;
import top.statussaver.base.utils.DeviceUtils;
import top.statussaver.base.utils.SystemUtils;
import top.statussaver.base.widget.StatusSaverNativeAdCardLayoutEx;
import top.statussaver.base.widget.StatusSaverNativeBannerAdCardLayoutEx;

public class WebViewClientFragment extends WebViewFragment implements ADEventListener {
    /**
     * Checked when a banner ad finishes loading; while true, the loaded view is dropped.
     * loadBannerAd and loadSplashAd clear it before each load.
     */
    private boolean hideBanner = false;

    private boolean needRefresh = false;
    private boolean bLogin = false;

    /**
     * URL prefixes the page uses to call native code. Each one ends in "://" and the names are all
     * distinct, so no prefix is the start of another, and the order of checks in
     * doShouldOverrideUrlLoading does not change which branch matches.
     */
    private static final String ACTION_SPLASH = "splash://";
    private static final String ACTION_BANNER = "banner://";
    private static final String ACTION_BANNER_REMOVE = "bannerremove://";
    private static final String ACTION_EXIT = "webexit://";
    private static final String ACTION_LOGIN = "applogin://";
    private static final String ACTION_LOGOUT = "applogout://";
    private static final String ACTION_HOMEPAGE = "homepage://";
    private static final String ACTION_OPEN_URL = "openweburl://";
    private static final String ACTION_LAUNCH_OFFER = "launchoffer://";
    private static final String ACTION_NATIVE_BANNER = "nativebanner://";
    private static final String ACTION_NATIVE_ADS = "nativeads://";
    private static final String ACTION_TIPS = "tips://";
    private static final String ACTION_TIPS_BANNER = "tipsbanner://";
    private static final String ACTION_TIPS_NATIVE_BANNER = "tipsnativebanner://";
    private static final String ACTION_TIPS_AUTO = "tipsauto://";
    private static final String ACTION_TIPS_SPLASH = "tipssplash://";

    private static final String ACTION_SHARE = "share://";
    private static final String ACTION_PRELOAD = "preload://";

    private static final String ACTION_REFRESH = "refresh://";
    private static final String ACTION_REFRESH_UPPER = "refreshupperlayer://";
    private static final String ACTION_APPEXECUTE = "appexecute://";

    private static final String ACTION_LUNCH_INTENT = "lunchintent://";
    private static final String ACTION_LUNCH_INTENT_REFRESH = "lunchbackrefresh://";
    private static final String ACTION_UPATE_APP = "updateapp://";

    private static final String ACTION_SHARE_QR = "qrshare://";

    /**
     * Read once in initWebView to choose an ad to show when the page view is built, so setAdId has
     * to be called before that.
     */
    private String adId;

    /**
     * The bottom ad dialog currently tracked, or null. loadNativeAd replaces it, its own dismiss
     * listener clears it, and onDestroy dismisses it.
     */
    private ADBottomDialog adsDialog;

    /**
     * At most one rotating card of each kind is held. The Ex loaders destroy the previous card
     * before creating a new one, and the lifecycle methods forward pause, resume and destroy to
     * whichever card is held.
     */
    private StatusSaverNativeAdCardLayoutEx nativeAdsCardLayoutEx;
    private StatusSaverNativeBannerAdCardLayoutEx nativeBannerCardLayoutEx;

    // Closes the bottom ad dialog if it allows closing and the activity is still alive.
    private void dismissAdsDialog(String s) throws Exception {
        KLog.d( "try dismiss adsDialog");
        if(adsDialog != null) {
            // The dialog can refuse to close. The activity checks keep dismiss from running
            // against a window that is already gone or going away.
            boolean canClose = adsDialog.canCloseDialog();
            if (canClose) {
                if (adsDialog.isShowing() && getActivity() != null && !getActivity().isDestroyed()
                        && !getActivity().isFinishing()) {
                    adsDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void doHandleMessage(int what, Object obj) {
        if (what == MSG_LAUNCH_OFFER) {
            sendLaunchOfferResult((String)obj);
        } else if (what == MSG_UPDATE_COIN) {
            updateCoin();
        } else if (what == MSG_REFRESH) {
            if (needRefresh) {
                reloadWebPage();
            }
        } else {
            super.doHandleMessage(what, obj);
        }
    }

    @Override
    public boolean doShouldOverrideUrlLoading(WebView view, String url) {
        KLog.i("doShouldOverrideUrlLoading, url:" + url);
        if (url.startsWith(ACTION_SHARE)) {
            doShare(Uri.parse(url));
            return true;
        } else if (url.startsWith(ACTION_LOGIN)) {
            bLogin = false;
            if (getActivity() != null && getActivity() instanceof StatusSaverWebViewActivity) {
                ((StatusSaverWebViewActivity)getActivity()).doLogin();
            }

            return true;
        } else if (url.startsWith(ACTION_LOGOUT)) {
            // Signs out of the PLAT_GOOGLE_PLUS platform only, whatever platform was used for
            // sharing.
            SocialManager.getInstance().logout(getContext(), SocialManager.PLAT_GOOGLE_PLUS);
            return true;
        } else if (url.startsWith(ACTION_EXIT)) {
            getActivity().finish();
            return true;
        } else if (url.startsWith(ACTION_OPEN_URL)) {
            Uri actionUri = Uri.parse(url);
            String octUrl = actionUri.getQueryParameter("url");
            String octtitle = actionUri.getQueryParameter("title");
            StatusSaverWebViewActivity.startActivityForResult(this, 1001,
                    octUrl, octtitle);
            return true;
        } else if (url.startsWith(ACTION_LUNCH_INTENT_REFRESH)) {
            // The text after the prefix is the intent description that createIntent turns into an
            // Intent, which may be null. It is narrowed by limitToBrowsable before launch, and
            // VIEW intents also get NEW_TASK and BROUGHT_TO_FRONT.
            Intent intent = SystemUtils.createIntent(url.substring(ACTION_LUNCH_INTENT_REFRESH.length()));
            if (intent != null) {
                limitToBrowsable(intent);
            }
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            KLog.i("launch intent: " + intent);
            if (intent != null) {
                SystemUtils.startActivitySafely(this, intent);
            }

            // Set even when no intent could be built or started, so returning to this screen
            // reloads the page either way.
            needRefresh = true;

            return true;
        } else if (url.startsWith(ACTION_LUNCH_INTENT)) {
            // Same launch as above, without marking the page for a reload on return.
            Intent intent = SystemUtils.createIntent(url.substring(ACTION_LUNCH_INTENT.length()));
            if (intent != null) {
                limitToBrowsable(intent);
            }
            if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            KLog.i("launch intent: " + intent);
            if (intent != null) {
                SystemUtils.startActivitySafely(this, intent);
            }

            return true;
        } else if (url.startsWith(ACTION_LAUNCH_OFFER)) {
            Uri actionUri = Uri.parse(url);
            // Both pkgName and activeId are required; intent is optional, and when it is empty the
            // app's launch intent is used.
            String pkgName = actionUri.getQueryParameter("pkgName");
            String activeId = actionUri.getQueryParameter("activeId");
            String action = actionUri.getQueryParameter("intent");
            if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(activeId)) {
                KLog.i("launch offer intent: " + action);

                if (launchOffer(pkgName, action)) {
                    // Only the latest launch is reported: an earlier pending report is dropped.
                    // For example, pkgName p and activeId 7 post the string "p___7" 100 ms later.
                    mHandler.removeMessages(MSG_LAUNCH_OFFER);

                    Message msg =  new Message();
                    msg.what = MSG_LAUNCH_OFFER;
                    msg.obj = pkgName + "___" + activeId;

                    mHandler.sendMessageDelayed(msg, 100);
                } else {
                    KLog.i("launch offer intent: " + action);
                }
            } else {
                KLog.i("launch offer bad param");
            }
            return true;
        } else if (url.startsWith(ACTION_REFRESH)) {
            reloadWebPage();
            return true;
        } else if (url.startsWith(ACTION_REFRESH_UPPER)) {
            if (getActivity() != null) {
                // Result code -100 is set on the hosting activity for whatever started it; the
                // activity stays open.
                getActivity().setResult(-100);
            }
            return true;
        } else if (url.startsWith(ACTION_APPEXECUTE)) {
            Uri actionUri = Uri.parse(url);
            mWebView.loadUrl("javascript:" + actionUri.getHost());
            return true;
        } else if (url.startsWith(ACTION_PRELOAD)) {
            // The rest of the URL is a URL-encoded image address. It is decoded and handed to
            // ImageLoadUtil to preload at normal priority. UTF-8 is a charset every JVM supports,
            // so the catch does not fire in practice.
            String imageUrl = url.substring(ACTION_PRELOAD.length());
            KLog.e("preload imageUrl1:" + imageUrl);
            try {
                imageUrl = URLDecoder.decode(imageUrl, "UTF-8");
                KLog.e("preload imageUrl:" + imageUrl);
                ImageLoadUtil.preloadSourceBitmap(getContext(), imageUrl, null, Priority.NORMAL);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        } else if (url.startsWith(ACTION_HOMEPAGE)) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        } else if (url.startsWith(ACTION_TIPS)) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            String title = uri.getQueryParameter("title");
            String summary = uri.getQueryParameter("summary");
            String iconUrl = uri.getQueryParameter("icon");
            String position = uri.getQueryParameter("type");
            String all = uri.getQueryParameter("all");
            String count = uri.getQueryParameter("countdown");

            loadNativeAd(id, position, title, summary, all, count);

            return true;

        } else if (url.startsWith(ACTION_TIPS_NATIVE_BANNER)) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            String title = uri.getQueryParameter("title");
            String summary = uri.getQueryParameter("summary");
            String iconUrl = uri.getQueryParameter("icon");
            String type = uri.getQueryParameter("type");
            String all = uri.getQueryParameter("all");
            String count = uri.getQueryParameter("countdown");

            loadNativeBannerDialogAd(id, type, title, summary, all, count);

            return true;
        }else if (url.startsWith(ACTION_TIPS_AUTO)) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            String title = uri.getQueryParameter("title");
            String summary = uri.getQueryParameter("summary");
            String iconUrl = uri.getQueryParameter("icon");
            String position = uri.getQueryParameter("type");
            String all = uri.getQueryParameter("all");
            String count = uri.getQueryParameter("countdown");

            // The ad helper's show type for the id picks the format. Type 1 gives a native dialog
            // and type 10 a native banner dialog. Any other type passes a null id, so
            // loadNativeBannerDialogAd falls back to a random native banner id.
            int adType = App.getInstance().getADHelper().getAdShowType(id);
            if (adType == 1) {
                loadNativeAd(id, position, title, summary, all, count);
            } else if (adType == 10) {
                loadNativeBannerDialogAd(id, position, title, summary, all, count);
            } else {
                loadNativeBannerDialogAd(null, position, title, summary, all, count);
            }

            return true;

        } else if (url.startsWith(ACTION_TIPS_BANNER) || url.startsWith(ACTION_BANNER)) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            // An id the ad helper has no info for becomes "", which loadBannerAd treats as empty,
            // so nothing is shown.
            if (!App.getInstance().getADHelper().hasAdInfo(id)) {
                id = "";
            }
            loadBannerAd(id);
            return true;
        } else if (url.startsWith(ACTION_BANNER_REMOVE)) {
            // Destroys only the rotating native banner card, then empties the ad container.
            if (nativeBannerCardLayoutEx != null) {
                nativeBannerCardLayoutEx.onDestroy();
                nativeBannerCardLayoutEx = null;
            }

            if (mAdContainer != null) {
                mAdContainer.removeAllViews();
            }
            return true;
        } else if (url.startsWith(ACTION_NATIVE_BANNER)) {
            Uri uri = Uri.parse(url);
            // When present, interval is passed to Integer.valueOf, so it has to be a decimal
            // integer string.
            String interval = uri.getQueryParameter("interval");

            loadNativeBannerAdEx(interval);

            return true;
        } else if (url.startsWith(ACTION_NATIVE_ADS)) {
            Uri uri = Uri.parse(url);
            String interval = uri.getQueryParameter("interval");

            loadNativeAdEx(interval);

            return true;
        } else if (url.startsWith(ACTION_TIPS_SPLASH) || url.startsWith(ACTION_SPLASH)) {
            Uri uri = Uri.parse(url);
            String id = uri.getQueryParameter("id");
            // As with banners, an unknown id becomes "" and loadSplashAd then shows nothing.
            if (!App.getInstance().getADHelper().hasAdInfo(id)) {
                id = "";
            }
            loadSplashAd(id);
            return true;
        } else if (url.startsWith(ACTION_SHARE_QR)) {
            Uri actionUri = Uri.parse(url);
            String shareUrl = actionUri.getQueryParameter("url");
            String icon = actionUri.getQueryParameter("icon");
            String title = actionUri.getQueryParameter("title");

            showQRCodeDialog(shareUrl, title, icon);

            return true;
        }

        return false;
    }

    // Intents built from page URLs may only reach browsable activities, as in a browser.
    private static void limitToBrowsable(Intent intent) {
        // Adding BROWSABLE means only activities that declare that category can match. Clearing
        // the component and selector forces resolution through intent filters instead of an
        // explicit target. Stripping the grant flags keeps the started app from receiving URI read
        // or write permissions through this intent.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
    }

    /**
     * Returns at once without a context or a URL; otherwise it only logs the share URL.
     */
    private void showQRCodeDialog(String shareUrl, String title, String icon) {
        if (getContext() == null || TextUtils.isEmpty(shareUrl)) {
            return;
        }
        KLog.e("showQRCodeDialog, shareUrl:" + shareUrl);
    }

    /**
     * The URI host names the platform: whatsapp, facebook and google map to their SocialManager
     * constants, and any other host maps to PLAT_ALL. Query values that are empty or the literal
     * text "null" are left unset on ShareInfo, and apk=true marks an APK share.
     */
    private void doShare(Uri actionUri) {
        String plat = actionUri.getHost();
        String title = actionUri.getQueryParameter("title");
        String thumb = actionUri.getQueryParameter("thumb");
        String url = actionUri.getQueryParameter("url");
        String sharetype = actionUri.getQueryParameter("apk");
        int platform = SocialManager.PLAT_GOOGLE_PLUS;
        switch (plat) {
            case "whatsapp":
                platform = SocialManager.PLAT_WHATSAPP;
                break;
            case "facebook":
                platform = SocialManager.PLAT_FACEBOOK;
                break;
            case "google":
                platform = SocialManager.PLAT_GOOGLE_PLUS;
                break;
            default:
                platform = SocialManager.PLAT_ALL;
        }

        ShareInfo shareInfo = new ShareInfo();
        if (!TextUtils.isEmpty(url) && !url.equals("null")) {
            shareInfo.setUrl(url);
        }

        if (!TextUtils.isEmpty(title) && !title.equals("null")) {
            shareInfo.setContent(title);
        }

        if (!TextUtils.isEmpty(thumb) && !thumb.equals("null")) {
            shareInfo.setImageUrl(thumb);
            // The thumbnail serves both as the image to display and as the image to save.
            shareInfo.setSaveImageUrl(thumb);
        }

        if (!TextUtils.isEmpty(sharetype) && sharetype.equals("true")) {
            shareInfo.setShareApk(true);
        } else {
            shareInfo.setShareApk(false);
        }
        shareInfo.setShareType(1);

        // The WhatsApp-success flag is cleared before each share so it can only reflect this
        // share.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity)getActivity()).setShareToWhatsAppSuccess(false);
        }

        KLog.i("doShare, apk:" + sharetype + ", url:" + url + ", plat:" + platform + ", " + title + ", type:" + shareInfo.getShareType());

        if (getActivity() != null) {
            // Skipped when the fragment is detached, although the flag above may already have been
            // reset.
            SocialManager.getInstance().share(getActivity(), platform, shareInfo);
        }
    }

    /**
     * Splits the "pkg___activeId" message, for example "p___7" into "p" and "7". It posts the
     * activation, with the current time in milliseconds, only while the network is up and the
     * activity isn't finishing. The post runs on a new thread and its result is logged on the main
     * thread. The coin refresh 500 ms later is scheduled whether or not the report was sent.
     */
    private void sendLaunchOfferResult(String msgObj) {
        mHandler.removeMessages(MSG_LAUNCH_OFFER);
        if (getActivity() != null && SystemUtils.isNetworkAvailable(getActivity()) && !getActivity().isFinishing()) {
            String pkg = msgObj.split("___")[0];
            String active = msgObj.split("___")[1];
            AppActiveVo appActiveVo = new AppActiveVo(pkg, active, new Date().getTime());

            DataStatusSaver.getInstance().postAppActive(appActiveVo)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            serverResponse -> {
                                KLog.e("sendLaunchOfferResult onNext, serverResponse:" + serverResponse);
                            },
                            throwable -> {
                                KLog.e("sendLaunchOfferResult, onError:" + throwable.getLocalizedMessage());
                            }
                    );

        }

        KLog.i("sendLaunchOfferResult, refreshUserCoins");
        mHandler.removeMessages(MSG_UPDATE_COIN);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_COIN, 500);
    }

    /**
     * Runs the page's refreshUserCoins() and drops any duplicate refresh still pending.
     */
    private void updateCoin() {
        mHandler.removeMessages(MSG_UPDATE_COIN);

        if (mWebView != null) {
            mWebView.loadUrl("javascript:refreshUserCoins()");
        }
    }

    @Override
    public void initWebView(View view) {
        // The page view is built first; then adId's show type picks the initial ad. Type 8 gives
        // splash, 5 a banner, 1 a centered native dialog with all and countdown both "0", and 10
        // an inline native banner. Any other type, or no adId, shows nothing.
        super.initWebView(view);
        if (!TextUtils.isEmpty(adId)) {
            int adType = App.getInstance().getADHelper().getAdShowType(adId);
            if (adType == 8) {
                loadSplashAd(adId);
            } else if (adType == 5) {
                loadBannerAd(adId);
            } else if (adType == 1) {
                loadNativeAd(adId, "center", null, null, "0", "0");
            } else if (adType == 10) {
                loadNativeBannerAd(adId);
            }
        }
    }

    /**
     * Starts the offer app pkgName: the page's intent, read as lunchintent:// reads one and kept to
     * pkgName, or else the app's launch intent. Returns whether an activity was started; an app that
     * isn't installed starts nothing.
     */
    public boolean launchOffer(String pkgName, String action) {
        Intent intent;
        if (TextUtils.isEmpty(action)) {
            intent = getContext().getPackageManager().getLaunchIntentForPackage(pkgName);
        } else {
            intent = SystemUtils.createIntent(action);
            if (intent != null) {
                limitToBrowsable(intent);
                // setPackage limits the page's intent to the offer app, in addition to the
                // browsable-only rule.
                intent.setPackage(pkgName);
            }
        }
        return intent != null && SystemUtils.startActivitySafely(this, intent);
    }

    /**
     * Loads a banner through the ad helper. On success it replaces the container's contents with
     * the ad view at a fixed 50 dp height. An empty id does nothing, and the list callback only
     * logs.
     */
    public void loadBannerAd(String adId) {
        KLog.e("loadBannerAd,  adId:" + adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        hideBanner = false;
        App.getInstance().getADHelper().loadNetAD(adId, new FineAdListner() {
            @Override
            public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError fineAdError) {
                KLog.e("onFineAdLoadError:" + fineAdError);
            }

            @Override
            public void onFineAdLoadSuccess(FineAdEntity fineAdEntity) {
                KLog.d("onFineAdLoadSuccess: " + fineAdEntity + ", hideBanner: " + hideBanner);
                // The callback can arrive late, so it is dropped when the container is gone,
                // banners are hidden, or the entity has no view.
                if (mAdContainer == null || hideBanner || fineAdEntity == null || fineAdEntity.adView == null) {
                    return;
                }
                mAdContainer.removeAllViews();
                ViewGroup.LayoutParams lp = mAdContainer.getLayoutParams();
                lp.height = DeviceUtils.dp2px(50.0F);
                mAdContainer.setLayoutParams(lp);
                mAdContainer.addView(fineAdEntity.adView);
            }

            @Override
            public void onFineAdLoadSuccess(List<FineAdEntity> list) {
                KLog.d("onFineAdLoadSuccess " + list);
            }

            @Override
            public void onFineAdClick(FineAdEntity fineAdEntity) {
            }
        });

    }

    /**
     * Returns when the fragment is detached or the activity is destroyed. Otherwise it dismisses
     * any tracked bottom dialog first, so only one is ever tracked, and an empty id becomes a
     * random native id. For all, only "1" sets showAll. For count, empty or any value but "0"
     * keeps the countdown, so all="1" with count="0" gives showAll true and needCount false.
     */
    public void loadNativeAd(String adId, String position, String title, String summary, String all, String count) {
        if (!isAdded()) {
            return;
        }

        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        if (adsDialog != null) {
            adsDialog.dismiss();
            adsDialog = null;
        }

        if (TextUtils.isEmpty(adId)) {
            adId = AdConstants.getNativeRandomAdId();
        }

        boolean showAll = false;

        if (!TextUtils.isEmpty(all)) {
            showAll = TextUtils.equals(all, "1");
        }

        boolean needCount = true;
        if (!TextUtils.isEmpty(count)) {
            needCount = !TextUtils.equals(count, "0");
        }

        KLog.e("loadNativeAd,  adId:" + adId);

        // position "center" shows the ad dialog centered, anything else at the bottom
        if (TextUtils.isEmpty(position) || !TextUtils.equals(position, "center")) {
            // The chained assignment gives the field and the final local, which the listener and
            // the timer capture, the same dialog.
            final ADBottomDialog dialog = adsDialog = new ADBottomDialog(getContext(), adId, title, summary);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismissed) {
                    // a replaced dialog's late dismiss leaves its successor tracked
                    if (adsDialog == dismissed) {
                        adsDialog = null;
                    }
                }
            });
            // Click and load events reach onAdClick and onAdLoad here, which report them to the ad
            // helper.
            adsDialog.setAdDialogListener(this);
            adsDialog.show();

            // Auto-close after 15 s. If the dialog was closed or replaced earlier, adsDialog no
            // longer holds it and the delayed call does nothing.
            Observable.just("").delay(15, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(s -> { if (adsDialog == dialog) dismissAdsDialog(s); },
                            throwable -> KLog.d("onError :" + throwable));
        } else {
            // The centered image dialog is shown under the tag "ads". It is not kept in adsDialog,
            // so neither the timer nor onDestroy dismisses it.
            ImageAdDialogFragment.getInstance(adId, title, summary, showAll, needCount, WebViewClientFragment.this)
                    .show(getFragmentManager(), "ads");
        }
    }

    /**
     * Destroys any previous rotating native card, then builds a new one when the container exists.
     * The card enters the container only once it reports a successful show, at full width and 100
     * dp high on a white background.
     */
    public void loadNativeAdEx(String refreshInterval) {
        KLog.e("loadNativeAdEx,  interval:" + refreshInterval);

        if (nativeAdsCardLayoutEx != null) {
            nativeAdsCardLayoutEx.onDestroy();
        }

        if (mAdContainer != null) {
            nativeAdsCardLayoutEx = new StatusSaverNativeAdCardLayoutEx(getContext());

            if (!TextUtils.isEmpty(refreshInterval)) {
                nativeAdsCardLayoutEx.setUpdateInterval(Integer.valueOf(refreshInterval));
            }

            nativeAdsCardLayoutEx.showNext();
            nativeAdsCardLayoutEx.setAdStatusListener(new StatusSaverNativeAdCardLayoutEx.AdStatusListener(){

                @Override
                public void onAdShow(boolean success) {
                    KLog.e("loadNativeAdEx,  onAdShow:" + success);
                    if (success) {
                        mAdContainer.removeAllViews();
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                        , DeviceUtils.dp2px(100.0F));

                        mAdContainer.addView(nativeAdsCardLayoutEx, lp);
                        mAdContainer.setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public void onAdDisable() {

                }
            });
        }
    }

    public void loadNativeBannerAd(String adId) {
        KLog.e("loadNativeBannerAd,  adId:" + adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }

        if (mAdContainer != null) {
            NativeBannerCardLayout nativeBannerCardLayout =  new NativeBannerCardLayout(getContext());

            nativeBannerCardLayout.setFineAdId(adId);
            nativeBannerCardLayout.setAdDialogListener(new ADEventListener() {
                @Override
                public void onAdClick(FineAdEntity fineAdEntity) {
                    WebViewClientFragment.this.onAdClick(fineAdEntity);
                }

                @Override
                public void onAdLoad(FineAdEntity fineAdEntity) {
                    mAdContainer.removeAllViews();
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                    , DeviceUtils.dp2px(80.0F));

                    mAdContainer.addView(nativeBannerCardLayout, lp);
                    mAdContainer.setBackgroundColor(Color.WHITE);

                    WebViewClientFragment.this.onAdLoad(fineAdEntity);
                }

                @Override
                public void onAdDismiss(FineAdEntity fineAdEntity) {

                }

            });
        }
    }

    public void loadNativeBannerAdEx(String refreshInterval) {
        KLog.e("loadNativeBannerAdEx,  interval:" + refreshInterval);

        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.onDestroy();
        }

        if (mAdContainer != null) {
            nativeBannerCardLayoutEx = new StatusSaverNativeBannerAdCardLayoutEx(getContext());

            if (!TextUtils.isEmpty(refreshInterval)) {
                nativeBannerCardLayoutEx.setUpdateInterval(Integer.valueOf(refreshInterval));
            }

            nativeBannerCardLayoutEx.showNext();
            nativeBannerCardLayoutEx.setAdStatusListener(new StatusSaverNativeBannerAdCardLayoutEx.AdStatusListener(){

                @Override
                public void onAdShow(boolean success) {
                    KLog.e("loadNativeBannerAdEx,  onAdShow:" + success);
                    if (success) {
                        mAdContainer.removeAllViews();
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                                        , DeviceUtils.dp2px(100.0F));

                        mAdContainer.addView(nativeBannerCardLayoutEx, lp);
                        mAdContainer.setBackgroundColor(Color.WHITE);
                    }
                }

                @Override
                public void onAdDisable() {

                }
            });
        }
    }

    /**
     * Parses all and count the same way loadNativeAd does, but always shows the native banner
     * dialog fragment; position is only logged. An empty id becomes a random native banner id.
     */
    public void loadNativeBannerDialogAd(String adId, String position, String title, String summary, String all, String count) {
        if (!isAdded()) {
            return;
        }

        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }

        if (TextUtils.isEmpty(adId)) {
            adId = AdConstants.getNativeBannerRandomAdId();
        }

        boolean showAll = false;

        if (!TextUtils.isEmpty(all)) {
            showAll = TextUtils.equals(all, "1");
        }

        boolean needCount = true;
        if (!TextUtils.isEmpty(count)) {
            needCount = !TextUtils.equals(count, "0");
        }

        KLog.e("loadNativeBannerDialogAd,  adId:" + adId + ", type:" + position);
        NativeBannerDialogFragment.getInstance(adId, title, summary, showAll, needCount, WebViewClientFragment.this)
                .show(getFragmentManager(), "ads");
    }

    /**
     * Loads a full-screen ad and shows it at once. That happens only when the entity wraps an
     * InterstitialAd in oriEntity or an MTGInterstitialVideoHandler in adObject; other kinds are
     * loaded but not shown. An empty id does nothing.
     */
    public void loadSplashAd(String adId) {
        KLog.e("loadSplashAd,  adId:" + adId);
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        hideBanner = false;
        App.getInstance().getADHelper().loadNetAD(adId, new FineAdListner() {
            @Override
            public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError fineAdError) {
                KLog.e("onFineAdLoadError:" + fineAdError);
            }

            @Override
            public void onFineAdLoadSuccess(FineAdEntity fineAdEntity) {
                KLog.d("onFineAdLoadSuccess, splash: " + fineAdEntity);
                if (fineAdEntity.oriEntity != null && fineAdEntity.oriEntity instanceof InterstitialAd) {
                    ((InterstitialAd) fineAdEntity.oriEntity).show();
                } else if (fineAdEntity.adObject != null && fineAdEntity.adObject instanceof MTGInterstitialVideoHandler) {
                    ((MTGInterstitialVideoHandler) fineAdEntity.adObject).show();
                }
            }

            @Override
            public void onFineAdLoadSuccess(List<FineAdEntity> list) {
                KLog.d("onFineAdLoadSuccess list,  splash" + list);
            }

            @Override
            public void onFineAdClick(FineAdEntity fineAdEntity) {
            }
        });

    }

    /**
     * Clicks are reported with true and loads with false, through the same sendAdEvent call.
     */
    @Override
    public void onAdClick(FineAdEntity fineAdEntity) {
        KLog.e("onAdClick");
        App.getInstance().getADHelper().sendAdEvent(fineAdEntity, true);
    }

    @Override
    public void onAdLoad(FineAdEntity fineAdEntity) {
        KLog.e("onAdLoad");
        App.getInstance().getADHelper().sendAdEvent(fineAdEntity, false);
    }

    @Override
    public void onAdDismiss(FineAdEntity fineAdEntity) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.e("onDestroy");
        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.onDestroy();
            nativeBannerCardLayoutEx = null;
        }

        if (nativeAdsCardLayoutEx != null) {
            nativeAdsCardLayoutEx.onDestroy();
            nativeAdsCardLayoutEx = null;
        }

        if (adsDialog != null) {
            adsDialog.dismiss();
            adsDialog = null;
        }

        mHandler.removeMessages(MSG_LAUNCH_OFFER);
        mHandler.removeMessages(MSG_UPDATE_COIN);
    }

    @Override
    public void onPause() {
        super.onPause();
        KLog.d("onPause ");
        mHandler.removeMessages(MSG_REFRESH);
        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.onPause();
        }

        if (nativeAdsCardLayoutEx != null) {
            nativeAdsCardLayoutEx.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KLog.d("onResume ");
        if (needRefresh) {
            mHandler.removeMessages(MSG_TIMEOUT);
            mHandler.sendEmptyMessageDelayed(MSG_REFRESH, 200);
        }

        if (nativeBannerCardLayoutEx != null) {
            nativeBannerCardLayoutEx.onResume();
        }

        if (nativeAdsCardLayoutEx != null) {
            nativeAdsCardLayoutEx.onResume();
        }
    }

    /**
     * Only read by initWebView, so it has to be set before the view is built to have any effect.
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }
}
