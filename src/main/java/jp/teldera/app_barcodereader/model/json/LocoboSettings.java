package jp.teldera.app_barcodereader.model.json;

import java.io.Serializable;

/**
 * Locobo設定
 */
public class LocoboSettings implements Serializable {
  /** シリアライズID */
  private static final long serialVersionUID = 6795601765583388415L;

  /** ID有効時間 */
  public int validTime;
  /** コメント取得レンジ */
  public int commentRange;
  /** スレッド取得レンジ */
  public int threadRange;
}
