/*
 * Describes where an icon came from: a source type and raw data, plus an optional ad ID, hint
 * word, notice ID, action ID and from value. The fields are public with plain getters and setters,
 * and the getters are marked for JSONIC to skip. Three constructors set nothing, the type, or the
 * type and raw data, and a copy constructor duplicates another Source field by field.
 */
package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * アイコン生成元の情報
 */
public class Source implements Serializable {
  private static final long serialVersionUID = 4766537180613765153L;
  /**
   * 生成元の種類
   */
  public String type;
  @JSONHint(ignore = true)
  public String getType() { return type; }
  public void setType(String type) { this.type = type; }

  /**
   * 生データ
   */
  public String rawData;
  @JSONHint(ignore = true)
  public String getRawData() { return rawData; }
  public void setRawData(String rawData) { this.rawData = rawData; }

  /**
   * 配置した広告のid
   */
  public String adId;
  /**
   * getFrom and setFrom come before the declaration of the from field; Java allows this, since
   * member order does not affect access.
   */
  @JSONHint(ignore = true)
  public String getFrom() { return from; }
  public void setFrom(String from) {
    this.from = from;
  }

  /**
   * 生成元の種類
   */
  public String from;
  @JSONHint(ignore = true)
  public String getAdId() { return adId; }
  public void setAdId(String adId) {
    this.adId = adId;
  }

  /**
   * 配置したURLのヒントとなる文字列
   */
  public String word;
  @JSONHint(ignore = true)
  public String getWord() { return word; }
  public void setWord(String word) {
    this.word = word;
  }

  /**
   * 通知Id
   */
  public String noticeId;
  @JSONHint(ignore = true)
  public String getNoticeId() { return noticeId; }
  public void setNoticeId(String noticeId) {
    this.noticeId = noticeId;
  }

  /**
   * アクションID
   */
  public String actionId;
  @JSONHint(ignore = true)
  public String getActionId() { return actionId; }
  public void setActionId(String actionId) {
    this.actionId = actionId;
  }

  public Source(){
  }

  public Source(String type){
    this.type = type;
  }

  public Source(String type,String rawData){
    this.type = type;
    this.rawData = rawData;
  }

  /** コピーコンストラクタ */
  public Source(Source src){
    // Each non-null string is copied into a new String instance, and null fields stay null. A null
    // src throws NullPointerException at the first getter call.
    if(src.getType() != null)
      this.type = new String(src.getType());
    if(src.getRawData() != null)
      this.rawData = new String(src.getRawData());
    if(src.getFrom() != null)
      this.from = new String(src.getFrom());
    if(src.getAdId() != null)
      this.adId = new String(src.getAdId());
    if(src.getWord() != null)
      this.word = new String(src.getWord());
    if(src.getNoticeId() != null)
      this.noticeId = new String(src.getNoticeId());
    if(src.getActionId() != null)
      this.actionId = new String(src.getActionId());
  }
}
