package jp.teldera.app_barcodereader.model.settings;

/**
 * 設定画面に表示する情報を保持するためのデータクラス.
 *
 */
public class SettingsItem {
	public static final int LAYOUT_TYPE_LINK = 0;
	public static final int LAYOUT_TYPE_TEXT = 1;
	public static final int LAYOUT_TYPE_CHECK = 2;

	private final int itemId;		// 項目ID
	private final int layoutType;	// 構成タイプ
	private final int imageId;		// アイコンイメージのリソースID(リンク項目用)
	private int textId;			// テキストのリソースID

	private boolean isNew;				// New表示対象フラグ
	private boolean checked;			// 選択済フラグ

	/**
	 * 明示的にNew/チェックのフラグ状態を指定するコンストラクタ
	 *
	 * @param id 項目ID
	 * @param lt 構成タイプ
	 * @param irid イメージのリソースID
	 * @param trid テキストのリソースID
	 * @param flag 構成タイプがリンクの時にはNew表示対象フラグ、構成タイプがチェックの時には選択済フラグとして使用する
	 */
	public SettingsItem(int id, int lt, int irid, int trid, boolean flag) {
		itemId = id;
		layoutType = lt;
		imageId = irid;
		textId = trid;

		// Only one of isNew and checked can be true after construction, chosen by layout type.
		switch (layoutType) {
		case LAYOUT_TYPE_LINK:
			isNew = flag;
			checked = false;
			break;
		case LAYOUT_TYPE_CHECK:
			isNew = false;
			checked = flag;
			break;
		case LAYOUT_TYPE_TEXT:
		default:
			isNew = false;
			checked = false;
			break;
		}
	}

	/**
	 * New/チェックのフラグ状態をfalse初期値とするコンストラクタ
	 *
	 * @param id 項目ID
	 * @param lt 構成タイプ
	 * @param irid イメージのリソースID
	 * @param trid テキストのリソースID
	 */
	public SettingsItem(int id, int lt, int irid, int trid) {
		itemId = id;
		layoutType = lt;
		imageId = irid;
		textId = trid;
		isNew = false;
		checked = false;
	}

	/**
	 * 項目IDの取得
	 *
	 * @return 項目ID
	 */
	public int getItemId() {
		return itemId;
	}

	/**
	 * 構成タイプを取得する
	 *
	 * @return 構成タイプ
	 */
	public int getLayoutType() {
		return layoutType;
	}

	/**
	 * イメージのリソースIDの取得
	 *
	 * @return イメージのリソースID
	 */
	public int getImageId() {
		return imageId;
	}

	/**
	 * テキストのリソースIDの取得
	 *
	 * @return テキストのリソースID
	 */
	public int getTextId() {
		return textId;
	}

	public void setTextId(int trid) {
		textId = trid;
	}

	/**
	 * New表示対象か否かの判定
	 *
	 * @return true : New表示対象の場合 false : New表示対象外の場合
	 */
	public boolean isNew() {
		return isNew;
	}

	/**
	 * New表示有効・無効の設定
	 *
	 * @param flag true : New表示対象とする false : New表示対象外とする
	 */
	public void setNewFlag(boolean flag) {
		isNew = flag;
	}

	/**
	 * 選択済か否かの判定
	 *
	 * @return true : 選択済の場合 false : 未選択の場合
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 選択済の設定
	 *
	 * @param flag true : 選択済とする false : 未選択とする
	 */
	public void setChecked(boolean flag) {
		checked = flag;
	}
}
