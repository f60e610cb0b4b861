/*
 * Describes an update offer decoded by Gson: the latest version code, a minimum usable version,
 * description text, a download location, a size, and flags for showing the update window and for
 * gpUpgrade. Every number and flag is boxed, so a key missing from the JSON yields null rather
 * than 0 or false.
 */
package top.statussaver.base.phone.entity;

import com.google.gson.annotations.SerializedName;

public class AppVersionInfo {
    // 最新版本 versionCode，仅数字
    @SerializedName("versionCode")
    private Integer latestVersionCode;
    // 升级文案
    @SerializedName("versionDescription")
    private String versionDescription = "";
    // 最小可用版本
    @SerializedName("minAvailableVersion")
    private Integer minAvailableVersion;
    // 是否显示升级弹层
    @SerializedName("showUpdateWindow")
    private Boolean showUpdateWindow;
    // 下载地址
    @SerializedName("downloadUrl")
    public String downloadUrl;
    // 是否跳转 gp
    @SerializedName("gpUpgrade")
    private Boolean gpUpgrade;
    @SerializedName("size")
    private Integer size;

    public Integer getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public Integer getMinAvailableVersion() {
        return minAvailableVersion;
    }

    /**
     * Returns a Boolean that may be null. Using it directly in an if condition unboxes it and
     * throws NullPointerException when the key was absent, and the same holds for isGpUpgrade.
     */
    public Boolean isShowUpdateWindow() {
        return showUpdateWindow;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Boolean isGpUpgrade() {
        return gpUpgrade;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public void setLatestVersionCode(Integer latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public void setMinAvailableVersion(Integer minAvailableVersion) {
        this.minAvailableVersion = minAvailableVersion;
    }

    public void setShowUpdateWindow(Boolean showUpdateWindow) {
        this.showUpdateWindow = showUpdateWindow;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setGpUpgrade(Boolean gpUpgrade) {
        this.gpUpgrade = gpUpgrade;
    }

    @Override
    public String toString() {
        // gpUpgrade is left out of this string, so log output does not show it.
        return "AppVersionInfo{" +
                "latestVersionCode=" + latestVersionCode +
                ", versionDescription=" + versionDescription +
                ", minAvailableVersion=" + minAvailableVersion +
                ", showUpdateWindow=" + showUpdateWindow +
                ", downloadUrl=" + downloadUrl +
                ", size=" + size +
                '}';
    }
}
