/*
 * Streams bytes from an HTTP GET URL or from a supplied InputStream on one background thread,
 * reporting start, batched chunks and end to a ResourceConnectObserver. A connect call resets
 * per-run state under the object lock and starts the thread; run then picks the URL or stream path
 * and clears isExec and thread when it finishes. Reads collect in one reused buffer that is handed
 * over when it fills or two seconds pass. cancel raises isAbort, which the worker polls between
 * steps and on each read, and notifyEnd makes downloadEnd fire once per run, whichever thread gets
 * there first.
 */
package jp.teldera.app_barcodereader.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import jp.teldera.app_barcodereader.model.exception.TaskAbortException;
import jp.teldera.app_barcodereader.util.LogUtil;

public class ResourceConnect implements Runnable{

  /**
   * 5*60*1000 = 300000 ms, five minutes; this is the read timeout each connection gets unless
   * setReadTimeout changes it.
   */
  private final static int READ_TIME_OUT=5*60*1000;
  
  /**
   * connectRun makes up to three attempts to open the stream before it reports an error.
   */
  private final static int RETRY=3;
  private final static String GET_METHOD="GET";
   
  private Thread thread;
  /**
   * Set true just before the worker starts and false at the end of run; a synchronous cancel spins
   * until it drops.
   */
  private boolean isExec;
  
  /**
   * No-op observer, so callbacks have a target before the first connect; each connect replaces it.
   */
  private ResourceConnectObserver observer=new ResourceConnectObserver() {
    public void downloadStart(ResourceConnect self) throws Exception{}
    public void downloadUpdate(ResourceConnect self, byte[] bytes,
        int start, int end, int all)throws Exception{}
    public void downloadEnd(ResourceConnect self) {}
    public void downloadUpdateUI(ResourceConnect self, int index, int total,int all) {}
  };
  
  private HttpURLConnection con;
  private InputStream uriStream;
  private InputStream m_in;
  /**
   * Connect timeout: 10*1000 ms, ten seconds.
   */
  private int TIME_OUT=10*1000;
  private int readTimeout=READ_TIME_OUT;
  
  
  private Context context;
  
  private String url;
  private int readBufferSize;
 
  private boolean isAbort;
  private boolean isCancel;
  private boolean hasError;

  private boolean isUpdate;
  
  private int statusCode;
  private int contentLength;
  private int readTotal;
  
  /**
   * Once-per-run guard: after it is set, notifyUpdate drops chunks and later notifyEnd calls
   * return at once.
   */
  private boolean notifyEnd;
  
  private boolean useNotifyUIThread;
  
  /**
   * Applied to every URL connection; connectStreamRun clears it, connectRun does not.
   */
  private HashMap<String,String> headers=new HashMap<String, String>();
  
  public ResourceConnect(Context context){
    this.context=context;
  }

  public void setRequestProperty(String key,String value){
    headers.put(key, value);
  }
  
  /**
   * Returns false when a transfer is still running or the thread cannot start, and true once the
   * worker is running; the outcome itself arrives through the observer.
   */
  public boolean connect(String url,ResourceConnectObserver observer,int size){

    return _connect(false,url,observer,size);
  }
  public boolean connect(String url,ResourceConnectObserver observer){

    // Default buffer: 30*1024 = 30720 bytes.
    return connect(url,observer,30*1024);
  }
  /**
   * Stream runs have no HTTP status, so getStatusCode stays 0 and getContentLength stays 0;
   * callbacks are never moved to the main thread here.
   */
  public boolean connect(InputStream is,ResourceConnectObserver observer){
    return _connect_uri(false,is,observer,30*1024);
  }

  public boolean connect_UIThread(String url,ResourceConnectObserver observer,int size){
    return _connect(true,url,observer,size);
  }

  public boolean connect_UIThread(String url,ResourceConnectObserver observer){

    return connect_UIThread(url,observer,30*1024);
  }
  
  private boolean _connect(boolean is_use_ui,String url,ResourceConnectObserver observer,int size){
    
    synchronized (this) {
      // One transfer per instance: a call made while the worker is alive is refused rather than
      // queued.
      if(thread!=null&&thread.isAlive()){
        return false;
      }
      // Floor of 1024 bytes; for example, a size of 512 becomes 1024, while 30720 is kept.
      if(size<1024)size=1024;
      
      // Every per-run flag is reset here, because an instance is reused and notifyEnd, isAbort or
      // hasError left over from the last run would end or fail the new one.
      this.observer=observer;
      this.url=url;
      this.uriStream=null;
      
      readBufferSize=size;
      isAbort=false;
      contentLength=0;
      hasError=false;
      
      useNotifyUIThread=is_use_ui;
      m_in=null;
      notifyEnd=false;
      
      isCancel=false;
      
      try{
        isExec=true;
        thread=new Thread(this,"ResourceConnect");
        thread.start();
      }catch (Throwable th) {
        isExec=false;
        notifyEnd(true);
        return false;
      }
    }
    return true;
  }

