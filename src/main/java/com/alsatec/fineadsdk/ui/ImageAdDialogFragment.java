/*
 * Dialog fragment that shows a title, an optional summary and one ad card, with a close button
 * that can be hidden behind a short countdown. The factory methods put title, summary and ad id in
 * the arguments bundle, which onCreate reads back. They set the listener, click, luck, countdown
 * and entity options directly on the new instance. onCreateView builds the view through
 * inflateView, which configures the ADCardLayout and starts the ad by id or by entity. show() adds
 * the fragment with a commit that tolerates saved state, and dismiss() reports an entity-based ad
 * as dismissed after closing.
 */
package com.alsatec.fineadsdk.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.entities.FineAdEntity;

import java.lang.reflect.Field;

public class ImageAdDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Argument keys shared by the factory methods and onCreate.
     */
    private static String EXTRA_TITLE = "extra_title";
    private static String EXTRA_SUMMARY = "extra_summary";
    private static String EXTRA_AD_ID = "extra_ad_id";

    private String title;
    private String summary;
    private ImageView mDialogAdClose;
    private TextView mDialogAdCloseText;

    private boolean isDarkMode = false;
    private boolean isLuckAd = false;
    private boolean showCountdown = false;
    private boolean isClickAll = true;
    private ADEventListener adDialogListener;

    private FineAdEntity adEntity;
    private String adId;

    /**
     * Shows the number text in place of the close icon until the timer ends, then swaps them back
     * so the dialog can be closed.
     */
    private void countDown() {
        mDialogAdCloseText.setVisibility(View.VISIBLE);
        mDialogAdClose.setVisibility(View.INVISIBLE);
        // 3900 ms in total with a 1000 ms tick; the first tick shows 3, since 3900 / 1000 is 3 in
        // integer division, and later ticks count down from there until onFinish restores the
        // icon.
        CountDownTimer countDownTimer = new CountDownTimer(3900, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The int cast applies to millisUntilFinished before the division, so 2900 ms left
                // shows 2.
                mDialogAdCloseText.setText(String.valueOf((int) millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mDialogAdCloseText.setVisibility(View.GONE);
                mDialogAdClose.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    /**
     * Regular instance: luck mode stays off, so the ad icon shows and clickAll is passed through
     * as given.
     */
    public static ImageAdDialogFragment getInstance(String adId, String title,
                                                    String summary, boolean clickAll,
                                                    boolean isShowCountDown, ADEventListener listener) {
        Bundle bundle = new Bundle();
        ImageAdDialogFragment fragment = new ImageAdDialogFragment();
        bundle.putString(EXTRA_AD_ID, adId);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_SUMMARY, summary);
        fragment.setArguments(bundle);
        fragment.setAdDialogListener(listener);
        fragment.setClickAll(clickAll);
        fragment.setShowCountDown(isShowCountDown);
        return fragment;
    }

    /**
     * Luck variant by id: it forces luck mode and the countdown; clickAll keeps its default of
     * true, but the Facebook helper still gets false because luck mode is on.
     */
    public static ImageAdDialogFragment getLuckTaskInstance(String adId, String title
            , String summary, ADEventListener listener) {
        Bundle bundle = new Bundle();
        ImageAdDialogFragment fragment = new ImageAdDialogFragment();
        bundle.putString(EXTRA_AD_ID, adId);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_SUMMARY, summary);
        fragment.setArguments(bundle);
        fragment.setAdDialogListener(listener);
        fragment.setLuckAd(true);
        fragment.setShowCountDown(true);
        return fragment;
    }

    /**
     * Luck variant with a preloaded entity: no ad id goes into the bundle, so inflateView falls
     * through to the entity.
     */
    public static ImageAdDialogFragment getLuckTaskInstance(FineAdEntity fineAdEntity, String title, String summary, ADEventListener listener) {
        Bundle bundle = new Bundle();
        ImageAdDialogFragment fragment = new ImageAdDialogFragment();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_SUMMARY, summary);
        fragment.setArguments(bundle);
        fragment.setFineAdEntity(fineAdEntity);
        fragment.setAdDialogListener(listener);
        fragment.setLuckAd(true);
        fragment.setShowCountDown(true);
        return fragment;
    }

    private View inflateView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fine_dialog_image_ad_with_title, null);
        // With no summary, the title text goes into the summary view and the title view is hidden;
        // for example, title "Win" with a null summary shows "Win" in the summary slot.
        if (TextUtils.isEmpty(summary)) {
            rootView.findViewById(R.id.dialog_ad_title).setVisibility(View.GONE);
            TextView textView = rootView.findViewById(R.id.dialog_ad_summary);
            textView.setText(title);
        } else {
            TextView textView = rootView.findViewById(R.id.dialog_ad_title);
            textView.setText(title);

            textView = rootView.findViewById(R.id.dialog_ad_summary);
            textView.setText(summary);
        }

        mDialogAdCloseText = rootView.findViewById(R.id.dialog_ad_close_text);
        mDialogAdClose = rootView.findViewById(R.id.dialog_ad_close);
        mDialogAdClose.setOnClickListener(this);

        ADCardLayout adCardLayout = rootView.findViewById(R.id.ad_layout);
        // Read only here, so setDarkMode must be called before the view is created.
        if (isDarkMode) {
            mDialogAdClose.setImageResource(R.drawable.ic_dialog_ad_close_dark);
        }
        //configure all ad
        adCardLayout.setMintegralAdConfig(getMIntegralDarkLayoutId(), getMIntegralLayoutId());
        // Layouts, dark flag, listener, luck and click options are all set before the id or entity
        // below, because setFineAdEntity places the ad at once and reads them.
        adCardLayout.setFacebookAdConfig(getFBDarkLayoutId(), getFBLayoutId(), getFBChoiceGroupId());
        adCardLayout.setPangleAdConfig(getPangleLayoutId());
        adCardLayout.isDark = isDarkMode;

        adCardLayout.setAdDialogListener(adDialogListener);
        adCardLayout.setLuckAd(isLuckAd);
        adCardLayout.setClickAll(isClickAll);
        // A non-empty id wins over a preset entity.
        if (!TextUtils.isEmpty(adId)) {
            adCardLayout.setFineAdId(adId);
        } else if (adEntity != null) {
            adCardLayout.setFineAdEntity(adEntity);
        }

        if (showCountdown) {
            countDown();
        } else {
            mDialogAdCloseText.setVisibility(View.GONE);
            mDialogAdClose.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void dismiss() {
        // The dismiss event follows super.dismiss and is sent only when the fragment was given an
        // entity; dialogs built by id send none here.
        super.dismiss();
        if (adDialogListener != null && adEntity != null) {
            adDialogListener.onAdDismiss(adEntity);
        }
    }

    /**
     * Layout and id hooks used by inflateView; they are public and non-final, so a subclass can
     * override them. The dark and light getters here return the same resource.
     */
    public int getFBChoiceGroupId() {
        return R.id.ad_title_group_fb;
    }

    public int getFBDarkLayoutId() {
        return R.layout.fine_ad_feed_list_facebook;
    }

    public int getFBLayoutId() {
        return R.layout.fine_ad_feed_list_facebook;
    }

    public int getMIntegralDarkLayoutId() {
        return R.layout.fine_ad_feed_list_mintegral;
    }

    public int getMIntegralLayoutId() {
        return R.layout.fine_ad_feed_list_mintegral;
    }

    public int getPangleLayoutId() {
        return R.layout.fine_ad_feed_list_pangle;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialog_ad_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // before the dialog is made, which reads the style
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        // Title, summary and ad id come from the arguments; every other option is an instance
        // field set by the factories or setters.
        if (getArguments() != null) {
            this.title = getArguments().getString(EXTRA_TITLE);
            this.summary = getArguments().getString(EXTRA_SUMMARY);
            this.adId = getArguments().getString(EXTRA_AD_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater);
    }

    @Override
    public void onStart() {
        super.onStart();

        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Back presses and outside touches cannot close the dialog, which leaves the close button
        // as the way out.
        if (getDialog() != null) {
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The setters below are read in inflateView, so they must be called before the view is
     * created.
     */
    public void setAdDialogListener(ADEventListener adDialogListener) {
        this.adDialogListener = adDialogListener;
    }

    public void setClickAll(boolean clickAll) {
        isClickAll = clickAll;
    }

    public void setDarkMode(boolean darkMode) {
        isDarkMode = darkMode;
    }

    public void setFineAdEntity(FineAdEntity fineAdEntity) {
        this.adEntity = fineAdEntity;
    }

    public void setLuckAd(boolean luckAd) {
        isLuckAd = luckAd;
    }

    public void setShowCountDown(boolean showCountDown) {
        this.showCountdown = showCountDown;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        // Sets by reflection the two DialogFragment fields that the normal show() sets, then
        // commits with commitAllowingStateLoss so that adding the fragment does not throw when the
        // host state is already saved.
        try {
            Field mDismissed = this.getClass().getSuperclass().getDeclaredField("mDismissed");
            Field mShownByMe = this.getClass().getSuperclass().getDeclaredField("mShownByMe");
            mDismissed.setAccessible(true);
            mShownByMe.setAccessible(true);
            mDismissed.setBoolean(this, false);
            mShownByMe.setBoolean(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.show(manager, tag);
        }

    }
}
