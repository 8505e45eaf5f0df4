/*
 * Base listener whose connection start and end callbacks do nothing, so subclasses implement only
 * the upload callbacks.
 */
package jp.teldera.app_barcodereader.connect;

public abstract class ConnectUploadListener implements ConnectListener {
    public void onConnectStart()
    {
    }
    public void onConnectEnd()
    {
    }
}
