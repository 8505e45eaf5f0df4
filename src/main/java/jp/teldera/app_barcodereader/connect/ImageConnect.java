/*
 * Serializable holder for one image response. Because img, isUpdated and the connect type are
 * transient, they come back null or false after deserialization, and only _img_array keeps the
 * bytes.
 */
package jp.teldera.app_barcodereader.connect;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageConnect implements Serializable{

  private static final long serialVersionUID = -7695311263717843375L;

  public String iconitId;
  
  public String modified;
  
  public String contentType;

  public transient Bitmap img;
  
  public transient boolean isUpdated;
  
  public byte[] _img_array;

  public long cached_time;
  
  public int responseCode;
  
  private transient ConnectType type;
  
  
  public ImageConnect(){}
  
  public ImageConnect(final String iconitId){
    this.iconitId=iconitId;
  }
  
  /**
   * 通信方法.
   */
  public ConnectType getConnectType(){
    return type;
  }
  
  public void setConnectType(final ConnectType type){
    this.type=type;
  }
  
  /**
   * True when "text/" appears anywhere in the type; for example "text/html; charset=UTF-8" gives
   * true, and a null type gives false.
   */
  public boolean isTextContentType(){
    if(contentType==null)return false;
    return (contentType.indexOf("text/")!=-1);
  }

}
