package jp.teldera.app_barcodereader.model.json;

/**
 * 本体設定
 */
public class AppSettings {
  /** 商品検索URL */
  public String goodsSearchUrl;
  /** テキスト検索URL */
  public String textSearchUrl;
  /** 起動設定 */
  public String startView;
  /** 外部アプリ起動設定 */
  public String externalApp;
}
