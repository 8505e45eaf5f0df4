/*
 * Reply carrying only a revision string, rev.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class NewsRevResponse {
	
	/** リビジョン */
	public String rev;
}
