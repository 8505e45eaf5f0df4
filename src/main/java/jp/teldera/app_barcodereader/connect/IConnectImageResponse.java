/*
 * Receives a downloaded Bitmap with its response code and tag, and returns a ConnectRetry.
 */
package jp.teldera.app_barcodereader.connect;

import android.graphics.Bitmap;

public interface IConnectImageResponse {
    public ConnectRetry onConnect(Bitmap response, int responseCode, Object tag, ConnectRetry extra);
}
