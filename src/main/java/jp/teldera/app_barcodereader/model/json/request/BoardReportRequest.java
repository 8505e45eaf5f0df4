/*
 * Request body naming a board message to report by its id.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class BoardReportRequest extends BaseRequest {
    public String messageId;
}