  private boolean _connect_uri(boolean is_use_ui,InputStream uriStream,ResourceConnectObserver observer,int size){
    
    synchronized (this) {
      if(thread!=null&&thread.isAlive()){
        return false;
      }
      
      if(size<1024)size=1024;
      
      this.observer=observer;
      this.url=null;
      // A non-null uriStream is what makes run take the stream path instead of the URL path.
      this.uriStream=uriStream;
      
      readBufferSize=size;
      isAbort=false;
      contentLength=0;
      hasError=false;
      
      useNotifyUIThread=is_use_ui;
      m_in=null;
      notifyEnd=false;
      
      isCancel=false;
      
      try{
        isExec=true;
        thread=new Thread(this,"ResourceConnect");
        thread.start();
      }catch (Throwable th) {
        isExec=false;
        notifyEnd(true);
        return false;
      }
    }
    return true;
  }
  
  public void cancel(){
    cancel(false);
  }
  
  public void cancelAsync(){
    cancel(true);
  }

  
  public void cancel(boolean async){
    LogUtil.s("cancel="+async);
    synchronized (this) {
      // Nothing to cancel when no worker is alive; the check runs under the lock that connect uses
      // to start the thread.
      if(!isExec||thread==null||!thread.isAlive())return;
    }
    
    isAbort=true;
    
    // The synchronous form waits for run to finish, so after it returns the worker has closed its
    // stream.
    if(!async){
      while(isExec){
        try{Thread.yield();}catch(Exception e){}
      }
    }
    isCancel=true;
    // Usually a no-op: the worker, on seeing isAbort, has already called notifyEnd(true), and the
    // guard there lets only the first caller through.
    notifyEnd(true);
    LogUtil.s("cancel End");
  }
 
  private HttpURLConnection createURLConnection(final URL _url,final String method)
      throws IOException{
    
    final HttpURLConnection con=(HttpURLConnection) _url.openConnection();
    con.setDoInput(true);
    con.setUseCaches(true);
    con.setRequestMethod(method);
    con.setConnectTimeout(TIME_OUT);
    con.setReadTimeout(getReadTimeout());
    // Headers from setRequestProperty are copied onto each new connection, including each retry.
    for(final Map.Entry<String, String> entry:headers.entrySet()){
      con.setRequestProperty(entry.getKey(), entry.getValue());
    }
    return con;
  }
  
  public void run(){
    if(uriStream==null){
      connectRun();
    }else{
      connectStreamRun();
    }
    // Cleared only after the transfer and its notifications finish; cancel(false) waits on isExec,
    // and connect checks thread.isAlive().
    isExec=false;
    thread=null;
  }
  
  
  
  private void connectRun(){
    int retry=RETRY;
    
    InputStream in=null;
    // Each failed attempt is logged, followed by a GC hint and a 100 ms pause; an abort ends the
    // run as an error without retrying.
    while(retry>0){
      try{
        con=createURLConnection(new URL(url),GET_METHOD);
        
        
        if(isAbort)throw new TaskAbortException();
        
        con.connect();
        
        if(isAbort)throw new TaskAbortException();
        
        in=getInputStream();
        
        if(isAbort)throw new TaskAbortException();
        break;
      }catch(TaskAbortException tae){
        notifyEnd(true);
        if(in!=null){try{in.close();}catch(Exception e){}}
        return;
      }catch(Throwable th){
        LogUtil.s(th.toString());
      }
      System.gc();
      try{ Thread.sleep(100); }catch(Exception e){}
      retry--;
    }
    // retry reaches 0 only after three failures; for example, success on the second attempt breaks
    // out with retry at 2.
    if(retry==0){
      notifyEnd(true);
      return;
    }
    
    try{
      statusCode=0;
      // getContentLength returns -1 when the length is unknown, and the read loop tries again
      // while the value is not positive.
      contentLength=con.getContentLength();
      
      
      observer.downloadStart(this);

      int end,readLength,all;
      end=readLength=all=0;
      // One buffer serves the whole run; chunks are always passed from offset 0, and the buffer is
      // overwritten afterwards, so an observer that keeps the data must copy it.
      final byte[] bytes=ByteBuffer.allocate(readBufferSize).array();
      long time_mill=System.currentTimeMillis();
      
      while(true){
        if(isAbort)throw new TaskAbortException();
        
        
        
        // Each read fills only the rest of the buffer; a null stream from getInputStream fails
        // here and is reported as an error by the catch below.
        if((readLength=in.read(bytes,end,bytes.length-end))==-1){
          
          // An empty body reaches the end of stream without any data read, so the status is
          // fetched here.
          if(statusCode==0)statusCode=con.getResponseCode();

          if(end>0){
            notifyUpdate(bytes,end,all,contentLength);
          }

          
          
          LogUtil.s("contentLength="+con.getContentLength()
              +"  total="+all);
          
          // Only 200 counts as success; for example, a 206 response ends with hasError true even
          // though its bytes were delivered.
          if(statusCode!=HttpURLConnection.HTTP_OK){
            notifyEnd(true);
          }else{
            notifyEnd(false);
          }
          
          break;
        }else{
          
          
          if(isAbort)throw new TaskAbortException();
          if(contentLength<=0)contentLength=con.getContentLength();
          if(statusCode==0)statusCode=con.getResponseCode();
          
          // With the 30720-byte buffer and 8192-byte reads, end goes 8192, 16384, 24576, then a
          // read capped at 6144 fills the buffer to 30720, which triggers a notification and a
          // reset to 0.
          end+=readLength;
          all+=readLength;
          readTotal=all;
          
          // バッファが埋まるか2秒経過するまで通知をまとめる
          if(end<bytes.length&&System.currentTimeMillis()<time_mill+2000){
            continue;
          }
          
          notifyUpdate(bytes,end,all,contentLength);
          time_mill=System.currentTimeMillis();
          end=0;
        }
      }
      
    }catch(Throwable th){
      LogUtil.s("connectionError: "+th.toString());
      notifyEnd(true);
    }
    // Runs after both success and error, so the stream and connection are released either way.
    try{ in.close();}catch(Exception e){}
    con.disconnect();
    con=null;
    m_in=null;
  }

