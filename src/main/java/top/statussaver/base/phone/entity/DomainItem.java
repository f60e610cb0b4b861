/*
 * Pairs a domain string with an Integer weight, both filled by Gson from the domain and weight
 * keys and listed in AppEnvCheckItems.mediaDomains.
 */
package top.statussaver.base.phone.entity;

import com.google.gson.annotations.SerializedName;

public class DomainItem {

    @SerializedName("domain")
    private String domain;
    @SerializedName("weight")
    private Integer weight;


    public String getDomain() {
        return domain;
    }

    /**
     * Boxed, so a missing weight key gives null, and unboxing it for arithmetic then throws.
     */
    public Integer getWeight() {
        return weight;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        return "DomainItem{" +
                ", domain=" + domain +
                ", weight=" + weight +
                '}';
    }
}
