/*
 * Bottom sheet dialog that shows an optional title and content text above an ad card, with a close
 * button. A caller builds it with either an ad id or an already loaded ad entity, may replace the
 * per-network layouts through the setters, and then calls show(). show() makes the sheet
 * background transparent and, about 50 ms later on the main thread, calls loadAds(). loadAds()
 * passes the layouts, the event listener and the id or entity to the ADCardLayout. dismiss()
 * reports an entity-based ad as dismissed, drops the listener and helper, and closes the sheet.
 */
package com.alsatec.fineadsdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alsatec.fineadsdk.FineAdHelper;
import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ADBottomDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Set through setAdDialogListener and handed to the card in loadAds; cleared in dismiss so the
     * dialog itself makes no later calls on it.
     */
    private ADEventListener adDialogListener;
    private FineAdHelper adHelper;
    private View close;
    private View dialogLayout;
    private ADCardLayout adView;

    /**
     * Becomes true in dismiss and is never reset, so canCloseDialog stays false afterwards.
     */
    private boolean isDismiss = false;
    private boolean hasContent = true;
    /**
     * loadAds uses only one of adId and adEntity, and a non-empty adId wins over adEntity.
     */
    private String adId;
    private FineAdEntity adEntity;
    private boolean adLoaded = false;

    /**
     * Layout resources handed to the card in loadAds, each used for both the dark and light slot
     * of its network.
     */
    private int admobAdLayout = R.layout.fine_ad_dialog_bottom_admob;
    private int facebookAdLayout = R.layout.fine_ad_dialog_bottom_facebook;
    private int facebookAdChoiceId = R.id.ad_media_group_fb;
    private int mintegralLayout = R.layout.fine_ad_dialog_bottom_mintegral;
    private int pangleLayout = R.layout.fine_ad_dialog_bottom_pangle;


    public ADBottomDialog(Context context, String adId, String title, String content) {

        super(context, R.style.BottomSheetDialog);
        this.adId = adId;
        isDismiss = false;

        initView(title, content);
        FineAdUtils.printe("create dialog, adID: " + adId);

    }

    public ADBottomDialog(Context context, FineAdEntity fineAdEntity, String title, String content) {
        super(context, R.style.BottomSheetDialog);
        // Kept null so that loadAds takes the entity branch instead of loading by id.
        adId = null;
        isDismiss = false;

        this.adEntity = fineAdEntity;

        initView(title, content);
        FineAdUtils.printe("create dialog, with fineAdEntity");
    }

    private void initView(String title, String content) {

        setContentView(R.layout.fine_dialog_native_ad_bottom);
        TextView contentV = findViewById(R.id.dialog_content);
        TextView titleV = findViewById(R.id.dialog_title);

        // Touches outside the sheet do not close it; the close button does.
        setCanceledOnTouchOutside(false);

        hasContent = true;
        // Four cases: both texts empty hides the whole text block with its separator and clears
        // its background; only one empty hides that one view; otherwise both are shown. For
        // example, title "" and content "Hi" shows only the content line.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            findViewById(R.id.dialog_content_layout).setBackgroundColor(Color.TRANSPARENT);
            contentV.setVisibility(View.GONE);
            titleV.setVisibility(View.GONE);
            findViewById(R.id.dialog_line).setVisibility(View.GONE);
            hasContent = false;

        } else if (TextUtils.isEmpty(title)) {
            titleV.setVisibility(View.GONE);
            contentV.setText(content);

        } else if (TextUtils.isEmpty(content)) {
            contentV.setVisibility(View.GONE);
            titleV.setText(title);

        } else {
            titleV.setText(title);
            contentV.setText(content);
        }

        close = findViewById(R.id.btn_close);
        close.setOnClickListener(this);

        // Looked up once here because loadAds and its offline branch use these views later.
        dialogLayout = findViewById(R.id.content_layout);
        adView = findViewById(R.id.ad_layout);

    }

    /**
     * True only while the sheet is showing, dismiss has not run and adLoaded is false.
     */
    public boolean canCloseDialog(){
        return !adLoaded && !isDismiss && isShowing();
    }

    @Override
    public void dismiss() {
        // The dismiss event is sent only for dialogs built with an entity, and it must go out
        // before the listener is cleared below.
        if (adDialogListener != null && adEntity != null) {
            adDialogListener.onAdDismiss(adEntity);
        }
        isDismiss = true;
        if (adHelper != null)
            adHelper.release();
        adHelper = null;
        adDialogListener = null;
        super.dismiss();

    }

    public void loadAds() {

        // Offline, no ad is requested; the text block and the close button are made visible
        // instead, so the sheet still has something to show.
        if (FineAdUtils.isNetworkAvailable(getContext())) {

            adView.setAdmobAdConfig(admobAdLayout, admobAdLayout);
            adView.setFacebookAdConfig(facebookAdLayout, facebookAdLayout, facebookAdChoiceId);
            adView.setMintegralAdConfig(mintegralLayout, mintegralLayout);
            adView.setPangleAdConfig(pangleLayout);

            // Set before the id or entity below, since those calls start filling the card and the
            // card reports its load events to this listener.
            adView.setAdDialogListener(adDialogListener);

            if (!TextUtils.isEmpty(adId)) {
                adView.setFineAdId(adId);
            } else if (adEntity != null) {
                adView.setFineAdEntity(adEntity);
            }


        } else {
            FineAdUtils.printw("not show ad");
            dialogLayout.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View view) {
        // Routing through dismiss sends the onAdDismiss event and releases the helper, the same as
        // any other close.
        if (view.getId() == R.id.btn_close) {
            dismiss();
        }
    }

    public void setAdDialogListener(ADEventListener adDialogListener) {
        this.adDialogListener = adDialogListener;
    }

    /**
     * The layout setters take effect only if called before loadAds runs, about 50 ms after show.
     */
    public void setAdmobAdLayout(int admobAdLayout) {
        this.admobAdLayout = admobAdLayout;
    }

    public void setFacebookAdChoiceId(int facebookAdChoiceId) {
        this.facebookAdChoiceId = facebookAdChoiceId;
    }

    public void setFacebookAdLayout(int facebookAdLayout) {
        this.facebookAdLayout = facebookAdLayout;
    }

    public void setMintegralLayout(int mintegralLayout) {
        this.mintegralLayout = mintegralLayout;
    }

    @SuppressLint("CheckResult")
    @Override
    public void show() {
        super.show();

        Window window = getWindow();
        // Guarded because getWindow can return null and the sheet container may not be found.
        if (window != null) {
            if (window.findViewById(R.id.design_bottom_sheet) != null) {

				// Clears the sheet container background so only the inflated layout's own
				// background shows.
				window.findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
            }
        }

        // load the ads on the main thread shortly after the dialog is shown
        Observable.just("")
                .delay(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String o) throws Exception {
                        FineAdUtils.print("loadAds");
                        loadAds();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception thrown inside loadAds is routed by RxJava to this consumer
                        // and only logged, so the dialog stays open without an ad.
                        FineAdUtils.print("loadAds onError:" + throwable.getLocalizedMessage());
                    }
                });

    }
}
