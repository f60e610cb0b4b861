/*
 * Gathers an app's version code, event time, package name, gaid, root flag and installer package
 * together with install-referrer details into one Gson-serializable object. The outer constructor
 * takes the referrer values as flat arguments and builds the nested InstallItem from them, which
 * then serializes under the install key. All fields are public, so they can be read without the
 * getters, and installerPackageName has no accessor at all.
 */
package top.statussaver.base.phone.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class InstallInfo {

    /**
     * packageInfo#versionCode
     */
    @SerializedName("appVersionCode")
    public int appVersionCode;

    /**
     * 事件发生的时间
     */
    @SerializedName("eventTime")
    public Long eventTime;

    @SerializedName("packageName")
    public String packageName;

    @SerializedName("gaid")
    public String gaid;

    @SerializedName("install")
    public InstallItem install;

    /**
     * The false initializer is overwritten by the constructor, which takes a primitive boolean. A
     * null here can come only from setRoot(null) or direct assignment to the public field.
     */
    @SerializedName("isRoot")
    public Boolean isRoot = false;

    @SerializedName("installerPackageName")
    public String installerPackageName;

    /**
     * The Java field param is written under the JSON key referrer. Code reading the JSON must use
     * referrer, while Java code uses param.
     */
    public static class InstallItem {
        /**
         * install referrer
         */
        @SerializedName("referrer")
        public String param;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("installBeginTime")
        public Long installBeginTime;

        @SerializedName("referrerClickTime")
        public Long referrerClickTime;

        @SerializedName("googlePlayInstant")
        public Boolean googlePlayInstant;

        /**
         * Primitive long and boolean arguments are boxed into the Long and Boolean fields, so an
         * instance built here holds no nulls in them. The setters below do accept null.
         */
        public InstallItem(String param, String uuid, long installBeginTime, long referrerClickTime, boolean googlePlayInstant) {
            this.param = param;
            this.uuid = uuid;
            this.installBeginTime = installBeginTime;
            this.referrerClickTime = referrerClickTime;
            this.googlePlayInstant = googlePlayInstant;
        }

        public Boolean getGooglePlayInstant() {
            return googlePlayInstant;
        }

        public Long getInstallBeginTime() {
            return installBeginTime;
        }

        public String getParam() {
            return param;
        }

        public Long getReferrerClickTime() {
            return referrerClickTime;
        }

        public String getUuid() {
            return uuid;
        }

        public void setGooglePlayInstant(Boolean googlePlayInstant) {
            this.googlePlayInstant = googlePlayInstant;
        }

        public void setInstallBeginTime(Long installBeginTime) {
            this.installBeginTime = installBeginTime;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public void setReferrerClickTime(Long referrerClickTime) {
            this.referrerClickTime = referrerClickTime;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        @Override
        @NonNull
        public String toString() {
            // referrerClickTime is not printed.
            return "InstallItem{" +
                    "param=" + param +
                    ", uuid=" + uuid +
                    ", installBeginTime=" + installBeginTime +
                    ", googlePlayInstant=" + googlePlayInstant +
                    '}';
        }
    }

    /**
     * Argument order differs from field order, and many neighbours share a type: the longs
     * eventTime, installBeginTime and referrerClickTime, and the Strings param, uuid and gaid.
     * Swapped values therefore compile silently. The five referrer values go straight into a new
     * InstallItem.
     */
    public InstallInfo(String packageName, int appVersionCode, String param, String uuid, long eventTime, boolean isRoot, String gaid, long installBeginTime, long referrerClickTime, boolean googlePlayInstant, String installerPackageName) {
        this.packageName = packageName;
        this.appVersionCode = appVersionCode;
        this.eventTime = eventTime;
        this.isRoot = isRoot;
        this.gaid = gaid;
        this.installerPackageName = installerPackageName;
        install = new InstallItem(param, uuid, installBeginTime, referrerClickTime, googlePlayInstant);
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public String getGaid() {
        return gaid;
    }

    public InstallItem getInstall() {
        return install;
    }

    public String getPackageName() {
        return packageName;
    }

    public Boolean getRoot() {
        return isRoot;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setInstall(InstallItem install) {
        this.install = install;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRoot(Boolean root) {
        isRoot = root;
    }

    @NonNull
    @Override
    public String toString() {
        // Calls install.toString() directly, so it throws NullPointerException if install was set
        // to null through setInstall or the public field. The constructor itself always sets
        // install.
        return "AppVersionInfo{" +
                "install=" + install.toString() +
                ", packageName=" + packageName +
                ", gaid=" + gaid +
                ", installerPackageName=" + installerPackageName +
                '}';
    }
}
