/*
 * Plain payload of iconitId and returnId; not a BaseRequest subclass.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class PointReturnRequest  {

    // アイコニットID
    public String iconitId;
    // アイコニットID
    public String returnId;
}
