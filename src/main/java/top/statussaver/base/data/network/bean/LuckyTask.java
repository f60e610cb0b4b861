/*
 * Gson-mapped lucky task that wraps an ad offer, read from the JSON key adTask, together with
 * click-reward settings and a money amount. Its nested LuckyOffer decides through equals whether
 * it matches a FineADInfoVo from the ad SDK. That check compares source first, then package name,
 * then headline, advertiser and id.
 */
package top.statussaver.base.data.network.bean;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alsatec.fineadsdk.entities.FineADInfoVo;
import com.google.gson.annotations.SerializedName;

public class LuckyTask {
  @SerializedName("adTask")
  public LuckyTask.LuckyOffer luckyOffer;

  @SerializedName("clickCoins")
  public Integer clickCoins;

  @SerializedName("clickTask")
  public Boolean clickTask;

  @SerializedName("money")
  public Integer money;

  public LuckyTask(LuckyTask.LuckyOffer luckyOffer) {
    this.luckyOffer = luckyOffer;
  }

  /**
   * A missing clickCoins falls back to 100, so null gives 100 and 30 gives 30.
   */
  public int getClickCoins() {
    Integer coins = this.clickCoins;
    return coins == null ? 100 : coins.intValue();
  }

  /**
   * Null counts as false, so the click task is off unless the JSON sets it to true.
   */
  public boolean getClickTask() {
    Boolean task = this.clickTask;
    return task == null ? false : task.booleanValue();
  }

  public void setClickCoins(Integer clickCoins) {
    this.clickCoins = clickCoins;
  }

  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("LuckyTask{luckyOffer=");
    builder.append(this.luckyOffer);
    builder.append("clickTask=");
    builder.append(this.clickTask);
    builder.append("clickCoins=");
    builder.append(this.clickCoins);
    builder.append("money=");
    builder.append(this.money);
    builder.append("}");
    return builder.toString();
  }

  /**
   * Non-static inner class, so constructing one in code needs an enclosing LuckyTask instance.
   */
  public class LuckyOffer {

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

    /**
     * Returns true only for a FineADInfoVo with the same source. It then needs either two
     * non-empty, equal package names, or a match on headline and advertiser plus equal ids; an
     * empty local headline or advertiser matches anything. For example, with the same source,
     * packageName a on both sides gives true at once. Any other type, including another
     * LuckyOffer, gives false.
     */
    public boolean equals(@Nullable Object other) {
      boolean result = false;
      if (other != null && other instanceof FineADInfoVo) {
        FineADInfoVo vo = (FineADInfoVo) other;
        if (this.source != vo.getSource()) {
           return result;
        } else if (!TextUtils.isEmpty(this.packageName) && !TextUtils.isEmpty(vo.getPackageName()) && this.packageName.equals(vo.getPackageName())) {
          return true;
        } else {
          boolean headlineMatches;
          if (!TextUtils.isEmpty(this.adHeadline)) {
            headlineMatches = this.adHeadline.equals(vo.getAdHeadline());
          } else {
            headlineMatches = true;
          }

          boolean advertiserMatches;
          if (!TextUtils.isEmpty(this.advertiserName)) {
            advertiserMatches = this.advertiserName.equals(vo.getAdvertiserName());
          } else {
            advertiserMatches = true;
          }

          if (headlineMatches) {
            if (advertiserMatches) {
              if (this.source == vo.getSource()) {
                if (this.id.equals(vo.getId())) {
                   result = true;
                }
              }
            }
          }
        }
      }
      return result;
    }

    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("LuckyOffer{packageName=");
      builder.append(this.packageName);
      builder.append("advertiserName=");
      builder.append(this.advertiserName);
      builder.append("source=");
      builder.append(this.source);
      builder.append("}");
      return builder.toString();
    }
  }
}
