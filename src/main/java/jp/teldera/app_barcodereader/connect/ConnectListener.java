/*
 * Progress callbacks: connection start and end, plus upload start, upload progress per piece, and
 * upload end.
 */
package jp.teldera.app_barcodereader.connect;

public interface ConnectListener {
    public void onConnectStart();
    public void onUploadStart(long size);
    public void onUpload(long id, long value);
    public void onUploadEnd();
    public void onConnectEnd();
}
