/*
 * Account record joining a social sign-in profile (open id, name, avatar, email, gender, account
 * type), token fields and server account stats such as coins and quiz level. readFromUserAccount
 * and readFromUserToken each build a new instance. They take profile data from an existing
 * UserInfo and one group of fields from a server object. transferToUserToken goes the other way
 * and pulls the token fields out. The copy constructor and updateUserInfo move only profile
 * fields, while copy duplicates everything through a Gson round trip.
 */
package top.statussaver.base.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import top.statussaver.base.data.network.bean.UserAccount;
import top.statussaver.base.data.network.bean.UserToken;

public class UserInfo extends BaseBean {

    public String accountId;

    /*
     * social account type.
     * 0: default
     * 1: Facebook
     * 2: Google Plus
     */
    public byte accountType = 0;

    public int quizLevel;

    public int coin;

    public int todayCoin;

    public boolean newUserGiftAvailable = false;

    /**
     * 0: common user (default), greater: motivated user
     */
    public int motivateType = 0;

    public long updateTime = 0;

    public String locale = "";

    /*
     * Current device id
     */
    public String deviceId = "" + 0;

    public String openId = "";

    /*
     * his/her natural name.
     */
    public String nickName = "";

    /*
     * avatar picture url, it's direct link to download image.
     */
    public String userImage = "";

    /**
     * Boxed so it can be null; getGender reports null as 0, but direct field reads still see null.
     */
    public Integer gender;

    public String email = "";

    public String accessToken;

    /*
     * token type.
     */
    public String tokenType;

    public Integer expires = 0;

    public String refreshToken;

    public String scope;

    /*
     * In seconds, current system timestamp
     */
    public long createTime = 0;

    public String serverAuthCode;

    public String quizLevelDesc;

    public UserInfo() {

    }

    /**
     * Copies profile fields and locale only; tokens, account id, coins and quiz data keep their
     * defaults. Gender is read from the field, so a null gender stays null rather than becoming 0.
     */
    public UserInfo(UserInfo temp) {
        this.serverAuthCode = temp.getServerAuthCode();
        this.deviceId = temp.getDeviceId();
        this.accountType = temp.getAccountType();
        this.openId = temp.getOpenId();
        this.nickName = temp.getNickName();
        this.userImage = temp.getUserImage();
        this.gender = temp.gender;
        this.email = temp.getEmail();
        this.locale = temp.getLocale();
    }

    /**
     * Serializes to JSON and parses back, giving an object that shares no references with this
     * one. Gson omits null fields by default and builds the result through the no-argument
     * constructor. A null field therefore comes back with its initializer value, e.g. a null email
     * becomes "" and a null expires becomes 0.
     */
    public UserInfo copy() {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(gson.toJson(this), UserInfo.class);
    }

