package jp.teldera.app_barcodereader.model.json;

import java.io.Serializable;
import java.util.HashMap;

/**
 * ブラウザUIデータ
 */
public class WebUI implements Serializable {
  /** シリアライズID */
  private static final long serialVersionUID = 4875260102212182500L;

  /** 表示するページのパス */
  public String page;
  /** ブラウザに渡す引数 */
  public HashMap<String, Object> params;
}
