/*
 * Plain data holder whose only content is a public iconitId string for the survey-status request.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class EnqueteStatusRequest {

    // iconitID
    public String iconitId;

}
