/*
 * A Gson-mapped record of one ad's details, holding source network, show type, package and app
 * names, headline, advertiser, icon URL, call-to-action text, event id and click flag. Each JSON
 * key is fixed by SerializedName and matches its field name, so renaming a field does not change
 * the JSON. The static codes give the values used in source.
 */
package com.alsatec.fineadsdk.entities;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"unused", "WeakerAccess"})
public class FineADInfoVo {

    // The source codes are mutable statics; AD_SOURCE_MTG has no initialiser, so its value is 0.
    public static int AD_SOURCE_FACEBOOK = 1;
    public static int AD_SOURCE_INMOBI = 2;
    public static int AD_SOURCE_MTG;
    public static int AD_SOURCE_PANGLE = 3; //byte dance



    // id is public while every other field is private, so it can be read either directly or
    // through getId.
    @SerializedName("id")
    public String id;

    // Holds one of the AD_SOURCE_ codes defined above.
    @SerializedName("source")
    private int source;

    @SerializedName("packageName")
    private String packageName;

    // adCall, iconUrl and showType have no getter or setter, so after construction they are
    // reached only through Gson or toString.
    @SerializedName("adCall")
    private String adCall;

    @SerializedName("appName")
    private String appName;

    @SerializedName("eventId")
    private String eventId;

    @SerializedName("advertiserName")
    private String advertiserName;

    @SerializedName("adHeadline")
    private String adHeadline;

    @SerializedName("iconUrl")
    private String iconUrl;

    @SerializedName("showType")
    private int showType;

    @SerializedName("click")
    private boolean click;

    // The argument order differs from the field order, e.g. appName comes before iconUrl, and
    // adCall comes after it; several adjacent String parameters can be swapped without a compile
    // error.
    public FineADInfoVo(int source, int showType, String id, String pkgName, String appName, String iconUrl,String adCall, String adHeadline, String advertiserName, String eventId, boolean click) {
        this.id = id;
        this.showType = showType;
        this.source = source;
        this.packageName = pkgName;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.adCall=adCall;
        this.adHeadline=adHeadline;
        this.advertiserName = advertiserName;
        this.eventId = eventId;
        this.click = click;
    }

    public String getAdHeadline() {
        return adHeadline;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAppName() {
        return appName;
    }

    public String getEventId() {
        return eventId;
    }

    public String getId() { return id; }

    public String getPackageName() {
        return packageName;
    }

    public int getSource() {
        return source;
    }

    public boolean isClick() {
        return click;
    }

    public void setAdHeadline(String adHeadline) {
        this.adHeadline = adHeadline;
    }

    public void setAdvertiserName(String advertiserName) {
        this.advertiserName = advertiserName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSource(int source) {
        this.source = source;
    }

    @NonNull
    @Override
    public String toString() {
        // iconUrl, adHeadline and click are left out of this text.
        return "FineADInfoVo{" +
                "id=" + id +
                ", source=" + source +
                ", packageName=" + packageName +
                ", adCall=" + adCall +
                ", appName=" + appName +
                ", eventId=" + eventId +
                ", advertiserName=" + advertiserName +
                ", showType=" + showType +
                '}';
    }
}
