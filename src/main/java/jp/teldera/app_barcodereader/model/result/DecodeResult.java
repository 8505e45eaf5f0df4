/*
 * Holds the outcome of one barcode decode: the raw bytes and their length, a result code, and the
 * JSON string returned by the info-get API. getDecodedSymbolType parses that JSON and maps its
 * BarcodeType name onto the int symbol constants declared here, so callers compare against those
 * constants instead of the text.
 */
package jp.teldera.app_barcodereader.model.result;

import org.json.JSONObject;

/**
 * デコード結果クラス
 */
public class DecodeResult {

	/**
	 * コンストラクタ
	 */
	public DecodeResult(){

	}

	public byte[] rawBytes;
	public int length;
	public int resultCode;			//0: デコード成功
	public int decodedSymbolType;
	public static final int  QR = 1;
	public static final int  EAN = 8;
	public static final int  JAN = 4;
	public static final int  NW7 = 16;
	public static final int  CODE39 = 32;
	public static final int  ITF = 128;
	public static final int  DATAMATRIX = 0x100;
    public static final int GS1LIMITED = 0x40;
	public static final int GS1OMNI = 0x41;
	public static final int GS1STACKED = 0x42;
	public static final int GS1COMPOSITE = 0x43;
	public String  infoGetJson; 		//情報取得API結果(JSON形式)


	public int getDecodedSymbolType()
	{
		// Stays 0 when the JSON is null, cannot be parsed, has no BarcodeType, or names a type not
		// listed below. optString gives an empty string for a missing key, so the equals chain
		// never sees null.
		int symbol = 0;
		try {
				if(infoGetJson!=null) {
					JSONObject    infoObj = new JSONObject(infoGetJson);
					String  barcodeType = infoObj.optString("BarcodeType");

					if(barcodeType.equals("QR")) {
						symbol = DecodeResult.QR;
					} else if(barcodeType.equals("NW7")) {
						symbol = DecodeResult.NW7;
					} else if(barcodeType.equals("Code39")) {
						symbol = DecodeResult.CODE39;
					} else if(barcodeType.equals("ITF")) {
						symbol = DecodeResult.ITF;
					} else if(barcodeType.equals("Code128")) {
						// Here Code128 yields EAN (8), and the next branch turns "EAN" into JAN
						// (4); for example, a BarcodeType of "EAN" returns 4.
						symbol = DecodeResult.EAN; //待ちうけ値と逆になる
					} else if(barcodeType.equals("EAN")) {
						symbol = DecodeResult.JAN;  //待ちうけ値と逆になる
					} else if(barcodeType.equals("DataMatrix")) {
						symbol = DecodeResult.DATAMATRIX;
					} else if(barcodeType.equals("GS1DatabarLimited")) {
						symbol = DecodeResult.GS1LIMITED;
					} else if(barcodeType.equals("GS1DatabarOmniDirectional")) {
						symbol = DecodeResult.GS1OMNI;
					} else if(barcodeType.equals("GS1DatabarStacked")) {
						symbol = DecodeResult.GS1STACKED;
					} else if(barcodeType.equals("GS1DatabarComposite")) {
						symbol = DecodeResult.GS1COMPOSITE;
					}
				};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return symbol;
	}



}
