/*
 * Single-field Gson body that carries one action string, set through the constructor.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class BaseUserVo {
    @SerializedName("action")
    public String action = "";

    public BaseUserVo(String value) {
        action = value;
    }
}
