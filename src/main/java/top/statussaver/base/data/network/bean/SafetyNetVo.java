/*
 * A one-field request body. Gson writes the private field under the key jws by reflection, so no
 * getter is needed.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The SafetyNet attestation result (a JWS) posted back to the server.
 */
public class SafetyNetVo {

    @SerializedName("jws")
    private String jws;

    public SafetyNetVo(String jws) {
        this.jws = jws;
    }
}
