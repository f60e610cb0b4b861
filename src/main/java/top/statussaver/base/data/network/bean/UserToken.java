/*
 * Gson fills the private fields by reflection, and the setters allow building a token by hand.
 * DataStatusSaver reads accessToken and tokenType to build the authorization string, expires to
 * decide on a refresh and refreshToken to ask for a new token. scope is not read there.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Token the server issues on registration and refresh. Requests carry it as the header
 * "tokenType accessToken"; expires is its lifetime in seconds from the time it was issued.
 */
public class UserToken {

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("tokenType")
    private String tokenType;

    /**
     * An Integer, not an int, so a value missing from the JSON stays null instead of 0. A 0 would
     * make every check refresh, since an age is always at least 0.
     */
    @SerializedName("expires")
    private Integer expires;

    @SerializedName("refreshToken")
    private String refreshToken;

    @SerializedName("scope")
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public Integer getExpires() {
        return expires;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpires(Integer expires) {
        this.expires = expires;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
