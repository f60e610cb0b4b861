/*
 * Collects device and install facts into one object that Gson serializes under the @SerializedName
 * keys, filled in one step by the thirteen-argument constructor. Seven of the thirteen fields have
 * no getter, so their values are seen through serialization or toString. The nested AppInfo pairs
 * an app name with an installed flag.
 */
package top.statussaver.base.phone.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class AppEnvVo {
    // package Name
    @SerializedName("packageName")
    private String packageName;
    // 是否有可疑app
    @SerializedName("hasSuspiciousApps")
    private boolean hasSuspiciousApps;
    // 是否获取root
    @SerializedName("isRootDevice")
    private boolean isRootDevice;

    /**
     * The "" initializers on googleId, gaid and simCountryISO are replaced by whatever the
     * constructor receives, null included. They therefore do not guarantee a non-null value.
     */
    @SerializedName("googleId")
    private String googleId = "";
    // google advertisement id
    @SerializedName("gaid")
    private String gaid = "";

    @SerializedName("simCountryISO")
    private String simCountryISO = "";

    /**
     * Boxed, so setNetworkType can store null. The constructor takes a primitive int and so always
     * leaves a number here.
     */
    @SerializedName("networkType")
    private Integer networkType;

    @SerializedName("popAppCheckResults")
    private String popAppCheckResults;

    @SerializedName("watchedAppsCheckResults")
    private String watchedAppsCheckResults;

    @SerializedName("phoneVersion")
    private String phoneVersion;

    @SerializedName("phoneModel")
    private String phoneModel;

    @SerializedName("parallelDetectType")
    private int parallelDetectType;

    @SerializedName("parallelName")
    private String parallelName;


    /**
     * The constructor sets installed to false explicitly, so a new instance reports not installed
     * until setInstalled(true) is called.
     */
    public static class AppInfo {
        public AppInfo(String name) {
            this.name = name;
            installed = false;
        }

        @SerializedName("name")
        public String name = "";
        // 是否已安装
        @SerializedName("installed")
        public boolean installed;

        public String getName() {
            return name;
        }

        public boolean isInstalled() {
            return installed;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setInstalled(boolean installed) {
            this.installed = installed;
        }
        @Override
        @NonNull
        public String toString() {
            return "AppInfo{" +
                    "name=" + name +
                    "installed=" + installed +
                    '}';
        }
    }



    /**
     * Parameters arrive in a different order from the assignments below. Several adjacent ones
     * share a type (googleId and gaid, phoneVersion and phoneModel), so swapped arguments compile
     * without error and land under the wrong JSON keys.
     */
    public AppEnvVo(String packageName,boolean hasSuspiciousApps, boolean isRootDevice,
                    String googleId, String gaid,
                    String simCountryISO, int networkType,
                    String popAppCheckResults,String watchedAppsCheckResults,
                    String phoneVersion,String phoneModel,
                    int parallelDetectType, String parallelName) {
        this.hasSuspiciousApps = hasSuspiciousApps;
        this.isRootDevice = isRootDevice;
        this.googleId = googleId;
        this.gaid = gaid;
        this.simCountryISO = simCountryISO;
        this.networkType = networkType;
        this.popAppCheckResults=popAppCheckResults;
        this.watchedAppsCheckResults=watchedAppsCheckResults;
        this.phoneModel = phoneModel;
        this.phoneVersion=phoneVersion;
        this.parallelDetectType = parallelDetectType;
        this.parallelName = parallelName;
        this.packageName = packageName;
    }





    public boolean isHasSuspiciousApps() {
        return hasSuspiciousApps;
    }

    public boolean isRootDevice() {
        return isRootDevice;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getGaid() {
        return gaid;
    }

    public String getSimCountryISO() {
        return simCountryISO;
    }

    public Integer getNetworkType() {
        return networkType;
    }

    public void setHasSuspiciousApps(boolean hasSuspiciousApps) {
        this.hasSuspiciousApps = hasSuspiciousApps;
    }

    public void setRootDevice(boolean rootDevice) {
        isRootDevice = rootDevice;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setSimCountryISO(String simCountryISO) {
        this.simCountryISO = simCountryISO;
    }

    public void setNetworkType(Integer networkType) {
        this.networkType = networkType;
    }

    @Override
    @NonNull
    public String toString() {
        // Prints only gaid and popAppCheckResults, with no separator between them.
        return "AppEnvVo{" +
                "gaid=" + gaid +
                "popAppCheckResults=" + popAppCheckResults  +
                "}";
    }
}
