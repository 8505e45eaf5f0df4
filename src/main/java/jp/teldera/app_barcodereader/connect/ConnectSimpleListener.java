/*
 * Base listener whose three upload callbacks do nothing, so subclasses implement only connection
 * start and end.
 */
package jp.teldera.app_barcodereader.connect;

public abstract class ConnectSimpleListener implements ConnectListener {
    public void onUploadStart(long size)
    {
    }
    public void onUpload(long id, long value)
    {
    }
    public void onUploadEnd()
    {
    }
}
