/*
 * Plain data holder whose only content is a public result string returned by the survey-status
 * request.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class EnqueteStatusResponse {

    public String result;
}
