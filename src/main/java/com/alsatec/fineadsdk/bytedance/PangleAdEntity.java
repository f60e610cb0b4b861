/*
 * Adapts one ad object from the Pangle SDK to the shared FineAdEntity contract and tags it with
 * the Pangle SDK type. The ad is held in oriEntity and the wrapper that loaded it in adObject.
 * Whether the entity is still usable is judged from the inherited time field, and destory drops
 * both references.
 */
package com.alsatec.fineadsdk.bytedance;

import android.view.View;

import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.entities.FineAdEntity;

public class PangleAdEntity<T> extends FineAdEntity {

    public PangleAdEntity(Object oriEntity, int showType) {
        super(oriEntity, showType);
        // The tag is set after super so this subclass's SDK type is the one stored, whatever the
        // base constructor assigns.
        adType = FineAdUtils.SDK_PANGLE;
    }

    @Override
    public void destory() {
        adObject = null;
        oriEntity = null;
    }

    @Override
    public boolean isAvailable(long currentTime) {
        // currentTime and time must use the same unit; the entity stays available while the gap is
        // under 3,000,000, e.g. time 1,000,000 with currentTime 3,999,999 gives true and 4,000,000
        // gives false.
        return (currentTime - time < 3000000L);
    }

    @Override
    public void performClick() {
        if(null == oriEntity){
            // Nothing is clicked here; the call only fails fast when no ad is attached.
            throw new IllegalStateException("oriAdEntity is null");
        }
    }

    @Override
    public String printAdEntity() {
        if(null == oriEntity){
            return "null ad entity";
        }else{
            return "unknow error";
        }
    }

    @Override
    public void readData(Object oriEntity) {
        adType = FineAdUtils.SDK_PANGLE;
        // The entity binds to the first ad it is given; a later call with a different object
        // returns early and leaves the bound ad in place, while the same object again is a no-op.
        if(this.oriEntity == null){
            this.oriEntity = oriEntity;
        }else if(this.oriEntity != oriEntity){
            return;
        }

        this.oriEntity = oriEntity;
        return;
    }

    @Override
    public void registerAdView(View view) {
        if(oriEntity != null && adObject == null){
        }
    }

    @Override
    public String toString() {
        return "PangleAdEntity{" +
                "eventId=" + eventId +
                ", oriEntity=" + oriEntity +
                ", adObject=" + adObject +
                ", adView=" + adView +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", describe='" + describe + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", rating='" + rating + '\'' +
                ", action='" + action + '\'' +
                ", price='" + price + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", time=" + time +
                ", adType=" + adType +
                '}';
    }

    @Override
    public void unregisterAdView(View adView) {
        if(oriEntity != null && adObject == null){
        }
    }

}
