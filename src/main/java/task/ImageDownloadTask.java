/*
 * Downloads an image with HTTP GET on a background thread and delivers it decoded on the main
 * thread. The constructor parses the URL and stores the key and listener. doInBackground reads the
 * whole response into a byte array, returning null for any non-200 status or I/O error.
 * onPostExecute decodes the bytes into a Bitmap, and the listener then receives either an
 * ImageResult holding the key and bitmap, or a failure message that separates a failed download
 * (null bytes) from bytes that would not decode.
 */
package task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import http.HttpConnections;
import listener.ImageDownloadListener;
import response.ImageResult;

public class ImageDownloadTask extends AsyncTask< String, Integer, byte[] > {
	private URL url;
	private ImageDownloadListener listener;
	private String key;

	/**
	 * A malformed URL is reported to the listener immediately and the task is cancelled, with url
	 * and key left null.
	 */
	public ImageDownloadTask( String imageUrl, String key,
			ImageDownloadListener listener ) {
		try {
			this.url = new URL( imageUrl );
			this.listener = listener;
			this.key = key;
		} catch ( MalformedURLException e ) {
			Log.d( "RakutenRewardSDK", "Image URL is invalid" );
			// the field is not assigned yet when the URL is invalid
			if ( listener != null ) {
				listener.downloadBitmapImageFailed( "Image URL is invalid" );
			}
			this.cancel( true );
		}
	}

	private String getMimeType() {
		String fileName = this.url.toString();
		// The extension runs from the last dot to the end, so "a.png" gives ".png" but "a.png?x=1"
		// gives ".png?x=1", which matches no case and yields null.
		String extension = fileName.substring( fileName.lastIndexOf( "." ) );
		switch ( extension ){
			case ".bmp":
				return "image/bmp";
			case ".gif":
				return "image/gif";
			case ".jpeg":
			case ".jpg":
				return "image/jpeg";
			case ".png":
				return "image/png";
			default:
				return null;
		}
	}

	@Override
	protected byte[] doInBackground( String... urls ) {
		HttpURLConnection conn = null;
		InputStream in = null;
		ByteArrayOutputStream baos = null;
		byte[] result = null;

		try {
			final int TIMEOUT = 8000;
			conn = HttpConnections.openConnection( this.url );
			if ( conn == null ) {
				return null;
			}

			conn.setRequestMethod( "GET" );
			conn.setReadTimeout( TIMEOUT );
			conn.setConnectTimeout( TIMEOUT );
			conn.setRequestProperty( "Connection", "close" );
			String mimeType = getMimeType();
			// An unrecognised extension sends no Content-Type header at all.
			if ( mimeType != null ) {
				conn.setRequestProperty( "Content-Type", mimeType );
			}
			conn.connect();

			// getResponseCode blocks until the status line arrives, bounded by the 8000 ms
			// timeouts.
			int responseCode = conn.getResponseCode();
			Log.d( "RakutenRewardSDK", "API response code: " + responseCode );
			if ( responseCode == HttpURLConnection.HTTP_OK ) {
				in = conn.getInputStream();
				int len;
				byte[] buf = new byte[8096];
				baos = new ByteArrayOutputStream();
				// read returns -1 at end of stream, which ends the loop; each chunk of up to 8096
				// bytes is appended in order.
				while ( ( len = in.read( buf ) ) > 0 ) {
					baos.write( buf, 0, len );
				}

				result = baos.toByteArray();
			} else {
				in = conn.getErrorStream();
				// The error body is read and discarded, and result stays null, which onPostExecute
				// reports as a connection failure.
				if ( in != null ) {
					byte[] readBuf = new byte[8096];
					while ( in.read( readBuf ) > 0 );
				}

				// The failure is reported from onPostExecute on the main thread.
			}
		} catch ( IOException e ) {
			// result is assigned only after the full read, so an I/O error partway through leaves
			// it null and any partial data is dropped.
			Log.d( "RakutenRewardSDK", "Connection failed" );
		} finally {
			// ByteArrayOutputStream
			if ( baos != null ) {
				try {
					baos.close();
				} catch ( IOException e ) {
					Log.d( "RakutenRewardSDK", "Body close failed" );
				}
			}

			// InputStream
			if ( in != null ) {
				try {
					in.close();
				} catch ( IOException e ) {
					Log.d( "RakutenRewardSDK", "Image download InputStream close failed" );
				}
			}

			// disconnect runs last, after both streams are closed.
			if ( conn != null ) {
				conn.disconnect();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute( byte[] bytes ) {
		super.onPostExecute( bytes );

		Bitmap bitmap = null;
		// Null or empty bytes skip decoding, and decodeByteArray returns null for data it cannot
		// decode, so bitmap is null in every failure case.
		if ( bytes != null && bytes.length > 0 ) {
			bitmap = BitmapFactory.decodeByteArray( bytes, 0, bytes.length );
		}

		if ( this.listener != null && bitmap != null ) {
			ImageResult result = new ImageResult();
			result.setKey( this.key );
			result.setBitmap( bitmap );
			this.listener.downloadBitmapImage( result );
		} else if ( this.listener != null ) {
			// Null bytes mean nothing was downloaded; non-null bytes that gave no bitmap,
			// including an empty array, mean decoding failed.
			this.listener.downloadBitmapImageFailed( bytes == null
					? "Image download Connection failed" : "Image decode failed" );
		}
	}
}
