/*
 * Gson-serialised reward ad report carrying a sign string, an ads string, a package name and an
 * int sdk type, which is written under the JSON key type. The constructor sets all four, and there
 * are no setters.
 */
package top.statussaver.base.data.network.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class RewardAdInfoVo {

  @SerializedName("ads")
  private String ads = "";

  @SerializedName("packageName")
  private String packageName = "";

  @SerializedName("sign")
  private String sign = "";

  @SerializedName("type")
  private int sdkType = 0;

  public RewardAdInfoVo(String sign, String ads, String packageName, int sdkType) {
    this.sign = sign;
    this.ads = ads;
    this.packageName = packageName;
    this.sdkType = sdkType;
  }

  /**
   * Omits sdkType, so two records that differ only in type log the same text.
   */
  @NonNull
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("RewardVideoVo {ads='");
    builder.append(this.ads);
    builder.append(", sign='");
    builder.append(this.sign);
    builder.append(", packageName=");
    builder.append(this.packageName);
    builder.append("}");
    return builder.toString();
  }
}
