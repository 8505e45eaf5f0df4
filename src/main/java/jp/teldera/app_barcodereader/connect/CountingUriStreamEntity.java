/*
 * Uploads a content URI with progress reports. The size is measured by reading the whole stream
 * once through the ContentResolver, and the URI is then opened again for sending. Unlike the file
 * entity, writeTo flushes and closes the output stream after the body.
 */
package jp.teldera.app_barcodereader.connect;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.teldera.app_barcodereader.MyApplication;

import org.apache.http.entity.AbstractHttpEntity;

public class CountingUriStreamEntity extends AbstractHttpEntity {
    private ConnectListener listener;
    private InputStream in;
    private long size;
    private boolean isStream;

    /**
     * Counts the bytes by reading to the end; if opening or reading throws, the size falls back to
     * File(uri.getPath()).length(), which is 0 for a path that does not exist.
     */
    private long getUriFileSize(Uri uri)
    {
        InputStream in = null;
        long size = -1;
        try
        {
            in = MyApplication.getMyApplication().getContentResolver().openInputStream(uri);
            int bufferSize = 1024 * 10;
            byte[] b = new byte[bufferSize];
            long readed = 0;
            boolean isEnd = false;
            while(false == isEnd) {
                int len = in.read(b,0,bufferSize);
                if(len == -1)break;
                readed += len;
            }
            size = readed;
            return size;
        }
        catch (Exception e)
        {
            size = -1;
        }
        finally
        {
            if(in != null)
            {
                try{in.close();}catch (Exception e){}
            }
        }
        if(size == -1)
        {
            File file = new File(uri.getPath());
            size = file.length();
        }
        return size;
    }
    /**
     * Measuring consumes a stream, so a second stream is opened after it for writeTo.
     */
    public CountingUriStreamEntity(Uri uri, ConnectListener _listener ) throws Exception {
        size = getUriFileSize(uri);
        in = MyApplication.getMyApplication().getContentResolver().openInputStream(uri);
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
     * Uses 10 KB reads written in 5 KB pieces: a full 10240-byte block goes out as 5120 and 5120,
     * and the third pass finds zero bytes left and breaks.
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
                int sendBytes = 1024 * 5;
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
        out.flush();
        out.close();
        try{in.close();}catch(Exception ex){}
        isStream = false;
    }
}
