/*
 * Count reply holding a result, an error message, maxpoints and an enables count.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class DLAppliCountResponse {
    public String result;
    public String errmsg;
    public int maxpoints;
    public int enables;
}
