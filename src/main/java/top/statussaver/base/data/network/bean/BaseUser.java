/*
 * Gson-mapped user profile holding an account id and type, device id, email, nickname, open id,
 * avatar url, invite url, share text, social link, gender and a user token. Field initializers
 * supply the fallbacks when a key is missing, and every getter returns the stored value as is
 * except getGender, which maps null to 0.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class BaseUser {
    @SerializedName("gender")
    public Integer gender;

    /**
     * The Java names differ from the JSON keys: id fills accountId and type fills accountType, so
     * the SerializedName strings, not the field names, decide the wire format.
     */
    @SerializedName("id")
    public Long accountId = null;

    @SerializedName("type")
    public Byte accountType = 0;

    @SerializedName("deviceId")
    public String deviceId = "0";

    @SerializedName("email")
    public String email = "";

    @SerializedName("inviteUrl")
    public String inviteUrl;

    @SerializedName("nickName")
    public String nickName = "";

    @SerializedName("openId")
    public String openId = "";

    @SerializedName("shareText")
    public String shareText = null;

    @SerializedName("socialLink")
    public String socialLink = "";

    @SerializedName("userImage")
    public String userImage = "";

    /**
     * The JSON key for the token is ut, so a response searched for userToken will not show it.
     */
    @SerializedName("ut")
    public String userToken = null;

    public Long getAccountId() {
        return accountId;
    }

    public Byte getAccountType() {
        return accountType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Gender has no initializer, so a response without it leaves null, which this getter turns
     * into 0; for example, null returns 0 and 2 returns 2.
     */
    public Integer getGender() {
        if (gender == null) {
            return 0;
        } else {
            return gender;
        }
    }

    public String getInviteUrl() {
        return inviteUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getShareText() {
        return shareText;
    }

    public String getSocialLink() {
        return socialLink;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setAccountId(Long id) {
        accountId = id;
    }

    public void setAccountType(Byte type) {
        accountType = type;
    }

    public void setDeviceId(String value) {
        deviceId = value;
    }

    public void setEmail(String value) {
        email = value;
    }

    public void setGender(Integer value) {
        gender = value;
    }

    public void setInviteUrl(String value) {
        inviteUrl = value;
    }

    public void setNickName(String value) {
        nickName = value;
    }

    public void setOpenId(String value) {
        openId = value;
    }

    public void setShareText(String value) {
        shareText = value;
    }

    public void setSocialLink(String value) {
        socialLink = value;
    }

    public void setUserImage(String value) {
        userImage = value;
    }

    public void setUserToken(String value) {
        userToken = value;
    }

    /**
     * Leaves out accountId and socialLink, and puts quotes around most string fields but not
     * around userToken or deviceId.
     */
    public String toString() {
        return "BaseUser{userToken=" + this.userToken + ", deviceId=" + this.deviceId + ", openId='" + this.openId + "', nickName='" + this.nickName + "', userImage='" + this.userImage + "', type=" + this.accountType + ", gender=" + this.gender + ", email='" + this.email + "', inviteUrl='" + this.inviteUrl + "', shareText='" + this.shareText + "'}";
    }
}
