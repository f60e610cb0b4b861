/*
 * Holds the access_token that Gson reads from the token endpoint's JSON; getAccessToken returns
 * null when that field is absent.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Google's OAuth token response for the server auth code; only its access token is read.
 */
public class UserTokenOauth {

    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
