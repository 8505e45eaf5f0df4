/*
 * Four void callbacks that declare no checked exceptions; only onServerMessage carries data, a
 * ServerInfo.
 */
package jp.teldera.app_barcodereader.connect;

import jp.teldera.app_barcodereader.model.server.ServerInfo;

/**
 * ServerMessage用リスナー.
 */
public interface IConnectServerMessageResponse {
  public void onPreServerMessage();

  public void onServerMessage(ServerInfo si);

  public void onServerMessageFinished();

  public void closeServerMessage();
}
