/*
 * Binds Pangle feed ads into layouts and builds summary records for them. Each populate* entry
 * point passes the entity's TTFeedAd and its PangleAdEntityWrapper to populateNativeAdView. That
 * method fills the icon, title, body, action button and media view, then calls
 * registerAdInteraction so the SDK reports interactions to the wrapper. getActionText serves both
 * the view binding and getADInfoVo, which passes a null context to get plain English labels. Every
 * populate* entry point sets entity.adObject to null after binding, so a second call with the same
 * entity passes a null wrapper.
 */
package com.alsatec.fineadsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.alsatec.fineadsdk.bytedance.PangleAdEntityWrapper;
import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.alsatec.fineadsdk.entities.FineAdEntity;

import java.util.ArrayList;
import java.util.List;

public class ADPangleUtils {

    /**
     * Chooses the label from the interaction type. Type 4 prefers the ad's own button text and
     * falls back to the download string; 2 and 3 give the view string; 5 gives the call string.
     * With a null context the fixed words "download", "view" or "call" replace the resources. Any
     * other type logs an error and returns an empty string.
     */
    public static String getActionText(Context context, TTFeedAd feedAd) {
        String action;
        //根据交互类型填入响应文案
        int interactionType = feedAd.getInteractionType();
        switch (interactionType) {
            case 4:    //下载
                if (context != null) {
                    action = feedAd.getButtonText();
                    if (TextUtils.isEmpty(action)) {
                        action = context.getString(R.string.tt_native_banner_download);
                    }
                } else {
                    // getADInfoVo calls with a null context, so the stored record gets this plain
                    // word rather than a localized resource.
                    action = "download";
                }
                break;
            case 2:
            case 3:
                if (context != null) {
                    action = context.getString(R.string.tt_native_banner_view);
                } else {
                    action = "view";
                }
                break;
            case 5:    //呼叫
                if (context != null) {
                    action = context.getString(R.string.tt_native_banner_call);
                } else {
                    action = "call";
                }
                break;
            default:
                FineAdUtils.printe("TTFeedAd Interaction type error");
                action = "";
        }
        return action;
    }

