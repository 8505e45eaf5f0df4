package jp.teldera.app_barcodereader.connect;

/**
 * Callbacks for ResourceConnect; all but downloadUpdateUI run on the worker thread, except
 * downloadEnd, which may run on the thread calling cancel, and runs on the main thread for
 * connect_UIThread.
 */
public interface ResourceConnectObserver {

  public void downloadStart(ResourceConnect self) throws Exception;
  
  /**
   * The bytes array is reused after return, so implementations must copy what they keep; all is
   * the total content length, 0 or less if unknown.
   */
  public void downloadUpdate(
      ResourceConnect self,byte[] bytes,int start,int end,int all) throws Exception;
  
  
  public void downloadEnd(ResourceConnect self);
  
  
  public void downloadUpdateUI(
      ResourceConnect self,int start,int end,int all);
  
}
