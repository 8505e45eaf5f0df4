/*
 * Holds a request's URL, response body and cookie list for a listener to read.
 */
package response;

import java.net.URL;
import java.util.List;

public class ApiResponse {
	private URL url;
	private String body;
	private List cookies;

	public void setUrl( URL url ) {
		this.url = url;
	}

	/**
	 * Needs setUrl first, and returns only scheme and host, dropping port and path.
	 */
	public String getBaseUrl() {
		return url.getProtocol() + "://" + url.getHost();
	}

	public void setCookies( List cookies ) {
		this.cookies = cookies;
	}

	public List getCookies() {
		return cookies;
	}

	public void setBody( String body ) {
		this.body = body;
	}

	public String getBody() {
		return this.body;
	}
}
