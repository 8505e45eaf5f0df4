/*
 * Plain payload holding only iconitId, without BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class UserAttrCheckRequest {

    public String iconitId;
}
