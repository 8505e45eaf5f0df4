package jp.teldera.app_barcodereader.model.icon;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * アプリ起動アクションのプラットフォーム別情報
 */
public class AppData implements Serializable {
  private static final long serialVersionUID = -1624011857331928409L;

  /** プラットフォーム ("Android" など) */
  public String type;
  @JSONHint(ignore = true)
  public String getType() { return type; }
  public void setType(String type) { this.type = type; }

  /** 起動するアプリのパッケージ名 */
  public String packageName;
  @JSONHint(ignore = true)
  public String getPackageName() { return packageName; }
  public void setPackageName(String packageName) { this.packageName = packageName; }

  /** 未インストールの場合に開くURL */
  public String url;
  @JSONHint(ignore = true)
  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url; }
}
