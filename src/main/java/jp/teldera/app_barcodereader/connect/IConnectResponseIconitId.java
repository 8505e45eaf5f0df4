/*
 * Single-method callback that is handed a ConnectClient and may throw any Exception.
 */
package jp.teldera.app_barcodereader.connect;

public interface IConnectResponseIconitId {
  public void responseIconitIdImpl(final ConnectClient cc) throws Exception;
}
