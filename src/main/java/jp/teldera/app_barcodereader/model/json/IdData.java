/*
 * Links a temporary ID to the icon's iconit ID; the no-argument constructor leaves both null until
 * they are set.
 */
package jp.teldera.app_barcodereader.model.json;

/**
 * Idデータオブジェクト
 */
public class IdData {

  public IdData() {}
  public IdData(String tempId, String iconitId) {
    this.tempId = tempId;
    this.iconitId = iconitId;
  }

  /** 仮ID */
  public String tempId;
  public String getTempId(){
    return tempId;
  }
  public void setTempId(String tempId){
    this.tempId = tempId;
  }
  /** 本体ID */
  public String iconitId;
  public String getIconitId(){
    return iconitId;
  }
  public void setIconitId(String iconitId){
    this.iconitId = iconitId;
  }
}
