/*
 * Gson-mapped pair of a gaid string and a package name, set through the constructor and read or
 * replaced through plain getters and setters.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class SafetyNetInfo {

  @SerializedName("gaid")
  private String gaid = "";

  @SerializedName("packageName")
  private String packageName = "";

  public SafetyNetInfo(String gaid, String packageName) {
    this.gaid = gaid;
    this.packageName = packageName;
  }

  public String getGaid() {
    return this.gaid;
  }

  public String getPackageName() {
    return this.packageName;
  }

  public void setGaid(String gaid) {
    this.gaid = gaid;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }
}
