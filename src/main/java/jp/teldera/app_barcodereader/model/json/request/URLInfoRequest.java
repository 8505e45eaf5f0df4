/*
 * Request body sending a list of URLInfo; both constructors run the BaseRequest setup, the
 * no-argument one leaving urls null.
 */
package jp.teldera.app_barcodereader.model.json.request;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.json.URLInfo;

public class URLInfoRequest extends BaseRequest {

    public ArrayList<URLInfo> urls;

    public URLInfoRequest() {

    }

    public URLInfoRequest(ArrayList<URLInfo> urls) {
        this.urls = urls;
    }

}
