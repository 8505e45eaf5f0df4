/*
 * Receives an ImageConnect with its response code and tag, and returns a ConnectRetry.
 */
package jp.teldera.app_barcodereader.connect;

public interface IConnectImageResponseV4 {
    public ConnectRetry onConnect(ImageConnect response, int responseCode, Object tag, ConnectRetry extra);
}
