/*
 * Gson-mapped record of one app activity event, carrying a package name, an activity id and an
 * event time. The constructor fills all three fields at once, and the getters and setters read or
 * replace them afterwards.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class AppActiveVo {

  @SerializedName("packageName")
  private String packageName = "";

  @SerializedName("activeId")
  private String activeId = "";

  /**
   * Boxed Long, unlike the constructor's primitive long, so setEventTime can store null and
   * callers of getEventTime must handle a null before unboxing.
   */
  @SerializedName("eventTime")
  public Long eventTime = null;

  public AppActiveVo(String packageName, String activeId, long eventTime) {
    this.packageName = packageName;
    this.activeId = activeId;
    this.eventTime = eventTime;
  }

  public String getActiveId() {
    return this.activeId;
  }

  public Long getEventTime() {
    return this.eventTime;
  }

  public String getPackageName() {
    return this.packageName;
  }

  public void setActiveId(String activeId) {
    this.activeId = activeId;
  }

  public void setEventTime(Long eventTime) {
    this.eventTime = eventTime;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }
}
