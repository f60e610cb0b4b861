/*
 * clickCount is the field FineIcon raises on a tap and stores back. That is how a show-once entry
 * stops being picked. toString leaves out both urls.
 */
package com.alsatec.fineadsdk.entities;

/**
 * One COS entry (an app or page the COS views show): its image and link, and how often it shows
 * (FineAdUtils.COS_SHOW_ONCE until clicked, COS_SHOW_ALWAYS).
 */
public class FineCOSInfo {

    public String fineAdId;
    public int showType;
    public int clickCount;
    public String imageUrl;
    public String linkUrl;

    @Override
    public String toString() {
        return "FineCOSInfo{fineAdId=" + fineAdId + ", showType=" + showType + ", clickCount=" + clickCount + '}';
    }
}
