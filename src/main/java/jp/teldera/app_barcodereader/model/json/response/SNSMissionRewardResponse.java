/*
 * SNS mission reward reply: result, error code and message, plus points, amounts, expireat and
 * expireloss as in the other point replies.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class SNSMissionRewardResponse {
    public String result;
    public String errmsg;
    public int errcode;
    public int points;
    public int amounts;
    public String expireat;
    public int expireloss;
}
