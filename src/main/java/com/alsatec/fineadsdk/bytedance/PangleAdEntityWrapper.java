/*
 * Receives the Pangle SDK callbacks for one load request and relays them to a FineAdListner.
 * fineAdEntity starts as the placeholder set before the load and must be set before a feed load
 * completes, because its showType is copied to every result. Feed loads turn each returned
 * TTFeedAd into a new PangleAdEntity pointing back to this wrapper, while reward-video loads fill
 * the placeholder in place. Clicks and errors are reported with whichever entity fineAdEntity
 * holds at that moment.
 */
package com.alsatec.fineadsdk.bytedance;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdEntityWrapper;
import com.alsatec.fineadsdk.entities.FineAdError;

import java.util.ArrayList;
import java.util.List;

public class PangleAdEntityWrapper implements TTAdNative.FeedAdListener, TTAdNative.RewardVideoAdListener, TTNativeAd.AdInteractionListener, FineAdEntityWrapper{

    public FineAdListner fineAdListner;

    public FineAdEntity fineAdEntity;


    public PangleAdEntityWrapper(FineAdListner fineAdListner) {
        this.fineAdListner = fineAdListner;
    }

    /**
     * Every error is classed as no-fill whatever the message says; the message is only logged.
     */
    public boolean isNoFill(String message) {
        FineAdUtils.print("isNoFill onError " + message);
        return true;
    }

    @Override
    public void onAdClicked(View view, TTNativeAd ad) {
        FineAdUtils.print("PangleAd, " + ad.getTitle() + "clicked");

        if (fineAdListner != null) {
            fineAdListner.onFineAdClick(fineAdEntity);
        }
    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {
        FineAdUtils.print("PangleAd, " + ad.getTitle() + "button clicked");
        if (fineAdListner != null) {
            fineAdListner.onFineAdClick(fineAdEntity);
        }
    }

    @Override
    public void onAdShow(TTNativeAd ad) {
        FineAdUtils.print("PangleAd, " + ad.getTitle() + "showed");
    }

    @Override
    public void onError(int code, String message) {
        // Only the message goes into the error object; the numeric code appears just in the log
        // line.
        FineAdError fineAdError = new FineAdError<>(message);
        boolean notFill = isNoFill(message);
        fineAdError.setNotFill(notFill);
        FineAdUtils.print("PangleAd, onError " + fineAdError + ", error code:" + code);
        if (fineAdListner != null) {
            fineAdListner.onFineAdLoadError(fineAdEntity, fineAdError);
        }
    }

    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        FineAdUtils.print("PangleAd,  onAdLoaded: " + list);
        // An empty or null result returns without calling the listener, so neither success nor
        // error is reported for it.
        if(list == null || list.size() <= 0){
            return;
        }else {
            List<FineAdEntity> fineAdEntities = new ArrayList<>();
            FineAdUtils.print("PangleAd,  onAdLoaded size: " + list.size());
            for(TTFeedAd needCheckAd : list){
                // Each result inherits the placeholder's showType, and adObject links it back to
                // this wrapper.
                FineAdEntity resultEntity = new PangleAdEntity<>(needCheckAd, fineAdEntity.showType);
                resultEntity.adObject = this;
                fineAdEntities.add(resultEntity);
            }

            if (fineAdListner != null && !fineAdEntities.isEmpty()) {
                // The first result replaces the placeholder, so later clicks report that entity;
                // e.g. three feed ads give three entities and clicks then name entity 0.
                fineAdEntity= fineAdEntities.get(0);
                fineAdListner.onFineAdLoadSuccess(fineAdEntities);
            }
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        FineAdUtils.print("PangleAd, onRewardVideoAdLoad:" + ad);

        // If the listener or placeholder is missing the delivered ad is dropped without any
        // report.
        if(fineAdListner != null && fineAdEntity != null && fineAdEntity != null){
            // the placeholder now holds the delivered ad
            fineAdEntity.readData(ad);
            fineAdListner.onFineAdLoadSuccess(fineAdEntity);
        }
    }

    @Override
    public void onRewardVideoCached() {
        FineAdUtils.print("PangleAd, onRewardVideoCached:");
    }

    @Override
    public void setFineAdEntity(FineAdEntity fineAdEntity) {
        this.fineAdEntity = fineAdEntity;
    }

    @Override
    public void setFineAdListner(FineAdListner fineAdListner) {
        this.fineAdListner = fineAdListner;
    }

    @Override
    public boolean writeFineAdEntity(Object currentAdData) {
        // With no entity the data is accepted; otherwise the entity binds to the first data it
        // sees and later data is accepted only if it is that same object, e.g. A then A gives
        // true, A then B gives false.
        if(fineAdEntity == null){
            return true;
        }else {
            if(fineAdEntity.oriEntity == null){
                fineAdEntity.oriEntity = currentAdData;
            }
            return fineAdEntity.oriEntity == currentAdData;
        }
    }
}
