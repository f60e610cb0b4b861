/*
 * Gson-mapped income summary holding a balance, coin totals, a member count, paid and paying
 * amounts and a status byte. The numeric getters replace a null field with zero, so callers can
 * unbox them directly, while the fields themselves and toString keep the raw value, null included.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class BaseIncome {

  @SerializedName("balance")
  public Double balance;

  @SerializedName("coins")
  public Integer coins;

  @SerializedName("members")
  public Integer members;

  @SerializedName("paid")
  public Integer paid;

  @SerializedName("paying")
  public Integer paying;

  /**
   * Unlike the numeric fields, getStatus applies no default, so a missing status stays null.
   */
  @SerializedName("status")
  public Byte status;

  @SerializedName("todayCoins")
  public Integer todayCoins;

  /**
   * A balance absent from the JSON reads as 0.0 here, not null; for example, a response holding
   * only coins 5 gives getBalance 0.0 and getCoins 5.
   */
  public Double getBalance() {
    return this.balance == null ? Double.valueOf(0.0D) : this.balance;
  }

  public Integer getCoins() {
    return this.coins == null ? Integer.valueOf(0) : this.coins;
  }

  public Integer getMembers() {
    return this.members == null ? Integer.valueOf(0) : this.members;
  }

  public Integer getPaid() {
    return this.paid == null ? Integer.valueOf(0) : this.paid;
  }

  public Integer getPaying() {
    return this.paying == null ? Integer.valueOf(0) : this.paying;
  }

  public Byte getStatus() {
    return this.status;
  }

  public Integer getTodayCoins() {
    return this.todayCoins == null ? Integer.valueOf(0) : this.todayCoins;
  }

  public void setBalance(Double balance) {
    this.balance = balance;
  }

  public void setCoins(Integer coins) {
    this.coins = coins;
  }

  public void setMembers(Integer members) {
    this.members = members;
  }

  public void setPaid(Integer paid) {
    this.paid = paid;
  }

  public void setPaying(Integer paying) {
    this.paying = paying;
  }

  public void setStatus(Byte status) {
    this.status = status;
  }

  public void setTodayCoins(Integer todayCoins) {
    this.todayCoins = todayCoins;
  }

  /**
   * Appends the raw fields rather than the getters, so absent values print as null instead of 0,
   * and members comes last.
   */
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("BaseIncome{status=");
    builder.append(this.status);
    builder.append(", balance=");
    builder.append(this.balance);
    builder.append(", paid=");
    builder.append(this.paid);
    builder.append(", paying=");
    builder.append(this.paying);
    builder.append(", coins=");
    builder.append(this.coins);
    builder.append(", todayCoins=");
    builder.append(this.todayCoins);
    builder.append(", members=");
    builder.append(this.members);
    builder.append("}");
    return builder.toString();
  }
}
