/*
 * Gson-serialised list of ad entries under the JSON key ads, each a LuckyItemInfo built from an
 * id, package name, advertiser name, headline and int source. The item keys are the same as
 * LuckyTask.LuckyOffer's, so one JSON shape maps to both. Unlike that class, this one is static
 * and is filled entirely by its constructor.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LuckyTaskVo {
  @SerializedName("ads")
  public List<LuckyTaskVo.LuckyItemInfo> luckyInfos;

  public LuckyTaskVo(List<LuckyTaskVo.LuckyItemInfo> luckyInfos) {
    this.luckyInfos = luckyInfos;
  }

  public static class LuckyItemInfo {
    @SerializedName("adHeadline")
    public String adHeadline;

    @SerializedName("advertiserName")
    public String advertiserName;

    @SerializedName("id")
    public String id;

    @SerializedName("packageName")
    public String packageName;

    @SerializedName("source")
    private int source;

    public LuckyItemInfo(String id, String packageName, String advertiserName, String adHeadline, int source) {
      this.id = id;
      this.packageName = packageName;
      this.advertiserName = advertiserName;
      this.adHeadline = adHeadline;
      this.source = source;
    }
  }
}