  private void connectStreamRun(){
    
    InputStream in=uriStream;
    try{
      statusCode=0;
      
      observer.downloadStart(this);
      
      int end,readLength,all;
      end=readLength=all=0;
      final byte[] bytes=ByteBuffer.allocate(readBufferSize).array();
      long time_mill=System.currentTimeMillis();

      while(true){
        if(isAbort)throw new TaskAbortException();



        // A stream run has no status to check, so reaching the end of stream is always reported as
        // success.
        if((readLength=in.read(bytes,end,bytes.length-end))==-1){

          if(end>0){
            notifyUpdate(bytes,end,all,contentLength);
          }

          LogUtil.s("  total="+all);
          notifyEnd(false);
          break;
        }else{
          
          if(isAbort)throw new TaskAbortException();
          end+=readLength;
          all+=readLength;
          readTotal=all;
          
          // バッファが埋まるか2秒経過するまで通知をまとめる
          if(end<bytes.length&&System.currentTimeMillis()<time_mill+2000){
            continue;
          }
          
          notifyUpdate(bytes,end,all,contentLength);
          time_mill=System.currentTimeMillis();
          end=0;
        }
      }
      
    }catch(Throwable th){
      LogUtil.s("connectionError: "+th.toString());
      notifyEnd(true);
    }
    try{ in.close();}catch(Exception e){}
    // Headers set for this run are dropped so they do not carry into the next one.
    headers.clear();
    m_in=null;
    con=null;
  }
  
  
  public void setReadTimeout(int timeout){
    readTimeout=timeout;
  }
  
  public int getReadTimeout(){
    return readTimeout;
  }
  
  public int getContentLength(){
    return contentLength;
  }

  /**
   * 0 until the first read or the end of stream, and always 0 for stream runs.
   */
  public int getStatusCode(){
    return statusCode;
  }

  public int getReadTotalSize(){
    return readTotal;
  }

  
  public String getURL(){
    return url;
  }
  
  public boolean hasError(){
    return hasError;
  }
  
  private void setError(){
    hasError=true;
  }
  
  public boolean isSuccess(){
    return !hasError();
  }
  
  public boolean isCanceled(){
    return isCancel;
  }
  
  /**
   * Receives (count buffered, running total, content length), so the observer's start, end and all
   * carry those three values; for example, the second full 30720-byte batch of a 100000-byte body
   * arrives as 30720, 61440, 100000.
   */
  private void notifyUpdate(final byte[] bytes,final int start,final int end,final int all) throws Exception {
    if(notifyEnd)return;
    
    // Marks a downloadUpdate in progress, so notifyEnd waits for it before calling downloadEnd.
    isUpdate=true;
    observer.downloadUpdate(this,bytes,start,end,all);
    isUpdate=false;
    
    // Only counts go to the UI callback, posted through the context cast to Activity; the byte
    // buffer does not.
    if(context!=null){
      ((Activity)context).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          observer.downloadUpdateUI(ResourceConnect.this, start, end, all);
        }
      });
    }
    
  }
  
  private void notifyEnd(boolean error){
    // Checked and set under the lock, so a worker and a cancelling thread racing here deliver only
    // one downloadEnd.
    synchronized (this) {
      if(notifyEnd)return;
      notifyEnd=true;
    }
    if(error)setError();
    // Waits for a downloadUpdate in progress on another thread, so downloadEnd never overlaps it.
    while(isUpdate){
      try{Thread.yield();}catch(Exception e){}
    }
    
    // The UI-thread variant hands downloadEnd to the main thread, after the downloadUpdateUI calls
    // already posted there.
    if(useNotifyUIThread){
      final ResourceConnectObserver o=observer;
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          o.downloadEnd(ResourceConnect.this);
        }
      });
      return;
    }
    observer.downloadEnd(this);
  }

  private InputStream getInputStream(){
    if(con==null)return null;
    if(m_in==null){
      try{
        // Double-checked under the connection's lock; a failure is swallowed and leaves m_in null,
        // which the read loop then reports as an error.
        synchronized (con) {
          if(m_in==null){
            m_in=con.getInputStream();
          }
        }
      }catch(Exception e){
      }
    }
    return m_in;
  }

  
}
