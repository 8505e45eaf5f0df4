/*
 * Reward reply holding only a result string and an error message.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class DLAppliRewardResponse {
    public String result;
    public String errmsg;
}
