/*
 * Holds one board message: its ID, type, title, text, time and data, an icon URL, an attached
 * Bitmap and a flag marking an icon fetch in progress.
 */
package jp.teldera.app_barcodereader.model.json;

import android.graphics.Bitmap;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * ボードに表示するメッセージ情報
 */
public class BoardMessage implements Serializable {
  /**
   * image is transient, so Java serialization skips it and a deserialized message has a null
   * image.
   */
  private static final long serialVersionUID = 1072173869885214232L;

  /** メッセージ ID */
  public String messageId;
  /** メッセージのタイプ */
  public String type;
  /** タイトル */
  public String title;
  /** 本文 */
  public String text;
  /** 投稿日時 */
  public String time;
  /** アイコンの取得先 URL */
  public String iconURL;
  /** アイコンの画像 */
  @JSONHint(ignore=true)
  public transient Bitmap image;
  /** 付与データ */
  public String data;

  /** アイコン画像の取得を行っているかどうか */
  @JSONHint(ignore=true)
  public boolean requested;

  /** アイコン取得先があるかどうかの判定 */
  @JSONHint(ignore=true)
  public boolean hasIconURL(){
    // Returns false for both null and empty strings, so callers need no separate null check before
    // fetching.
    return (iconURL != null && iconURL.length() > 0);
  }
  /** アイコンの取得元URL */
  @JSONHint(ignore=true)
  public String getIconURL(){
    return iconURL;
  }

  /** 画像を破棄する */
  public void recycle(){
    // isRecycled stops a second recycle of the same Bitmap, and clearing the field makes a later
    // call do nothing.
    if(image != null){
      if(!image.isRecycled()){
        image.recycle();
      }
      image = null;
    }
  }
}
