/*
 * Mutable bag of settings for one HTTP request: method, connect and read timeouts, MIME type, a
 * stream flag, multipart parts, a single HttpContent, an if_modified_since string and many loosely
 * typed work slots. Callers set public fields directly, while package-private ones are reached
 * only from this package or through the accessors. Nothing here validates a value or supplies a
 * default, except useStream, which starts false, and the multipart map, which is created on first
 * request.
 */
package jp.teldera.app_barcodereader.connect;

import java.util.HashMap;

public class RequestParam {
 
  /**
   * Strings meant for setRequestMethod; the setter stores any string as given without checking it
   * against these.
   */
  public final static String GET_METHOD="GET";
  public final static String POST_METHOD="POST";
  public final static String HEAD_METHOD="HEAD";

  public final static String MIME_IMAGE_JPEG="image/jpeg";
  public final static String MIME_MPAC="application/octet-stream";
  public final static String MIME_OCTET_STREAM="application/octet-stream";
  public final static String MIME_JSON="application/json";
  
  String method;
  int connect_timeout;//コネクション接続時のタイムアウト
  int connect_read_timeout;//コネクション読み込み時のタイムアウト
  String mimeType;
  boolean useStream=false;

  
  /**
   * General-purpose slots that this class never reads, so their meaning is set entirely by the
   * code that fills them.
   */
  public String[] param_work_strs;
  public int param_work_int;
  public String param_work_str;
  public int[] param_work_ints;
  public Object[] param_work_objs;
  public Object param_work_obj;
  public IConnectSimpleResponse param_simple_callback;
  public boolean param_auto_notclose_progress;
  boolean param_internal_bool;
  Object param_internal_obj;
  Object param_internal_restart;
  int param_internal_int;
  String param_internal_str;
  Object param_internal_obj_v4;
  public Runnable param_run_callback;
  String iconitId;

	public ConnectType param_work_connect_type;
	
	
  String connectId;

  public boolean param_notclose_dialog;
  
  public ConnectListener uploadListener;
  int option;
  
  
  /**
   * Parts keyed by name. The multipart flag is stored separately, and filling or replacing the map
   * does not turn it on.
   */
  HashMap<String,HttpContent>multipart_data;
  boolean multipart;
  
  public void setMultiPart(boolean multipart){
    this.multipart=multipart;
  }
  public boolean isMulitiPart(){
    return multipart;
  }

  public String external_iconitId;
  public HttpContent single_data;
  byte[] bytes_request_data01=null;
  public String if_modified_since;
  
  public void setRequestMethod(String method){
    this.method=method;
  }
  
  public String getRequestMethod(){
    return method;
  }
  
  public void setConnectTimeOut(int timeout){
    connect_timeout=timeout;
  }
  
  public void setConnectReadTimeOut(int timeout){
    connect_read_timeout=timeout;
  }
  
  public int getConnectTimeOut(){
    return connect_timeout;
  }

  public int getConnectReadTimeOut(){
    return connect_read_timeout;
  }
  
  public void setMimeType(String mime){
    mimeType=mime;
  }
  
  public String getMimeType(){
    return mimeType;
  }
  
  
  public void setReadStream(boolean flag){
    useStream=flag;
  }
  
  public boolean getReadStream(){
    return useStream;
  }

  boolean useUserCancel;
  
  /**
   * Creates an empty map on the first call and returns that same instance afterwards, so callers
   * add parts in place. A null passed to setMultipartRequest is replaced by a fresh map on the
   * next call.
   */
  public HashMap<String,HttpContent>getMultipartRequest(){
    if(multipart_data==null){
      multipart_data=new HashMap<String, HttpContent>();
    }
    return multipart_data;
  }
  public void setMultipartRequest(HashMap<String,HttpContent> multipart_data){
    this.multipart_data=multipart_data;
  }
  
  public void setInternalRetry(final ConnectRetry cr){
    param_internal_restart=cr;
  }
  
  /**
   * Returns what setInternalRetry stored, or null when nothing was set; the field is typed Object,
   * so the cast restores the type.
   */
  public ConnectRetry getInternalRetry(){
    if(param_internal_restart==null)return null;
    return (ConnectRetry) param_internal_restart;
  }

}
