/*
 * Adds a public client string to the request fields inherited from BaseRequest.
 */
package jp.teldera.app_barcodereader.model.json.webui.request;

import jp.teldera.app_barcodereader.model.json.request.BaseRequest;

public class BaseWebUIRequest extends BaseRequest {
    public String client;
}
