/*
 * Request type pairing the inherited BaseRequest and client fields with WebUICommonParams.
 */
package jp.teldera.app_barcodereader.model.json.webui.request;

import jp.teldera.app_barcodereader.model.json.webui.WebUICommonParams;

public class WebUICommonRequest extends BaseWebUIRequest {
    public WebUICommonParams params;
}
