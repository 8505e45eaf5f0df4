/*
 * Request body carrying a BookAction, created empty and filled in through params.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.json.BookAction;

public class BookActionRequest extends BaseRequest {

	public BookAction params = new BookAction();
}
