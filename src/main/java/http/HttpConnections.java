/*
 * Opens an HttpURLConnection for a URL, returning null when given a null URL.
 */
package http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpConnections {
	public static HttpURLConnection openConnection( URL url ) throws IOException {
		if ( url == null ) return null;
		return ( HttpURLConnection ) url.openConnection();
	}
}
