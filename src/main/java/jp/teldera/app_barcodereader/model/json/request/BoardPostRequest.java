/*
 * Request body for posting a board message, plus the base diagnostics.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.json.BoardMessage;

public class BoardPostRequest extends BaseRequest {

    public BoardMessage message;
}