    /**
     * adView must contain the *_pangle ids with the view types cast below. The media view chosen
     * by image mode becomes the click area, and the action button becomes the creative view.
     */
    public static void populateNativeAdView(final Context context, TTFeedAd feedAd, final PangleAdEntityWrapper pangleAdEntityWrapper,
                                            View adView) {

        ImageView ad_icon = ((ImageView) adView.findViewById(R.id.ad_icon_pangle));
        TextView ad_title = ((TextView) adView.findViewById(R.id.ad_title_pangle));
        TextView ad_body = ((TextView) adView.findViewById(R.id.ad_body_pangle));
        TextView ad_call2action = ((TextView) adView.findViewById(R.id.ad_action_pangle));
        // This is the only looked-up view that is null-checked before use, so a layout may leave
        // out the AdChoices container.
        RelativeLayout adChoiceContainer = ((RelativeLayout) adView.findViewById(R.id.ad_choice_pangle));

        //加载广告logo
        if (feedAd.getIcon() != null && feedAd.getIcon().isValid()) {
            // When the icon is missing or invalid, nothing is loaded and the view keeps whatever
            // the layout gives it.
            FineAdManager.loadImage(ad_icon, feedAd.getIcon().getImageUrl());
        }

        //加载广告标题
        ad_title.setText(feedAd.getTitle());
        //加载广告描述
        ad_body.setText(feedAd.getDescription());

        // Set the button text.
        String action = getActionText(context, feedAd);
        // An empty action comes from an unknown interaction type; the button is hidden rather than
        // shown blank.
        if (TextUtils.isEmpty(action)) {
            ad_call2action.setVisibility(View.GONE);
        } else {
            ad_call2action.setText(action);
            ad_call2action.setVisibility(View.VISIBLE);
        }

// Add the AdChoices icon
        ImageView adLogoView = (ImageView) feedAd.getAdLogoView();
        if (adChoiceContainer != null && adLogoView != null) {
            adChoiceContainer.addView(adLogoView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        int imageMode = feedAd.getImageMode();
        FineAdUtils.printe("populateAdView, getImageMode: " + imageMode);
        View mediaView = null;
        // Modes 5, 15 and 50 are handled as video: the SDK's ad view goes into the media frame.
        // Modes 2, 3, 16 and 33 load the first valid image into the image view. Any other mode
        // leaves the frame empty and uses it only as the click target.
        switch (imageMode) {
            case 5:
            case 15:
            case 50:
                //加载视频广告
                FrameLayout adFrame = ((FrameLayout) adView.findViewById(R.id.ad_media_layout_pangle));
                mediaView = adFrame;
                View video = feedAd.getAdView();
                // Android's addView throws when the child already has a parent, so an attached
                // video view is left where it is and the frame keeps its old content.
                if (video != null && video.getParent() == null) {
                    // Clears earlier content so the frame holds only this ad's video.
                    adFrame.removeAllViews();
                    adFrame.addView(video);
                }
                break;
            case 2:
            case 3:
            case 16:
            case 33:
                ImageView adImg = ((ImageView) adView.findViewById(R.id.ad_media_image_pangle));
                mediaView = adImg;
                List<TTImage> imageList = feedAd.getImageList();
                // Only the first image is shown, even when the list holds more.
                if (imageList != null && !imageList.isEmpty()) {
                    TTImage image = imageList.get(0);
                    if (image != null && image.isValid()) {
                        FineAdUtils.printe("populateAdView,  getImageUrl: " + image.getImageUrl());
                        FineAdManager.loadImage(adImg, image.getImageUrl());
                    }
                }
                break;
            default:
                FrameLayout adDefaultImg = ((FrameLayout) adView.findViewById(R.id.ad_media_layout_pangle));
                mediaView = adDefaultImg;
                break;
        }


        //创建广告的点击区域
        List<View> clickViewList = new ArrayList<>();
        // The media view is the only ordinary click area; the action button is registered
        // separately as a creative view.
        clickViewList.add(mediaView); //视频请加入点击区域
        registerAdInteraction(feedAd, (ViewGroup) adView, clickViewList, ad_call2action, pangleAdEntityWrapper);

    }

    /**
     * Per the existing note, views in the creative list run the ad's download or call action,
     * while clickViewList views count as plain clicks. Callbacks go to pangleAdEntityWrapper.
     */
    public static void registerAdInteraction(TTFeedAd feedAd, ViewGroup adContainer, List<View> clickViewList, View downloadView,
                                             PangleAdEntityWrapper pangleAdEntityWrapper) {
        List<View> creativeViewList = new ArrayList<>();
        //如果需要点击图文区域也能进行下载或者拨打电话动作，请将图文区域的view传入
        creativeViewList.add(downloadView);

        feedAd.registerViewForInteraction(adContainer, clickViewList, creativeViewList, pangleAdEntityWrapper);
    }

    /**
     * Returns null when the entity has no original ad or the ad is not a TTFeedAd. Throws when
     * eventId is empty, because every record must carry one.
     */
    public static FineADInfoVo getADInfoVo(boolean isNative, FineAdEntity entity) {
        if (entity.oriEntity == null) return null;

        if (TextUtils.isEmpty(entity.eventId)) {
            throw new IllegalStateException("You must set eventId before create FineADInfoVo!");
        }

        FineADInfoVo fineADInfoVo = null;
        if (entity.oriEntity instanceof TTFeedAd) {
            TTFeedAd mAd = (TTFeedAd) entity.oriEntity;

            String save_click_keys = ADPangleUtils.getActionText(null, mAd);

            String save_img_url = "";
            if (mAd.getIcon() != null && mAd.getIcon().isValid()) {
                save_img_url = mAd.getIcon().getImageUrl();
            }

            // The type key joins the app size and the interaction type, which appears twice; for
            // example, size 1024 with type 4 gives "1024_4_4".
            String save_ad_type = String.valueOf(mAd.getAppSize()) + "_" + String.valueOf(mAd.getInteractionType()) + "_" + String.valueOf(mAd.getInteractionType());
            fineADInfoVo = new FineADInfoVo(FineADInfoVo.AD_SOURCE_PANGLE, entity.showType,
                    save_ad_type, null, mAd.getSource(),
                    save_img_url, save_click_keys, mAd.getDescription(),
                    mAd.getTitle(), entity.eventId, isNative);
        }

        return fineADInfoVo;
    }

    /**
     * Two entities match only when both wrap a TTFeedAd with an icon and agree on description,
     * icon URL, image mode, app size and interaction type. Titles are not compared. Anything else
     * returns false.
     */
    public static boolean isSameAdEntity(FineAdEntity entityLatest, FineAdEntity entityOld) {
        if (entityLatest.oriEntity != null && entityLatest.oriEntity instanceof TTFeedAd &&
                entityOld.oriEntity != null && entityOld.oriEntity instanceof TTFeedAd) {

            TTFeedAd latestAd = (TTFeedAd) entityLatest.oriEntity;
            TTFeedAd oldAd = (TTFeedAd) entityOld.oriEntity;

            if (latestAd.getIcon() != null && oldAd.getIcon() != null &&
                    latestAd.getDescription().equals(oldAd.getDescription()) &&
                    latestAd.getIcon().getImageUrl().equals(oldAd.getIcon().getImageUrl()) &&
                    latestAd.getImageMode() == oldAd.getImageMode() &&
                    latestAd.getAppSize() == oldAd.getAppSize() &&
                    latestAd.getInteractionType() == oldAd.getInteractionType()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Inflating with a null root means the layout's root layout_ attributes are not applied until
     * the caller attaches the returned view.
     */
    public static ViewGroup populateDialogAdView(Context context, FineAdEntity entity, int resId) {
        ViewGroup fineAdContainer = (ViewGroup) LayoutInflater.from(context).inflate(resId, null);
        populateNativeAdView(context, (TTFeedAd) entity.oriEntity,
                (PangleAdEntityWrapper) entity.adObject, fineAdContainer);

        // 临时可以移除岀内存
        entity.adObject = null;

        return fineAdContainer;
    }

    public static ViewGroup populateFeedListAdView(Context context, FineAdEntity entity, ViewGroup fineAdContainer) {
        // The fixed feed layout is inflated fresh and replaces the passed container. The returned
        // view, not the argument, holds the ad.
        fineAdContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.fine_ad_feed_list_pangle, null);
        populateNativeAdView(context, (TTFeedAd) entity.oriEntity,
                (PangleAdEntityWrapper) entity.adObject, fineAdContainer);

        entity.adObject = null;

        return fineAdContainer;
    }

    /**
     * Binds straight into the caller's container, which must already hold the *_pangle views.
     */
    public static void populateShowVideoAdView(Context context, FineAdEntity entity, ViewGroup fineAdContainer) {
        populateNativeAdView(context, (TTFeedAd) entity.oriEntity,
                (PangleAdEntityWrapper) entity.adObject, fineAdContainer);
        entity.adObject = null;
    }

    /**
     * Like populateShowVideoAdView, but it returns the same container so the caller can use it
     * directly.
     */
    public static ViewGroup populateSimpleAdView(Context context, ViewGroup fineAdContainer, FineAdEntity
            entity) {
        populateNativeAdView(context, (TTFeedAd) entity.oriEntity,
                (PangleAdEntityWrapper) entity.adObject, fineAdContainer);
        entity.adObject = null;
        return fineAdContainer;
    }
}
