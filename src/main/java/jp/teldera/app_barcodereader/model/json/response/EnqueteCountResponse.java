/*
 * Count reply holding a result, an error message and a maxpoints figure.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class EnqueteCountResponse {
    public String result;
    public String errmsg;
    public int maxpoints;
}
