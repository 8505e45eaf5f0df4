/*
 * Carries one decode result: the raw text, a DATA_TYPE_ code, the item array, a symbol type and an
 * error flag. IconitParser fills it through the setters after the native parse, or builds a new
 * one with a single item when parsing fails.
 */
package jp.teldera.app_barcodereader.parser;

/**
 * パースの結果データ
 *
 */
public class ParseResult {
	
	/** アイコン情報を表すコンテンツ */
	public final static int DATA_TYPE_ICON = 0;
	/** プロフィール情報を表すコンテンツ */
	public final static int DATA_TYPE_PROFILE = 1;
	/** アドレス帳情報を表すコンテンツ */
	public final static int DATA_TYPE_ADDRBOOK = 2;
	/** メールを表すコンテンツ */
	public final static int DATA_TYPE_MAIL = 3;
	/** 不明なデータ */
	public final static int DATA_TYPE_DATA = 4;
	/** スキームに対応したコンテンツ */
	public final static int DATA_TYPE_SCHEME = 5;

	/** エンコーディング: 上記以外 */
	public static final int ENCODING_OTHER = 0;
	/** エンコーディング: 7bit */
	public static final int ENCODING_ASCII = 1;
	/** エンコーディング: shift_jis */
	public static final int ENCODING_SJIS = 2;
	/** エンコーディング: UTF8 */
	public static final int ENCODING_UTF8 = 3;
	
	/** 生データ */
	private String rawData;
	
	/** データタイプ */
	private int dataType;
	
	
	/**
	 * Null on a new instance until newItems runs or the native parse fills it; for this reason
	 * IconitParser's fallback calls newItems(1).
	 */
	private ParseItem[] items;

	/**
	 * Starts at 1 unless it is set.
	 */
	private int symbolType = 1;
	
	/**
	 * False by default; IconitParser sets it when a charset conversion throws.
	 */
	private boolean parseError;


	public ParseResult() {}
	public ParseResult(String rawData) {
		this.rawData = rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}
	
	public String getRawData() {
		return this.rawData;
	}
	
	public int getDataType() {
		return this.dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public ParseItem[] getItems() {
		return this.items;
	}
	/**
	 * Replaces any existing array with num empty slots.
	 */
	public void newItems(int num) {
		this.items = new ParseItem[num];
	}
	
	public int getSymbolType() {
		return this.symbolType;
	}
	
	public void setSymbolType(int symbolType) {
		this.symbolType = symbolType;
	}
	
	public boolean isParseError() {
		return this.parseError;
	}

	public void setParseError(boolean parseError) {
		this.parseError = parseError;
	}
	
}
