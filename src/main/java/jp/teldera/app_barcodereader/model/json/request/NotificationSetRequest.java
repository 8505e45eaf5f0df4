/*
 * Carries a notification token; the constructor runs BaseRequest's no-argument setup, which
 * updates ClientInfo with null.
 */
package jp.teldera.app_barcodereader.model.json.request;

import net.arnx.jsonic.JSONHint;

public class NotificationSetRequest extends BaseRequest {

	public String token;
	
	public NotificationSetRequest(String token) {
		this.token = token;
	}
	
	@JSONHint(ignore=true)
	public String getToken() {
		return this.token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
}
