/*
 * Holds one language-tagged string, pairing a language code with its value, as a Serializable bean
 * whose getters are marked for JSONIC to skip.
 */
package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * 言語ごとの文字列データ
 */
public class LocalizableData implements Serializable {
  /**
   * シリアライズID
   */
  private static final long serialVersionUID = 8733494958151684316L;
  /**
   * データの言語
   */
  public String lang;
  /**
   * 文字列
   */
  public String value;

  /** コンストラクタ */
  public LocalizableData(){
    // Starts both fields as empty strings, so a default instance never returns null from its
    // getters.
    setLang(new String());
    setValue(new String());
  }
  public LocalizableData(String lang, String value){
    setLang(lang);
    setValue(value);
  }

  @JSONHint(ignore = true)
  public String getLang() {
    return lang;
  }
  public void setLang(String lang) {
    this.lang = lang;
  }
  @JSONHint(ignore = true)
  public String getValue() {
    return value;
  }
  public void setValue(String value) {
    this.value = value;
  }
}
