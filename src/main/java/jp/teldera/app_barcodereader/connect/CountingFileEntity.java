/*
 * Streams a file as a single-use HTTP entity with progress reports. The size comes from
 * File.length when the entity is built, the input is opened there and closed at the end of
 * writeTo, and isStreaming is true only while writeTo runs.
 */
package jp.teldera.app_barcodereader.connect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

public class CountingFileEntity extends AbstractHttpEntity {
    private ConnectListener listener;
    private InputStream in;
    private long size;
    private boolean isStream;

    public CountingFileEntity( File _bytes, ConnectListener _listener ) throws Exception {
        in = new FileInputStream(_bytes);
        size = _bytes.length();
        listener = _listener;
    }

    @Override
    public long getContentLength() {
        return size;
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return isStream;
    }

    @Override
    public InputStream getContent() {
        return in;
    }

    /**
     * Reads up to 10 KB at a time and writes each block in 2 KB pieces. A 5000-byte read gives
     * 2048, 2048 and 904, with onUpload receiving the running total: 2048, 4096, 5000. The stream
     * cannot be reread, so a second writeTo sends nothing.
     */
    @Override
    public void writeTo( OutputStream out ) throws IOException
    {
        isStream = true;
        if(listener != null)listener.onUploadStart(size);
        int bufferSize = 1024 * 10;
        byte[] b = new byte[bufferSize];

        long uploaded = 0;
        boolean isEnd = false;
        while(false == isEnd) {
            int len = in.read(b,0,bufferSize);
            if(len == -1)break;
            int sent = 0;
            boolean isBufferEnd = false;
            while(false == isBufferEnd) {
                int sendBytes = 1024 * 2;
                if(sendBytes > len-sent) {
                    isBufferEnd = true;
                    sendBytes = len-sent;
                }
                if(sendBytes == 0)break;
                out.write(b, sent, sendBytes);
                sent += sendBytes;
                uploaded += sendBytes;

                if(listener != null)listener.onUpload(uploaded,sendBytes);
            }
        }
        if(listener != null)listener.onUploadEnd();
        try{in.close();}catch(Exception ex){}
        isStream = false;
    }
}
