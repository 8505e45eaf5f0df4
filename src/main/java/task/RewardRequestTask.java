/*
 * Sends one HTTP request with the given method, headers and optional POST body on a background
 * thread, then reports to a ResponseListener on the main thread. doInBackground returns a Pair of
 * body and status code, and also stores any Set-Cookie values in a field that onPostExecute reads.
 * When isAnalytics() is false, the process-wide default CookieHandler is replaced by an accept-all
 * CookieManager for the request and restored in finally; when it is true, a cookie is added for
 * the URL instead. The body encodes the outcome: text for 200, empty for 400, null otherwise.
 */
package task;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cookie.CookieHelper;
import app.cookie.HttpCookieHelper;
import rewards.net.HttpMethod;
import http.HttpConnections;
import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import listener.ResponseListener;
import response.ApiResponse;

public class RewardRequestTask extends AsyncTask< String, Integer, Pair > {
	private final URL url;
	private final HttpMethod method;
	private Map headers;
	private String body;
	private ResponseListener listener;
	private List cookies;

	/**
	 * Constructors chain from five arguments down to three; only url and method are final, and
	 * headers and body stay null when omitted.
	 */
	public RewardRequestTask( URL url, HttpMethod method, Map headers,
			String body, ResponseListener listener ) {
		this( url, method, headers, listener );
		this.body = body;
	}

	public RewardRequestTask( URL url, HttpMethod method, Map headers,
			ResponseListener listener ) {
		this( url, method, listener );
		this.headers = headers;
	}

	public RewardRequestTask( URL url, HttpMethod method,
			ResponseListener listener ) {
		this.listener = listener;
		this.method = method;
		this.url = url;
	}

	/**
	 * Reads the stream to its end and discards the bytes, so an error body is consumed before the
	 * stream is closed.
	 */
	private void drain( InputStream stream ) throws IOException {
		byte[] readBuf = new byte[8096];
		while ( stream.read( readBuf ) > 0 );
	}

	@Override
	protected Pair doInBackground( String... strings ) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream os = null;
		ByteArrayOutputStream baos = null;
		String body = null;
		// Stays -1 when no status was obtained, and that value is then passed to onFailure.
		int responseCode = -1;
		CookieHandler oldCh = null;
		boolean replacedCh = false;

