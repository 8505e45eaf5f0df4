/*
 * Holds one request part value with a mime type that defaults to image/png. The setters record the
 * kind in type, which stays TYPE_UNKNOWN until one is called. Values are not cleared when another
 * setter is called, and string and file path share val_str, so type is what tells them apart.
 */
package jp.teldera.app_barcodereader.connect;

import android.net.Uri;

public class HttpContent {
    public static final int TYPE_UNKNOWN	= 0;
    public static final int TYPE_INT		= 1;
    public static final int TYPE_STR		= 2;
    public static final int TYPE_FILEPATH	= 3;
    public static final int TYPE_URISTREAM	= 4;
    public static final int TYPE_BYTE_ARRAY	= 20;
    String mime;
    int val_int;
    String val_str;
    byte[] val_bytes;
    Uri val_uri;
    int type;
    public HttpContent()
    {
        setMime("image/png");
    }
    public void setMime(String str)
    {
        mime = str;
    }
    public String getMime()
    {
        return mime;
    }
    public void setInt(int i)
    {
        val_int = i;
        type = TYPE_INT;
    }
    public void setBytes(byte[] b)
    {
        val_bytes = b;
        type = TYPE_BYTE_ARRAY;
    }
    public void setString(String str)
    {
        val_str = str;
        type = TYPE_STR;
    }
    public void setFilePath(String str)
    {
        val_str = str;
        type = TYPE_FILEPATH;
    }
    public void setUrlStream(Uri uri)
    {
        val_uri = uri;
        type = TYPE_URISTREAM;
    }
    public int getType()
    {
        return type;
    }
    public byte[] getBytes(){return val_bytes;}
    public String getString(){return val_str;}
    public Uri getUri(){return val_uri;}
}
