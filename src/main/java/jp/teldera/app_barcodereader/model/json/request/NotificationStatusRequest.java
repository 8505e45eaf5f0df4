/*
 * Carries a token for a status query; construction runs BaseRequest's no-argument setup, updating
 * ClientInfo with null.
 */
package jp.teldera.app_barcodereader.model.json.request;

import net.arnx.jsonic.JSONHint;

public class NotificationStatusRequest extends BaseRequest {

	public String token;
	
	public NotificationStatusRequest(String token) {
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
