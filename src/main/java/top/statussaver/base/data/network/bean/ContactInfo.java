/*
 * Gson-mapped contact pair of name and phone, both starting as empty strings rather than null.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class ContactInfo {
    @SerializedName("name")
    public String name = "";

    @SerializedName("phone")
    public String phone = "";

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ContactInfo{phone=");
        sb.append(this.phone);
        // No separator comes before name, so phone 123 and name Ann print as
        // ContactInfo{phone=123name=Ann}.
        sb.append("name=");
        sb.append(this.name);
        sb.append("}");
        return sb.toString();
    }
}
