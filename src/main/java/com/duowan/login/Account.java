/*
 * Holds one login's user id, user name, two cookie strings and yyuid, and is both the in-memory
 * current account and the element of the saved account-history JSON. The SerializedName keys fix
 * the JSON field names, so renaming a field keeps stored history readable. A positive yyuid marks
 * a logged-in account; the no-argument constructor leaves it 0, which is an anonymous account.
 */
package com.duowan.login;

import com.google.gson.annotations.SerializedName;

/**
 * The class for store account data
 */
public class Account {

  public Account() {
  }

  public Account(int iUserId, String sUserName, String sUserCookie, long yyuid, String sUdbCookie) {
    this.userId = iUserId;
    this.userName = sUserName;
    this.userCookie = sUserCookie;
    this.yyuid = yyuid;
    this.udbCookie = sUdbCookie;
  }

  /**
   * Zero and negative values both count as not logged in.
   */
  public boolean hasYyuid() {
    return yyuid > 0;
  }

  public int getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public String getUserCookie() {
    // Null becomes an empty string, so getFullCookie never produces the text "null" when a cookie
    // was never set.
    return userCookie == null ? "" : userCookie;
  }

  public long getYyuid() {
    return yyuid;
  }

  public String getUdbCookie() {
    return udbCookie == null ? "" : udbCookie;
  }

  public void setUdbCookie(String udbCookie) {
    this.udbCookie = udbCookie;
  }

  public String getFullCookie() {
    // User cookie first, then UDB cookie, joined with no separator.
    return getUserCookie() + getUdbCookie();
  }

  @SerializedName("userId")
  private int userId;
  @SerializedName("userName")
  private String userName;
  @SerializedName("userCookie")
  private String userCookie;
  @SerializedName("yyuid")
  private long yyuid;
  @SerializedName("udbCookie")
  private String udbCookie;
}
