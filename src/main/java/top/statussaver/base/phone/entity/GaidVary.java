/*
 * Carries a from and to gaid value together with a googleId as three plain strings that Gson
 * writes under the same names. The constructor sets all three, and the setters replace them one at
 * a time.
 */
package top.statussaver.base.phone.entity;

import com.google.gson.annotations.SerializedName;

// gaid 的变化（gaidFrom -> gaidTo）与 googleId
public class GaidVary {
    @SerializedName("gaidFrom")
    private String gaidFrom;
    @SerializedName("gaidTo")
    private String gaidTo;
    @SerializedName("googleId")
    private String googleId;

    /**
     * No checks are made, so gaidFrom and gaidTo may be equal or null.
     */
    public GaidVary(String gaidFrom, String gaidTo, String googleId) {
        this.gaidFrom = gaidFrom;
        this.gaidTo = gaidTo;
        this.googleId = googleId;
    }

    public String getGaidFrom() {
        return gaidFrom;
    }

    public String getGaidTo() {
        return gaidTo;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGaidFrom(String gaidFrom) {
        this.gaidFrom = gaidFrom;
    }

    public void setGaidTo(String gaidTo) {
        this.gaidTo = gaidTo;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }
}
