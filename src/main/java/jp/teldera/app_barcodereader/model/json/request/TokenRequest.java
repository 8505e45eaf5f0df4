/*
 * Request body whose type field names the token type requested.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class TokenRequest extends BaseRequest {

    // token type
    public String type;
}
