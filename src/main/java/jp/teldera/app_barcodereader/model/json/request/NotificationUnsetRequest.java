/*
 * Carries a token to unset; unlike the set request it has no setter.
 */
package jp.teldera.app_barcodereader.model.json.request;

import net.arnx.jsonic.JSONHint;

public class NotificationUnsetRequest extends BaseRequest {

	public String token;

	public NotificationUnsetRequest(String token) {
		this.token = token;
	}
	
	@JSONHint(ignore=true)
	public String getToken() {
		return this.token;
	}
}
