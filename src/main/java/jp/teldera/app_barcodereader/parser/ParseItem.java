package jp.teldera.app_barcodereader.parser;

/**
 * パースの結果アイテム
 *
 */
public class ParseItem {

	/** データタイプ */
	private int dataType;

	/** データ */
	private byte[] data;

	public int getDataType() {
		return this.dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public byte[] getData() {
		return this.data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
}
