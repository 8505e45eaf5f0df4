/*
 * Callback contract that receives a ConnectClient. Every method except onConnectDropped and
 * isAbort declares Exception, and both onPostExecuteImpl variants also receive a Throwable.
 */
package jp.teldera.app_barcodereader.connect;

public interface IConnectResponse {

  void onConnect(ConnectClient cc) throws Exception;

  void onPostExecuteImpl(ConnectClient cc, Throwable th) throws Exception;

  void onPostExecuteImpl_debug(ConnectClient cc, Throwable th) throws Exception;

  void onConnectDropped(ConnectClient cc);

  void onConnectNotSuccess(ConnectClient cc) throws Exception;

  public boolean isAbort();
}
