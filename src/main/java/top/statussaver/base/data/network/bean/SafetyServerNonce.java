/*
 * Gson-mapped wrapper for a single serverNonce string, which starts empty when the key is missing.
 * Its toString prints that value inside SafetyServerNonce braces.
 */
package top.statussaver.base.data.network.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class SafetyServerNonce {
  @SerializedName("serverNonce")
  private String serverNonce = "";

  public String getServerNonce() {
    return this.serverNonce;
  }

  public void setServerNonce(String serverNonce) {
    this.serverNonce = serverNonce;
  }

  @NonNull
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("SafetyServerNonce{serverNonce=");
    builder.append(this.serverNonce);
    builder.append("}");
    return builder.toString();
  }
}
