/*
 * Gson-mapped user account holding identity strings (id, username, email, avatar, locale, invite
 * code), coin totals, consecutive login and check-in counts, quiz level data, a paytm verification
 * int, a motivate type and a new-user gift flag. Numeric fields are primitive ints, so a key
 * missing from the JSON reads as 0 rather than null. String fields have no initializer and stay
 * null.
 */
package top.statussaver.base.data.network.bean;

import com.google.gson.annotations.SerializedName;

public class UserAccount {

  @SerializedName("avatar")
  private String avatar;

  @SerializedName("coins")
  private int coins;

  /**
   * Set to 0 explicitly, the same value an int field gets by default, so a missing key reads the
   * same here as for the other counts.
   */
  @SerializedName("consecutiveCheckinCount")
  private int consecutiveCheckinCount = 0;

  @SerializedName("consecutiveLoginCount")
  private int consecutiveLoginCount;

  @SerializedName("email")
  private String email;

  @SerializedName("id")
  private String id;

  @SerializedName("inviteCode")
  private String inviteCode;

  @SerializedName("locale")
  private String locale;

  @SerializedName("motivateType")
  private int motivateType;

  /**
   * Primitive boolean, so an absent key means false. Its getter uses the is prefix, unlike the
   * others.
   */
  @SerializedName("newUserGiftAvailable")
  private boolean newUserGiftAvailable;

  /**
   * Held as an int, not a boolean, and reads 0 when the key is missing.
   */
  @SerializedName("paytmVerified")
  private int paytmVerified;

  @SerializedName("quizExp")
  private int quizExp;

  @SerializedName("quizLevel")
  private int quizLevel;

  @SerializedName("quizLevelDesc")
  private String quizLevelDesc;

  @SerializedName("todayCoins")
  private int todayCoins;

  @SerializedName("username")
  private String username;

  public String getAvatar() {
    return this.avatar;
  }

  public int getCoins() {
    return this.coins;
  }

  public int getConsecutiveCheckinCount() {
    return this.consecutiveCheckinCount;
  }

  public int getConsecutiveLoginCount() {
    return this.consecutiveLoginCount;
  }

  public String getEmail() {
    return this.email;
  }

  public String getId() {
    return this.id;
  }

  public String getInviteCode() {
    return this.inviteCode;
  }

  public String getLocale() {
    return this.locale;
  }

  public int getMotivateType() {
    return this.motivateType;
  }

  public int getPaytmVerified() {
    return this.paytmVerified;
  }

  public int getQuizExp() {
    return this.quizExp;
  }

  public int getQuizLevel() {
    return this.quizLevel;
  }

  public String getQuizLevelDesc() {
    return this.quizLevelDesc;
  }

  public int getTodayCoins() {
    return this.todayCoins;
  }

  public String getUsername() {
    return this.username;
  }

  public boolean isNewUserGiftAvailable() {
    return this.newUserGiftAvailable;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCoins(int coins) {
    this.coins = coins;
  }

  public void setConsecutiveCheckinCount(int consecutiveCheckinCount) {
    this.consecutiveCheckinCount = consecutiveCheckinCount;
  }

  public void setConsecutiveLoginCount(int consecutiveLoginCount) {
    this.consecutiveLoginCount = consecutiveLoginCount;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setInviteCode(String inviteCode) {
    this.inviteCode = inviteCode;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setMotivateType(int motivateType) {
    this.motivateType = motivateType;
  }

  public void setNewUserGiftAvailable(boolean newUserGiftAvailable) {
    this.newUserGiftAvailable = newUserGiftAvailable;
  }

  public void setPaytmVerified(int paytmVerified) {
    this.paytmVerified = paytmVerified;
  }

  public void setQuizExp(int quizExp) {
    this.quizExp = quizExp;
  }

  public void setQuizLevel(int quizLevel) {
    this.quizLevel = quizLevel;
  }

  public void setQuizLevelDesc(String quizLevelDesc) {
    this.quizLevelDesc = quizLevelDesc;
  }

  public void setTodayCoins(int todayCoins) {
    this.todayCoins = todayCoins;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Prints only id, username, coins, quizLevel and motivateType. No comma comes before username,
   * and quizLevel and motivateType get an opening quote with no closing one. For example, id 7,
   * username bob, coins 10, quizLevel 2 and motivateType 1 print as UserAccount{id=7username=bob,
   * coins=10, quizLevel='2, motivateType='1}.
   */
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append("UserAccount{id=");
    builder.append(this.id);
    builder.append("username=");
    builder.append(this.username);
    builder.append(", coins=");
    builder.append(this.coins);
    builder.append(", quizLevel='");
    builder.append(this.quizLevel);
    builder.append(", motivateType='");
    builder.append(this.motivateType);
    builder.append("}");
    return builder.toString();
  }
}
