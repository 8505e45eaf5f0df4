/*
 * Login check reply with a result string, an error message and an int exist_flag.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class UserLoginCheckResponse {
    public String result;
    public String errmsg;
    public int exist_flag;
}
