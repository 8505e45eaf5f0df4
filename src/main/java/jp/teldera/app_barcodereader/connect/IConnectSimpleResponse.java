/*
 * Adapter over IConnectResponse that gives empty bodies to every callback except
 * onPostExecuteImpl, which subclasses must still supply. isAbort always answers false.
 */
package jp.teldera.app_barcodereader.connect;

public abstract class IConnectSimpleResponse implements IConnectResponse {

  public void onConnect(ConnectClient cc) throws Exception {}

  public void onPostExecuteImpl_debug(ConnectClient cc, Throwable th) throws Exception {}

  public void onConnectDropped(ConnectClient cc) {}

  public void onConnectNotSuccess(ConnectClient cc) {}
  
  @Override
  public boolean isAbort() {
    return false;
  }

}
