/*
 * Holds a configuration object whose fields Gson fills from the JSON keys named in the
 * @SerializedName annotations, so several Java names differ from the wire names: us maps to
 * source, uc to campaign and show to showEarn. The four app-list fields stay raw strings, while
 * mediaDomains is decoded into DomainItem objects and appVersionInfo into a nested AppVersionInfo.
 * isUseful decides whether the loaded data carries any app list at all. The remaining getters and
 * setters read or overwrite single fields without checks.
 */
package top.statussaver.base.phone.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppEnvCheckItems {
    // root 应用列表
    @SerializedName("rootApps")
    private String rootAppsText;
    // 可疑app列表
    @SerializedName("suspiciousApps")
    private String suspiciousAppsText;
    // 常见app列表
    @SerializedName("popularApps")
    private String popularAppsText;

    /**
     * Unlike the three list texts above, this one has a getter but no setter here. It still counts
     * toward isUseful.
     */
    @SerializedName("watchedApps")
    private String watchedAppsText;
    // IP
    @SerializedName("requestIPAddr")
    private String requestIPAddr;
    // app版本信息
    @SerializedName("appVersionInfo")
    private AppVersionInfo appVersionInfo;

    /**
     * Read and written as an opaque string. isUseful ignores it, as it ignores checkMayHave and
     * checkMayHave2, so a payload carrying only these three counts as not useful.
     */
    @SerializedName("checkMustHave")
    private String checkMustHave;

    @SerializedName("checkMayHave")
    private String checkMayHave;

    @SerializedName("us")
    private String source;
    // campaign
    @SerializedName("uc")
    private String campaign;

    @SerializedName("mediaDomains")
    private List<DomainItem> mediaDomains;

    @SerializedName("checkMayHave2")
    private String checkMayHave2;

    /**
     * Primitive booleans stay false when their key is missing from the JSON. An absent
     * checkLocale, checkSecondEnter, show or isMtgMode therefore reads as false, never null.
     */
    @SerializedName("checkLocale")
    private boolean checkLocale;
    //判断是否为第二次进入
    @SerializedName("checkSecondEnter")
    private boolean checkSecondEnter;

    @SerializedName("appSupportCountry")
    private String appSupportCountry;



    /**
     * Stored under the JSON key show but named showEarn in Java. Renaming the field leaves the
     * JSON mapping unchanged as long as the annotation still says show.
     */
    @SerializedName("show")
    private boolean showEarn;


    @SerializedName("isMtgMode")
    private boolean isMtgMode;

    @Override
    @NonNull
    public String toString() {
        // Builds a debug string in a fixed field order. checkMustHave, checkMayHave, campaign and
        // checkSecondEnter are not printed, and appSupportCountry appears under the label
        // appSupportLocale, which matters when searching logs.
        return "AppEnvCheckItems{" +
                "rootApps=" + rootAppsText +
                ", suspiciousApps=" + suspiciousAppsText +
                ", popularApps=" + popularAppsText +
                ", watchedApps=" + watchedAppsText +
                ", requestIPAddr=" + requestIPAddr +
                ", appVersionInfo=" + appVersionInfo +
                ", source=" + source +
                ", mediaDomains=" + mediaDomains +
                ", checkMayHave2=" + checkMayHave2 +
                ", checkLocale=" + checkLocale +
                ", showEarn=" + showEarn +
                ", appSupportLocale=" + appSupportCountry +
                ", isMtgMode=" + isMtgMode +
                '}';
    }

    //判断当前数据是否有用，四个列表中任一不为空即为有用，否则判为没用
    public boolean isUseful() {
        // TextUtils.isEmpty treats null and "" alike, so a missing key and an empty string count
        // the same here. For example, rootAppsText "x" with the other three null returns true,
        // while all four null or "" returns false.
        return (!TextUtils.isEmpty(suspiciousAppsText) ||
                !TextUtils.isEmpty(watchedAppsText) ||
                !TextUtils.isEmpty(popularAppsText) ||
                !TextUtils.isEmpty(rootAppsText));
    }

    public String getRootAppsText() {
        return rootAppsText;
    }

    public String getSuspiciousAppsText() {
        return suspiciousAppsText;
    }

    public String getPopularAppsText() {
        return popularAppsText;
    }

    public String getWatchedAppsText() {
        return watchedAppsText;
    }

    public String getRequestIPAddr() {
        return requestIPAddr;
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    public String getCheckMustHave() {
        return checkMustHave;
    }

    public String getCheckMayHave() {
        return checkMayHave;
    }

    public String getSource() {
        return source;
    }

    public String getCampaign() {
        return campaign;
    }

    public boolean isMtgMode() {
        return isMtgMode;
    }

    public String getCheckMayHave2() {
        return checkMayHave2;
    }
    public boolean isCheckLocale() {
        return checkLocale;
    }

    public boolean isShowEarn() {
        return showEarn;
    }
    public void setShowEarn(boolean showEarn) {
        this.showEarn = showEarn;
    }

    public void setSuspiciousAppsText(String suspiciousAppsText) {
        this.suspiciousAppsText = suspiciousAppsText;
    }

    public void setRequestIPAddr(String requestIPAddr) {
        this.requestIPAddr = requestIPAddr;
    }

    public void setAppVersionInfo(AppVersionInfo appVersionInfo) {
        this.appVersionInfo = appVersionInfo;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public List<DomainItem> getMediaDomains() {
        return mediaDomains;
    }

    public void setMediaDomains(List<DomainItem> mediaDomains) {
        this.mediaDomains = mediaDomains;
    }

    public void setCheckMayHave(String checkMayHave) {
        this.checkMayHave = checkMayHave;
    }

    public void setCheckMayHave2(String checkMayHave2) {
        this.checkMayHave2 = checkMayHave2;
    }
    public void setCheckLocale(boolean checkLocale) {
        this.checkLocale = checkLocale;
    }

    public boolean isCheckSecondEnter() {
        return checkSecondEnter;
    }

    public void setCheckSecondEnter(boolean checkSecondEnter) {
        this.checkSecondEnter = checkSecondEnter;
    }

    /**
     * Bean naming drops the is prefix from the setter, so the parameter is mtgMode while the field
     * keeps isMtgMode. The JSON key stays isMtgMode through the annotation.
     */
    public void setMtgMode(boolean mtgMode) {
        isMtgMode = mtgMode;
    }

    public void setCheckMustHave(String checkMustHave) {
        this.checkMustHave = checkMustHave;
    }

    public String getAppSupportCountry() {
        return appSupportCountry;
    }

    public void setAppSupportCountry(String appSupportCountry) {
        this.appSupportCountry = appSupportCountry;
    }
}
