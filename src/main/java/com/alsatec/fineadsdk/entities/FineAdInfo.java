/*
 * A config holder with public fields that Gson fills. update copies every field, including the
 * running counters curFrequency and lastTime, into an existing object, so references already held
 * see the new values. toString leaves out accountId and the frequency fields.
 */
package com.alsatec.fineadsdk.entities;

/**
 * One network slot of an ad config (Gson-read from the ad config JSON): which sdk, its account
 * and placement, and the frequency rule (frequency 0 = no cap, timeSpace in minutes, lastTime in
 * seconds).
 */
public class FineAdInfo {

    public String fineAdId;
    public String fineAdIdCard;
    public int sdkType;
    public int showType;
    public String accountId;
    public String placementId;
    public int frequency;
    public int curFrequency;
    public int timeSpace;
    public long lastTime;

    /**
     * Copies field by field instead of replacing the object. A null info throws
     * NullPointerException on its first read.
     */
    public void update(FineAdInfo info) {
        fineAdId = info.fineAdId;
        fineAdIdCard = info.fineAdIdCard;
        sdkType = info.sdkType;
        showType = info.showType;
        accountId = info.accountId;
        placementId = info.placementId;
        frequency = info.frequency;
        curFrequency = info.curFrequency;
        timeSpace = info.timeSpace;
        lastTime = info.lastTime;
    }

    @Override
    public String toString() {
        return "FineAdInfo{fineAdId=" + fineAdId + ", fineAdIdCard=" + fineAdIdCard + ", sdkType=" + sdkType
                + ", showType=" + showType + ", placementId=" + placementId + '}';
    }
}
