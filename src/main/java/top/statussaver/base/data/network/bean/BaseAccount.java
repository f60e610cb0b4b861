/*
 * Gson-mapped payout account details: a bank card number, bank name, IFSC code, paytm and whatsapp
 * strings, and a withdraw flag byte. Every field is public with a plain getter and setter and no
 * initializer, so any key absent from the JSON stays null.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class BaseAccount {

  @SerializedName("bankCardNum")
  public String bankCardNum;

  @SerializedName("bankName")
  public String bankName;

  @SerializedName("ifscCode")
  public String ifscCode;

  @SerializedName("paytm")
  public String paytm;

  @SerializedName("whatsapp")
  public String whatsapp;

  /**
   * Boxed Byte, so getWithdraw can return null; compare it with equals, or unbox it only after a
   * null check.
   */
  @SerializedName("withdraw")
  public Byte withdraw;

  public String getBankCardNum() {
    return this.bankCardNum;
  }

  public String getBankName() {
    return this.bankName;
  }

  public String getIfscCode() {
    return this.ifscCode;
  }

  public String getPaytm() {
    return this.paytm;
  }

  public String getWhatsapp() {
    return this.whatsapp;
  }

  public Byte getWithdraw() {
    return this.withdraw;
  }

  public void setBankCardNum(String bankCardNum) {
    this.bankCardNum = bankCardNum;
  }

  public void setBankName(String bankName) {
    this.bankName = bankName;
  }

  public void setIfscCode(String ifscCode) {
    this.ifscCode = ifscCode;
  }

  public void setPaytm(String paytm) {
    this.paytm = paytm;
  }

  public void setWhatsapp(String whatsapp) {
    this.whatsapp = whatsapp;
  }

  public void setWithdraw(Byte withdraw) {
    this.withdraw = withdraw;
  }
}
