/*
 * Pairs a built URL with a request ID and an optional parent icon that a successful download
 * applies to. cloneObjectWithPunyDecode makes a copy whose host is converted to ASCII with IDN,
 * keeping the same parent and request ID.
 */
package jp.teldera.app_barcodereader.model.json;

import java.net.IDN;
import java.net.URL;

import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.util.IconUtil;

import net.arnx.jsonic.JSONHint;

/**
 * サーバ情報
 */
public class URLInfo {
  /**
   * リクエストID
   */
  public String reqId;
  /**
   * 構築済みのURL
   */
  public String url;
  /**
   * ダウンロードが成功した際に対象になるアイコン
   */
  @JSONHint(ignore = true)
  public BaseIconV4 parent;

  /**
   * 親なしコンストラクタ
   * @param url full-url
   */
  public URLInfo(String url){
    this.reqId = IconUtil.getRequestId();
    this.url = url;
  }
  /**
   * 親あり(アイコン)コンストラクタ
   * @param parent ダウンロード成功後の対象アイコン
   * @param url full-url
   */
  public URLInfo(BaseIconV4 parent, String url){
    this.parent = parent;
    this.reqId = IconUtil.getRequestId();
    this.url = url;
  }

  /**
   * ドメイン名をpunyCodeに変換したオブジェクトを生成
   * @return 同じ親アイコンとリクエストIDを持つ新しいオブジェクト
   */
  public URLInfo cloneObjectWithPunyDecode(){
    //同じ親アイコンを指したオブジェクトを生成
    URLInfo newInfo = new URLInfo(this.parent,this.url);
    // The constructor takes a fresh request ID from IconUtil, so overwriting it ties the copy to
    // the original request.
    newInfo.reqId = this.reqId;

    try{
      URL url = new URL(this.url);
      StringBuffer strbuf = new StringBuffer();
      strbuf.append(url.getProtocol());
      strbuf.append("://");
      strbuf.append(IDN.toASCII(url.getHost()));
      //ポート情報処理
      if(url.getPort() > 0 && url.getPort() != 80){
        strbuf.append(":");
        strbuf.append(url.getPort());
      }
      //ファイルパス情報処理
      strbuf.append(url.getFile());
      //ref情報処理
      if(url.getRef() != null && url.getRef().length() > 0){
        strbuf.append("#");
        strbuf.append(url.getRef());
      }
      newInfo.url = strbuf.toString();
    }catch(Exception e){
      // If parsing or the IDN conversion fails, the copy keeps the original url unchanged.
      e.printStackTrace();
    }

    return newInfo;
  }
}
