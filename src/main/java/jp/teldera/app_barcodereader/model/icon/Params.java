/*
 * Carries the parameters of one icon as a flat, Serializable bean: preview data and URL, mail
 * subject and body, contact names, phone and email lists, book details, platform app entries, and
 * the raw data and type it was built from. Each value has a getter and setter that only read or
 * assign it; addAddress is the exception and appends to the address with commas. Most getters
 * carry JSONHint(ignore = true), which JSONIC reads as a mark to skip them as properties, but the
 * getters for auth and post are not marked.
 */
package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;
import java.util.ArrayList;

import net.arnx.jsonic.JSONHint;

/**
 * アイコン基本情報のパラメータ
 */
public class Params implements Serializable {
  /** シリアライズID */
  private static final long serialVersionUID = 8130182041542464682L;

  /** 表示（プレビュー）用のデータ */
  public String data;
  /**
   * Marking the getter ignored keeps JSONIC from treating it as a property; the same marking
   * repeats on most getters below.
   */
  @JSONHint(ignore = true)
  public String getData() { return data; }
  public void setData(String data) { this.data = data; }

  /** 表示（プレビュー）用URL */
  public String view;
  @JSONHint(ignore = true)
  public String getView() { return view; }
  public void setView(String view) { this.view = view; }

  /** アドレス帳設定用の住所 */
  public String address;
  @JSONHint(ignore = true)
  public String getAddress() { return address; }
  public void setAddress(String address) { this.address = address; }
  /** 住所をカンマ区切りで追加する */
  public void addAddress(String newAddress){
    // A null address takes the new entry with no leading comma; otherwise a comma goes first.
    // Example: starting from null, adding "A" gives "A", then adding "B" gives "A,B". An existing
    // empty string is not null, so adding "B" to "" gives ",B".
    if(address == null)
      address = "";
    else
      address += ",";
    address += newAddress;
  }

  /** 埋め込み用本文 */
  public String body;
  @JSONHint(ignore = true)
  public String getBody() { return body; }
  public void setBody(String body) { this.body = body; }

  /** 埋め込み用タイトル */
  public String subject;
  @JSONHint(ignore = true)
  public String getSubject() { return subject; }
  public void setSubject(String subject) { this.subject = subject; }

  /** アドレス帳設定用URL/ブラウザで開くURL */
  public String url;
  @JSONHint(ignore = true)
  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url; }

  /** Book ID */
  public String bookId;
  @JSONHint(ignore = true)
  public String getBookId() { return bookId; }
  public void setBookId(String bookId) { this.bookId = bookId; }

  /** パスワード */
  public String password;
  @JSONHint(ignore = true)
  public String getPassword() { return password; }
  public void setPassword(String password) { this.password = password; }

  /** ファイルサイズ */
  public String size;
  @JSONHint(ignore = true)
  public String getSize() { return size; }
  public void setSize(String size) { this.size = size; }

  /** 総ページ数 */
  public String pages;
  @JSONHint(ignore = true)
  public String getPages() { return pages; }
  public void setPages(String pages) { this.pages = pages; }

  /** 各種情報 */
  public String info;
  @JSONHint(ignore = true)
  public String getInfo() { return info; }
  public void setInfo(String info) { this.info = info; }

  /** platform */
  public ArrayList<AppData> platform;
  /**
   * The list is stored and returned as the same reference, so a caller's later changes to it show
   * up in this object.
   */
  @JSONHint(ignore = true)
  public ArrayList<AppData> getPlatform() { return platform; }
  public void setPlatform(ArrayList<AppData> platform) { this.platform = platform; }

  /** データのタイプ */
  public int dataType;
  /**
   * Holds 0 until set, since int fields default to zero; no range is checked.
   */
  @JSONHint(ignore = true)
  public int getDataType() { return dataType; }
  public void setDataType(int dataType) { this.dataType = dataType; }

  /** 苗字 (連絡先用) */
  public String lastName;

  @JSONHint(ignore = true)
  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  /** 名前 (連絡先用) */
  public String firstName;
  @JSONHint(ignore = true)
  public String getFirstName() {
    return firstName;
  }
  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  /** 連絡先用 電話番号リスト（複数） */
  public String[] tel;

  /**
   * The array is kept by reference and not copied, so a caller that edits its array after setTel
   * changes the numbers held here too; setEmail below does the same.
   */
  @JSONHint(ignore = true)
  public String[] getTel() {
    return tel;
  }
  public void setTel(String[] tel) {
    this.tel = tel;
  }

  /** 連絡先用　メールのアドレスリスト（複数）/メール送信時のアドレスリスト（複数） */
  public String[] email;
  @JSONHint(ignore = true)
  public String[] getEmail() {
    return email;
  }
  public void setEmail(String[] email) {
    this.email = email;
  }

  /**
   * Defaults to false until setNav is called; its getter is marked ignored, unlike those of auth
   * and post.
   */
  public boolean nav;

  @JSONHint(ignore = true)
  public boolean getNav() {
    return nav;
  }
  public void setNav(boolean nav) {
    this.nav = nav;
  }

  public boolean auth;
  /**
   * auth defaults to false, and post below stays null until set.
   */
  public void setAuth(boolean auth){
    this.auth = auth;
  }
  public boolean getAuth(){
    return auth;
  }

  public String post;
  public void setPost(String post){
    this.post = post;
  }
  public String getPost(){
    return post;
  }

  /** 実行ブラウザ */
  private String from;
  /**
   * from is private, so outside code reaches it only through getFrom and setFrom.
   */
  @JSONHint(ignore = true)
  public String getFrom() {
    return from;
  }
  public void setFrom(String from) {
    this.from = from;
  }

  /** アイコン作成元の生データ */
  public String sourceRawdata;
  @JSONHint(ignore = true)
  public String getSourceRawdata() {
    return sourceRawdata;
  }
  public void setSourceRawdata(String sourceRawdata) {
    this.sourceRawdata = sourceRawdata;
  }
  /** アイコン作成元のタイプ */
  public String sourceType;
  @JSONHint(ignore = true)
  public String getSourceType() {
    return sourceType;
  }
  public void setSourceType(String sourceType) {
    this.sourceType = sourceType;
  }
  /** アイコンタイプ */
  public String iconType;
  @JSONHint(ignore = true)
  public String getIconType() {
    return iconType;
  }
  public void setIconType(String iconType) {
    this.iconType = iconType;
  }

  /** 実行前の確認ダイアログ設定 */
  public String confirm;
  @JSONHint(ignore = true)
  public String getConfirm() {
    return confirm;
  }
  public void setConfirm(String confirm) {
    this.confirm = confirm;
  }
}
