/*
 * Byte-array HTTP entity that writes its body in pieces of 1024 bytes and reports each piece to an
 * optional ConnectListener.
 */
package jp.teldera.app_barcodereader.connect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.ByteArrayEntity;

public class CountingByteArrayEntity extends ByteArrayEntity {
    private ConnectListener listener;
    private byte[] bytes;

    public CountingByteArrayEntity( byte[] _bytes, ConnectListener _listener ) {
        super( _bytes );
        bytes = _bytes;
        listener = _listener;
    }

    @Override
    public long getContentLength() {
        return super.getContentLength();
    }

    @Override
    public boolean isStreaming() {
        return super.isStreaming();
    }

    @Override
    public InputStream getContent() {
        return super.getContent();
    }

    /**
     * For 2500 bytes it writes 1024, 1024 and 452, calling onUpload with (1024,1024), (2048,1024)
     * and (2500,452). An exact multiple such as 2048 ends with an extra zero-length write and
     * onUpload(2048,0), and an empty array gives a single onUpload(0,0).
     */
    @Override
    public void writeTo( OutputStream out ) throws IOException
    {
        if(listener != null)listener.onUploadStart(bytes.length);
        int bufferSize = 1024;
        boolean isEnd = false;
        int sent = 0;
        while(false == isEnd) {
            int sendBytes = bufferSize;
            if(sendBytes > bytes.length - sent) {
                isEnd = true;
                sendBytes = bytes.length - sent;
            }
            out.write(bytes, sent, sendBytes);
            sent += sendBytes;
            if(listener != null)listener.onUpload(sent,sendBytes);
        }
        if(listener != null)listener.onUploadEnd();
    }
}
