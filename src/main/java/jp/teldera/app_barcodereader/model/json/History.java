package jp.teldera.app_barcodereader.model.json;

import jp.teldera.app_barcodereader.model.icon.Source;

/**
 * 履歴情報
 */
public class History {

  /** 作成日時 */
  public String opTime;
  /** source情報 */
  public Source source;
  /** タイトル */
  public String title;
  /** 画像URL */
  public String iconURL;

}
