/*
 * Request body passing an arbitrary string-keyed map as params alongside the base diagnostics.
 */
package jp.teldera.app_barcodereader.model.json.request;

import java.util.HashMap;

/**
 * POST Parameter 設定
 */
public class ParamRequest extends BaseRequest {
    public HashMap<String, Object> params;

    public ParamRequest(HashMap<String, Object> params) {
        this.params = params;
    }
}