    /**
     * Overwrites the same profile fields as the copy constructor except locale; locale, tokens and
     * account stats keep their current values.
     */
    public void updateUserInfo(UserInfo userInfo) {
        this.serverAuthCode = userInfo.serverAuthCode;
        this.deviceId = userInfo.deviceId;
        this.accountType = userInfo.accountType;
        this.openId = userInfo.openId;
        this.nickName = userInfo.nickName;
        this.userImage = userInfo.userImage;
        this.gender = userInfo.gender;
        this.email = userInfo.email;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public void setServerAuthCode(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public byte getAccountType() {
        return accountType;
    }

    public void setAccountType(byte type) {
        this.accountType = type;
    }

    public void setAccountType(int type) {
        // Narrows to byte, keeping only the low 8 bits: 1 stays 1, 258 becomes 2, 128 becomes
        // -128.
        this.accountType = (byte)type;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Integer getGender() {
        // Never returns null: an unset gender reads as 0.
        return gender == null ? 0 : gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public Integer getExpires() {
        return expires;
    }

    public void setExpires(Integer expires) {
        this.expires = expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }


    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getQuizLevelDesc() {
        return quizLevelDesc;
    }

    public void setQuizLevelDesc(String quizLevelDesc) {
        this.quizLevelDesc = quizLevelDesc;
    }

    public int getQuizLevel() {
        return quizLevel;
    }

    public void setQuizLevel(int quizLevel) {
        this.quizLevel = quizLevel;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getTodayCoin() {
        return todayCoin;
    }

    public void setTodayCoin(int todayCoin) {
        this.todayCoin = todayCoin;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isNewUserGiftAvailable() {
        return newUserGiftAvailable;
    }

    public void setNewUserGiftAvailable(boolean newUserGiftAvailable) {
        this.newUserGiftAvailable = newUserGiftAvailable;
    }

    public int getMotivateType() {
        return motivateType;
    }

    public void setMotivateType(int motivateType) {
        this.motivateType = motivateType;
    }

    public boolean isMotivateUser() {
        // Any positive motivateType counts; 0 and negatives do not.
        return motivateType > 0;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Copies only the five token fields into a new UserToken; profile and account data are not
     * carried over.
     */
    public static UserToken transferToUserToken(UserInfo userInfo) {
        UserToken token = new UserToken();
        token.setAccessToken(userInfo.accessToken);
        token.setExpires(userInfo.expires);
        token.setRefreshToken(userInfo.refreshToken);
        token.setScope(userInfo.scope);
        token.setTokenType(userInfo.tokenType);
        return token;
    }

    /**
     * Profile, token, update and create times come from the second argument, and account stats and
     * locale from account; neither argument is changed. Gender passes through getGender, so null
     * turns into 0.
     */
    public static UserInfo readFromUserAccount(UserAccount account, UserInfo userToken) {
        UserInfo accountInfo = new UserInfo();
        accountInfo.setServerAuthCode(userToken.getServerAuthCode());
        accountInfo.setDeviceId(userToken.getDeviceId());
        accountInfo.setAccountType(userToken.getAccountType());
        accountInfo.setOpenId(userToken.getOpenId());
        accountInfo.setNickName(userToken.getNickName());
        accountInfo.setUserImage(userToken.getUserImage());
        accountInfo.setGender(userToken.getGender());
        accountInfo.setEmail(userToken.getEmail());
        accountInfo.setUpdateTime(userToken.getUpdateTime());
        accountInfo.setAccessToken(userToken.getAccessToken());
        accountInfo.setTokenType(userToken.getTokenType());
        accountInfo.setExpires(userToken.getExpires());
        accountInfo.setRefreshToken(userToken.getRefreshToken());
        accountInfo.setScope(userToken.getScope());
        accountInfo.setCreateTime(userToken.getCreateTime());

        accountInfo.setAccountId(account.getId());
        accountInfo.setCoin(account.getCoins());
        accountInfo.setQuizLevel(account.getQuizLevel());
        accountInfo.setMotivateType(account.getMotivateType());
        accountInfo.setTodayCoin(account.getTodayCoins());
        accountInfo.setQuizLevelDesc(account.getQuizLevelDesc());
        accountInfo.setNewUserGiftAvailable(account.isNewUserGiftAvailable());
        accountInfo.setLocale(account.getLocale());
        return accountInfo;
    }

    /**
     * Everything except the token comes from the second argument, and the token fields come from
     * token. Unlike readFromUserAccount, createTime is not copied but restamped to now.
     */
    public static UserInfo readFromUserToken(UserToken token, UserInfo account) {
        UserInfo userInfo = new UserInfo();
        userInfo.setServerAuthCode(account.getServerAuthCode());
        userInfo.setDeviceId(account.getDeviceId());
        userInfo.setAccountType(account.getAccountType());
        userInfo.setOpenId(account.getOpenId());
        userInfo.setNickName(account.getNickName());
        userInfo.setUserImage(account.getUserImage());
        userInfo.setGender(account.getGender());
        userInfo.setEmail(account.getEmail());
        userInfo.setUpdateTime(account.getUpdateTime());
        userInfo.setLocale(account.getLocale());
        userInfo.setAccountId(account.getAccountId());
        userInfo.setCoin(account.getCoin());
        userInfo.setTodayCoin(account.getTodayCoin());
        userInfo.setQuizLevel(account.getQuizLevel());
        userInfo.setMotivateType(account.getMotivateType());
        userInfo.setQuizLevelDesc(account.getQuizLevelDesc());
        userInfo.setNewUserGiftAvailable(account.isNewUserGiftAvailable());

        // token info.
        userInfo.setAccessToken(token.getAccessToken());
        userInfo.setTokenType(token.getTokenType());
        userInfo.setExpires(token.getExpires());
        userInfo.setRefreshToken(token.getRefreshToken());
        userInfo.setScope(token.getScope());
        // Milliseconds divided by 1000 keeps whole seconds, e.g. 5,250 ms becomes 5.
        userInfo.createTime = System.currentTimeMillis() / 1000;
        return userInfo;
    }

    @Override
    public String toString() {
        // Prints id, name and account stats only; email, open id and token fields are left out.
        return "UserInfo{" +
                "accountId=" + accountId +
                ", nickName=" + nickName +
                ", accountType=" + accountType +
                ", quizLevel=" + quizLevel +
                ", coin=" + coin +
                ", newUserGiftAvailable=" + newUserGiftAvailable +
                ", motivateType=" + motivateType +
                ", updateTime=" + updateTime +
                ", locale=" + locale +
                '}';
    }
}
