/*
 * Pairs an account token with the mail address that serves as the account ID.
 */
package jp.teldera.app_barcodereader.model.json;

/**
 * アカウント情報
 */
public class AccountInfo {

  public AccountInfo() {}
  public AccountInfo(String token, String mailAddress) {
    this.token = token;
    this.mailAddress = mailAddress;
  }


  /** トークン */
  public String token;
  /** アカウントID(mailAddress) */
  public String mailAddress;
}
