/*
 * Container view that shows one native ad, either loaded by ad id or given as an already loaded
 * entity. From XML, readAttributes reads the id, the dark flag and the per-network layouts, then
 * starts a load; from code, the caller sets layouts, flags and listener first and then calls
 * setFineAdId or setFineAdEntity. The load callbacks and setFineAdEntity all end in
 * putAdItemLayout. It picks the layout by network and dark flag, fills it through that network's
 * helper and replaces the current child. It then reports the load to the ADEventListener with an
 * event id that later click reports reuse.
 */
package com.alsatec.fineadsdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alsatec.fineadsdk.ADFacebookUtils;
import com.alsatec.fineadsdk.ADInmobiUtils;
import com.alsatec.fineadsdk.ADMIntegralUtils;
import com.alsatec.fineadsdk.ADPangleUtils;
import com.alsatec.fineadsdk.FineAdHelper;
import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.R;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;

import java.util.List;
import java.util.UUID;

/**
 * description: show ad
 */
public class ADCardLayout extends RelativeLayout implements FineAdListner {

    /**
     * Empty or null means initFineAdData starts no load.
     */
    public String fineAdId = "";
    public ADEventListener adDialogListener;
    /**
     * Event id of the last ad reported through onAdLoad; copied onto clicked entities so that load
     * and click events share one id.
     */
    public String eventId;

    /**
     * Layout resource ids that stay 0 when the view is built from code, so the matching set*Config
     * method must run before an ad of that network is placed.
     */
    public int facebookDarkLayout = 0;
    public int facebookLightLayout = 0;
    public int mintegralDarkLayout = 0;
    public int mintegralLightLayout = 0;
    public int inmobiLightLayout = 0;
    public int inmobiDarkLayout = 0;
    public int pangleLayout = 0;
    public boolean isDark;

    public int facebookAdChoiceId = 0;

    /**
     * isLuckAd hides the ad icon and turns off whole-view clicks for the Facebook layout;
     * isClickAll is passed only to the Facebook helper.
     */
    public boolean isLuckAd = false;
    public boolean isClickAll = true;

    public ADCardLayout(Context context) {
        this(context, null);
    }

