/*
 * Notice list reply: the BaseResponse fields plus a language, a revision string and a list of
 * Notice objects.
 */
package jp.teldera.app_barcodereader.model.json.response;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.model.notice.Notice;

public class NoticeResponse extends BaseResponse {

	/** 言語 */
	public String lang;

	/** 改定 */
	public String rev;

	/** お知らせ */
	public ArrayList<Notice> notices;
}
