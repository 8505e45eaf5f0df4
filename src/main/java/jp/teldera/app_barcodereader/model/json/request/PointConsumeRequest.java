/*
 * Plain payload of iconitId, points held as a string, and a long action.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class PointConsumeRequest {

    // iconitId
    public String iconitId;

    // points
    public String points;

    // action
    public long action;
}
