/*
 * Count reply for SNS missions: result, error message, maxpoints and enables.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class SNSMissionCountResponse {
    public String result;
    public String errmsg;
    public int maxpoints;
    public int enables;
}