    public ADCardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ADCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Runs from every constructor, so a card declared in XML with fineAdId set starts loading as
     * soon as it is inflated; each layout attribute falls back to the library default when absent.
     * Cards built in code have no attributes and skip all of this.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ADCardLayout);
            fineAdId = ta.getString(R.styleable.ADCardLayout_fineAdId);
            isDark = ta.getBoolean(R.styleable.ADCardLayout_isDark, false);
            ta.getResourceId(R.styleable.ADCardLayout_admobDarkLayout, R.layout.fine_ad_feed_list_admob_dark);
            ta.getResourceId(R.styleable.ADCardLayout_admobLightLayout, R.layout.fine_ad_feed_list_admob);
            facebookDarkLayout = ta.getResourceId(R.styleable.ADCardLayout_facebookDarkLayout, R.layout.fine_ad_feed_list_facebook_dark);
            facebookLightLayout = ta.getResourceId(R.styleable.ADCardLayout_facebookLightLayout, R.layout.fine_ad_feed_list_facebook);
            mintegralDarkLayout = ta.getResourceId(R.styleable.ADCardLayout_mintegralDarkLayout, R.layout.fine_ad_feed_list_mintegral_dark);
            mintegralLightLayout = ta.getResourceId(R.styleable.ADCardLayout_mintegralLightLayout, R.layout.fine_ad_feed_list_mintegral);
            inmobiDarkLayout = ta.getResourceId(R.styleable.ADCardLayout_inmobiDarkLayout, R.layout.fine_ad_feed_list_inmobi_dark);
            inmobiLightLayout = ta.getResourceId(R.styleable.ADCardLayout_inmobiLightLayout, R.layout.fine_ad_feed_list_inmobi);
            pangleLayout = ta.getResourceId(R.styleable.ADCardLayout_pangleLayout, R.layout.fine_ad_feed_list_pangle);
            initFineAdData();
        }
    }

    @Override
    public int getRightPaddingOffset() {
        return super.getRightPaddingOffset();
    }

    public void initFineAdData() {

        if (TextUtils.isEmpty(fineAdId)) {
            return;
        }

        FineAdUtils.printe("initFineAdData, fineAdId:" + fineAdId);

        // When offline it only logs, and nothing in this class retries later.
        if (FineAdUtils.isNetworkAvailable(getContext())) {
            // The helper reports back through this view's FineAdListner methods.
            FineAdHelper fineAdHelper = new FineAdHelper(getContext(), fineAdId, 0, this, 1);
            fineAdHelper.loadNetAD();

        } else {
            FineAdUtils.printw("not show ad");
        }

    }

    @Override
    public void onFineAdClick(FineAdEntity fineAdEntity) {
        FineAdUtils.printe("onFineAdClick:");
        // Without a listener the click is only logged and the entity keeps its own eventId.
        if (adDialogListener != null) {
            fineAdEntity.eventId = eventId;
            adDialogListener.onAdClick(fineAdEntity);
        }

    }

    @Override
    public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError fineAdError) {
        FineAdUtils.printe("onFineAdLoadError:" + fineAdError);
    }

    @Override
    public void onFineAdLoadSuccess(FineAdEntity fineAdEntity) {
        FineAdUtils.print("onFineAdLoadSuccess");
        putAdItemLayout(fineAdEntity);
    }

    @Override
    public void onFineAdLoadSuccess(List<FineAdEntity> fineAdEntityList) {
        // Only the first entity is shown; a null or empty list is ignored and no event is sent.
        if (fineAdEntityList != null && fineAdEntityList.size() > 0) {
            FineAdUtils.printe("onFineAdLoadSuccess:" + fineAdEntityList.get(0).toString());
            putAdItemLayout(fineAdEntityList.get(0));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void putAdItemLayout(FineAdEntity fineAdEntity) {
        if (fineAdEntity != null) {
            ViewGroup resultContent = null;
            // Layout choice, for example: a Mintegral entity with isDark true inflates
            // mintegralDarkLayout. Pangle has one layout for both modes, and any other adType
            // leaves resultContent null.
            if (fineAdEntity.adType == FineAdUtils.SDK_FACEBOOK) {
                resultContent = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(isDark ? facebookDarkLayout : facebookLightLayout, null, false);

                // The last argument is true only for a non-luck ad with isClickAll set: isLuckAd
                // false and isClickAll true gives true, while any luck ad gives false.
                ADFacebookUtils.populateAdView(resultContent, fineAdEntity, facebookAdChoiceId, !isLuckAd && isClickAll);
            } else if (fineAdEntity.adType == FineAdUtils.SDK_MINTEGRAL) {
                resultContent = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(isDark ? mintegralDarkLayout : mintegralLightLayout, null, false);

                ADMIntegralUtils.populateSimpleAdView(getContext(), resultContent, fineAdEntity);
            } else if (fineAdEntity.adType == FineAdUtils.SDK_INMOBI) {
                resultContent = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(isDark ? inmobiDarkLayout : inmobiLightLayout, null, false);

                ADInmobiUtils.populateSimpleAdView(getContext(), resultContent, fineAdEntity);
            } else if (fineAdEntity.adType == FineAdUtils.SDK_PANGLE) {
                resultContent = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(pangleLayout, null, false);

                ADPangleUtils.populateSimpleAdView(getContext(), resultContent, fineAdEntity);
            }

            if (resultContent != null) {
                // INVISIBLE keeps the icon's space, so the rest of the layout does not shift.
                if (isLuckAd) {
                    View icon = resultContent.findViewById(R.id.ad_icon);
                    if (icon != null) {
                        icon.setVisibility(View.INVISIBLE);
                    }
                }
                setVisibility(View.VISIBLE);
                // Clearing first keeps at most one ad view in the card when ads arrive more than
                // once.
                removeAllViews();
                addView(resultContent, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Reached for every non-null entity, whether or not a view was added above.
            if (adDialogListener != null) {
                // An entity that already carries an event id keeps it; otherwise a random UUID is
                // made so the load and its later clicks can be matched.
                if (TextUtils.isEmpty(fineAdEntity.eventId)) {
                    fineAdEntity.eventId = UUID.randomUUID().toString();
                }
                eventId = fineAdEntity.eventId;
                adDialogListener.onAdLoad(fineAdEntity);
            }


        }
    }

    public void setAdDialogListener(ADEventListener adDialogListener) {
        this.adDialogListener = adDialogListener;
    }

    public void setAdmobAdConfig(int admobDarkLayout, int admobLightLayout) {
    }

    public void setClickAll(boolean clickAll) {
        isClickAll = clickAll;

    }

    /**
     * groupId is stored as facebookAdChoiceId and handed to the Facebook helper when the ad view
     * is filled.
     */
    public void setFacebookAdConfig(int fbDarkLayout, int fbLightLayout, int groupId) {
        facebookDarkLayout = fbDarkLayout;
        facebookLightLayout = fbLightLayout;
        facebookAdChoiceId = groupId;

    }

    /**
     * Places the entity at once, with no network check or load.
     */
    public void setFineAdEntity(FineAdEntity fineAdEntity) {
        removeAllViews();
        putAdItemLayout(fineAdEntity);
    }

    /**
     * Clears the current ad before loading, so the card stays empty until the new ad arrives.
     */
    public void setFineAdId(String fineAdId) {
        this.fineAdId = fineAdId;
        removeAllViews();
        initFineAdData();
    }

    /**
     * Read in putAdItemLayout, so it must be set before setFineAdId or setFineAdEntity.
     */
    public void setLuckAd(boolean isLuckAd) {
        this.isLuckAd = isLuckAd;

    }

    public void setMintegralAdConfig(int darkLayout, int lightLayout) {
        mintegralDarkLayout = darkLayout;
        mintegralLightLayout = lightLayout;

    }

    public void setPangleAdConfig(int pangleLayout) {
        this.pangleLayout = pangleLayout;
    }
}
