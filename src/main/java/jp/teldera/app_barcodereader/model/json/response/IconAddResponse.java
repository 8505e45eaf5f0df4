/*
 * Reply to adding an icon; the icon's data sits nested as a CommonResponse beneath the shared
 * fields.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class IconAddResponse extends BaseResponse {

	/** アイコン情報 */
	public CommonResponse icon;
}
