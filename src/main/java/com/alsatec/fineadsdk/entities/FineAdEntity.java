/*
 * The one type callers hold for any network's ad. The constructor casts the raw network object to
 * T and records the load time. The abstract methods let callers register views, click, check
 * freshness, print and release an ad without knowing which network it came from.
 */
package com.alsatec.fineadsdk.entities;

import android.view.View;

/**
 * One loaded ad of any network. oriEntity holds the network's own ad object, adObject whatever the
 * network's manager keeps beside it, adType the sdk type (FineAdUtils.SDK_*).
 */
public abstract class FineAdEntity<T> {

    public T oriEntity;
    public Object adObject;
    public View adView;
    public String eventId;
    public int adType;
    public int showType;
    public long time;

    public String title;
    public String subTitle;
    public String describe;
    public String logoUrl;
    public String posterUrl;
    public String rating;
    public String action;
    public String price;
    public String width;
    public String height;

    @SuppressWarnings("unchecked")
    public FineAdEntity(Object oriEntity, int showType) {
        // The cast is unchecked, so a wrong object type is not caught here. It fails only where a
        // subclass first uses oriEntity as T.
        this.oriEntity = (T) oriEntity;
        this.showType = showType;
        // Load time in milliseconds. isAvailable is handed the current time, so subclasses can
        // compare the two.
        this.time = System.currentTimeMillis();
    }

    public abstract void destory();

    public abstract void registerAdView(View view);

    public abstract void unregisterAdView(View view);

    public abstract boolean isAvailable(long currentTime);

    public abstract void performClick();

    public abstract String printAdEntity();

    public abstract void readData(Object oriEntity);
}