		try {
			final int TIMEOUT = 8000;

			// Replacing the process-wide default affects every connection opened in the meantime,
			// which is why finally puts the previous handler back.
			if ( !RakutenReward.getInstance().isAnalytics() ) {
				oldCh = CookieManager.getDefault();
				CookieManager cookieManager = new CookieManager();
				cookieManager.setCookiePolicy( CookiePolicy.ACCEPT_ALL );
				CookieManager.setDefault( cookieManager );
				replacedCh = true;
			} else {
				HttpCookieHelper.addCookieForUrl( url.toString(), "rpga",
						CookieHelper.isRemoteEnvironment() );
			}

			conn = HttpConnections.openConnection( url );
			if ( conn == null ) {
				// Returning here still runs finally, so a replaced CookieHandler is restored.
				return new Pair< String, Integer >( body, responseCode );
			}

			conn.setRequestMethod( this.method.getValue() );
			conn.setReadTimeout( TIMEOUT );
			conn.setConnectTimeout( TIMEOUT );
			conn.setRequestProperty( "Connection", "close" );

			// The shorter constructor leaves headers null, and then no extra headers are set.
			if ( headers != null ) {
				Set entries = headers.entrySet();
				for ( Object entry : entries ) {
					String key = ( String ) ( ( Map.Entry ) entry ).getKey();
					String value = ( String ) ( ( Map.Entry ) entry ).getValue();
					conn.setRequestProperty( key, value );
				}
			}

			// For POST, getOutputStream opens the connection; when there is no body,
			// getResponseCode connects instead.
			if ( this.method == HttpMethod.POST ) {
				conn.setDoOutput( true );
				if ( this.body != null ) {
					os = conn.getOutputStream();
					// getBytes here and new String below both use the platform default charset.
					os.write( this.body.getBytes() );
					os.flush();
				}
			} else {
				conn.connect();
			}

			responseCode = conn.getResponseCode();
			Log.d( "RakutenRewardSDK", "API response code: " + responseCode );

			if ( responseCode == HttpURLConnection.HTTP_OK ) {
				in = conn.getInputStream();
				int len;
				byte[] buf = new byte[8096];
				baos = new ByteArrayOutputStream();
				while ( ( len = in.read( buf ) ) > 0 ) {
					baos.write( buf, 0, len );
				}

				// Header names are matched ignoring case, as platforms store them differently; with
				// no Set-Cookie header, cookies stays null.
				for ( Map.Entry< String, List< String > > field : conn.getHeaderFields().entrySet() ) {
					if ( "set-cookie".equalsIgnoreCase( field.getKey() ) ) {
						// If more than one header name matches, the last one seen wins.
						cookies = field.getValue();
					}
				}
				body = new String( baos.toByteArray() );
			} else if ( responseCode == HttpURLConnection.HTTP_BAD_REQUEST ) {
				in = conn.getErrorStream();
				if ( in != null ) {
					drain( in );
				}
				// An empty body marks a 400, so onPostExecute can report Bad Request apart from
				// other failures.
				body = "";
			} else {
				in = conn.getErrorStream();
				if ( in != null ) {
					// Other statuses leave body null, reported as a connection failure carrying
					// the real code, for example 500.
					drain( in );
				}
			}

		} catch ( IOException e ) {
			Log.d( "RakutenRewardSDK", "Connection failed" );
		} catch ( Exception e ) {
			// Any other exception, such as a ClassCastException when the URL opens a non-HTTP
			// connection, is logged and ends in the same null-body result.
			Log.w( "RakutenRewardSDK", "Unknown exception" );
		} finally {
			// This runs only when the handler was replaced, so the analytics path never touches
			// the default, and the previous handler is put back even if it was null.
			if ( replacedCh ) {
				CookieManager.setDefault( oldCh );
			}

			// ByteArrayOutputStream
			if ( baos != null ) {
				try {
					baos.close();
				} catch ( IOException e ) {
					Log.d( "RakutenRewardSDK", "Body close failed" );
				}
			}

			// OutPutStream
			if ( os != null ) {
				try {
					os.close();
				} catch ( IOException e ) {
					Log.d( "RakutenRewardSDK", "OutputStream close failed" );
				}
			}

			// inputstream
			if ( in != null ) {
				try {
					in.close();
				} catch ( IOException e ) {
					Log.d( "RakutenRewardSDK", "InputStream close failed" );
				}
			}

			if ( conn != null ) {
				conn.disconnect();
			}
		}

		return new Pair< String, Integer >( body, responseCode );
	}

	@Override
	protected void onPostExecute( Pair result ) {
		String body = ( String ) result.first;
		// The status is -1 when no response code was read.
		int statusCode = ( Integer ) result.second;

		// For example, a 503 gives a null body and onFailure(503, "Connection failed"), a 400
		// gives "" and onFailure(400, "Bad Request"), and a 200 gives text and onSuccess.
		if ( body == null ) {
			if ( listener != null ) {
				listener.onFailure( statusCode, "Connection failed" );
			}
		} else if ( body.isEmpty() && listener != null ) {
			listener.onFailure(
					HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request" );
		} else if ( listener != null ) {
			// The cookies were captured in doInBackground, and AsyncTask makes that write visible
			// here on the main thread.
			ApiResponse response = new ApiResponse();
			response.setCookies( cookies );
			response.setUrl( url );
			response.setBody( body );
			listener.onSuccess( response );
		}

		// Clearing the field means the task no longer references the listener after its single
		// callback.
		listener = null;
	}
}
