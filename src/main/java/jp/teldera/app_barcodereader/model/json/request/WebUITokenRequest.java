/*
 * TokenRequest whose constructor sets type to WebUI after the base setup.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class WebUITokenRequest extends TokenRequest {

    public WebUITokenRequest() {
        type = "WebUI";
    }
}
