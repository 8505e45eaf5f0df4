package jp.teldera.app_barcodereader.parser;

import java.io.UnsupportedEncodingException;

import jp.teldera.app_barcodereader.model.exception.IconitParserException;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

public abstract class IconitParser {

	public static native int getEncodingCall(byte[] content, int stringCode);
	public static native int parse(byte[] content, ParseResult returnParseResult, ParseItem tempParseItem);
	private static native byte[] encodeIconCall(byte[] iconitid, byte[] title,
			byte[] comment, byte[] image);
	public static native byte[] encodeIconitIdCall(byte[] iconitid);
	private static native byte[] encodeProfileCall(byte[] name, byte[] icontitle,
			byte[] company, byte[] post, byte[] tel);
	public static final int PARSE_SUCCESS = 1;
	public static final int PARSE_ERROR = 0;
	
	static {
		System.loadLibrary("Parse");
		System.loadLibrary("EncodeIcon");
		System.loadLibrary("EncodeProfile");
	}

	private static byte[] getReEncodingSJIS(byte[] content) {
		byte[] content_utf = content;
		// content_utf（String）→SJIS
		try {
			String temp = new String(content_utf);
			content_utf = LogicUtil.getBytes(temp, "SJIS");
		} catch (UnsupportedEncodingException e) {
			// エラーが発生したら元の値を返す
			LogUtil.out(e);
			return content_utf;
		}
		return content_utf;
	}
	
	/**
	 * 【概　要】結果を受け取り、文字列のデコードを行う
	 * 引数：		contentByteArray			: 読み込んだ文字列
	 * 返り値：	parseResult	: パース辞書データ結果
	 * 動作　：　1. データのデコード解析
	 */
	public static ParseResult parse(byte[] contentByteArray)
			throws IconitParserException {
		ParseResult parseResult = new ParseResult();
		int encoding = IconitParser.getEncodingCall(contentByteArray, 3);

		ParseItem itemTemp = new ParseItem();
		int ret = IconitParser.parse(contentByteArray, parseResult, itemTemp);

		if (ret == IconitParser.PARSE_SUCCESS && encoding == 2
				&& parseResult.getDataType() != ParseResult.DATA_TYPE_ICON
				&& parseResult.getDataType() != ParseResult.DATA_TYPE_PROFILE) {
			try {
				byte[] tempContent = LogicUtil.getBytes(new String(
						contentByteArray, "Shift_JIS"), "UTF-8");
				parseResult.setRawData(new String(tempContent));
				for (int i = 0; i < parseResult.getItems().length; i++) {
					byte[] bb = parseResult.getItems()[i].getData();
					String sjis = new String(bb, "Shift-JIS");
					parseResult.getItems()[i].setData(LogicUtil.getBytes(sjis, "UTF-8"));
				}
			} catch (UnsupportedEncodingException exep) {
				LogUtil.out(exep);
				parseResult.setRawData(new String(contentByteArray));
			}
		} else if (ret == IconitParser.PARSE_SUCCESS
				&& (parseResult.getDataType() == ParseResult.DATA_TYPE_ICON || parseResult
						.getDataType() == ParseResult.DATA_TYPE_PROFILE)) {
			try {
				byte[] tempContent = LogicUtil.getBytes(new String(
						contentByteArray, "Shift_JIS"), "UTF-8");
				parseResult.setRawData(new String(tempContent));
				for (int i = 0; i < parseResult.getItems().length; i++) {
					byte[] bb = parseResult.getItems()[i].getData();
					String sjis = new String(bb);
					parseResult.getItems()[i].setData(LogicUtil.getBytes(sjis, "UTF-8"));
				}
			} catch (UnsupportedEncodingException exep) {
				parseResult.setRawData(new String(contentByteArray));
			}

		} else if (IconitParser.parse(getReEncodingSJIS(contentByteArray),
				parseResult, new ParseItem()) == IconitParser.PARSE_SUCCESS) {
			parseResult.setRawData(new String(contentByteArray));
			for (int i = 0; i < parseResult.getItems().length; i++) {
				try {
					byte[] bb = parseResult.getItems()[i].getData();
					String sjis = new String(bb, "Shift-JIS");
					parseResult.getItems()[i].setData(LogicUtil.getBytes(sjis, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					// エラーが発生したら元の値のままにする
					continue;
				}
			}
		} else {
			String _utf8 = null;
			byte[] replacedContent;
			byte[] re_encoding;
			try {
				_utf8 = new String(contentByteArray, "SJIS");
				// 垂直タブ(0x0B)を改行に置換する
				_utf8 = _utf8.replaceAll("\u000B", "\n");
				replacedContent = _utf8.getBytes();
				re_encoding = getReEncodingSJIS(replacedContent);
			} catch (UnsupportedEncodingException e) {
				parseResult.setParseError(true);
				return parseResult;
			}

			if (IconitParser.parse(re_encoding, parseResult, new ParseItem()) == IconitParser.PARSE_SUCCESS
					&& encoding != 3) {
				parseResult.setRawData(new String(replacedContent));
				for (int i = 0; i < parseResult.getItems().length; i++) {
					try {
						byte[] bb = parseResult.getItems()[i].getData();
						String sjis = new String(bb, "Shift-JIS");
						parseResult.getItems()[i].setData(LogicUtil.getBytes(sjis, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						continue;
					}
				}
			} else {
				int dataType = parseResult.getDataType();

				parseResult = new ParseResult();
				if (parseResult.getItems() == null
						|| parseResult.getItems().length == 0) {
					parseResult.newItems(1);
				}

				if (dataType == ParseResult.DATA_TYPE_PROFILE) {
					parseResult.setDataType(ParseResult.DATA_TYPE_PROFILE);
				} else {
					parseResult.setDataType(ParseResult.DATA_TYPE_DATA);
				}
				parseResult.getItems()[0] = new ParseItem();
				parseResult.getItems()[0]
						.setDataType(6);

				if (encoding == 2) {
					try {
						parseResult.getItems()[0].setData(new String(
								contentByteArray, "Shift_JIS").getBytes());
						parseResult.setRawData(new String(contentByteArray, "Shift_JIS"));

					} catch (UnsupportedEncodingException exep) {
						parseResult.setRawData(new String(contentByteArray));
					}
				} else {
					parseResult.getItems()[0].setData(contentByteArray);
					parseResult.setRawData(new String(contentByteArray));
				}
			}
		}

		return parseResult;
	}

	/**
	 * 【概　要】 イコニットid、タイトル、本文、画像データをエンコードする
	 * 引数：		iconitId	: イコニットid
	 * 			title		: タイトル
	 * 			comment		: 本文
	 * 			imgData		：画像データ
	 *	返り値：	String	
	 */
	public static String encodeIcon(String iconitId, String title,
			String comment, String imgData) {
		
		String createdURL = "";
		if (iconitId == null || iconitId.length() == 0) {
			iconitId = "";
		}
		iconitId += '\0';
		byte[] contentTemp1;
		contentTemp1 = iconitId.getBytes();

		if (title == null || title.length() == 0) {
			title = "";
		}
		title += '\0';
		byte[] contentTemp2;
		contentTemp2 = title.getBytes();

		if (comment == null || comment.length() == 0) {
			comment = "";
		}
		comment += '\0';
		byte[] contentTemp3;
		contentTemp3 = comment.getBytes();

		if (imgData == null || imgData.length() == 0) {
			imgData = "";
		}
		imgData += '\0';
		byte[] contentTemp4;
		contentTemp4 = imgData.getBytes();

		byte[] stringtemp = encodeIconCall(contentTemp1, contentTemp2, contentTemp3,
				contentTemp4);
		
		createdURL = new String(stringtemp);
		return createdURL;
	}

	
	/**
	 * 【概　要】 イコニットidのみをエンコードする
	 * 引数  ：		iconitId		: イコニットid
	 * 返り値：		String		： createdIDURL	生成されたID情報
	 */
	public static String encodeIconOnlyId(String iconitId) {
		String createdIDURL = "";
		byte[] contentTemp = null;

		contentTemp = encodeIconitIdCall(iconitId.getBytes());
		createdIDURL = new String(contentTemp);
		return createdIDURL;
	}

	/**
	 * 【概　要】 情報(名前、タイトル等)をエンコードする
	 * 引数：		name		: 名前
	 * 			name_s		: 名前(セカンド)
	 * 			title		: タイトル
	 * 			company		: 会社
	 * 			Telphone	: 電話番号
	 *	返り値：	String	
	 */
	public static String encodeProfile(String name, String name_s,
			String title, String company, String Telphone) {
		String createdURL = "";
		if (name == null || name.length() == 0) {
			name = "";
		}
		name += '\0';
		byte[] contentTemp1;
		contentTemp1 = name.getBytes();

		if (name_s == null || name_s.length() == 0) {
			name_s = "";
		}
		byte[] contentTemp2;

		if (title == null || title.length() == 0) {
			title = "";
		}
		byte[] contentTemp3;

		if (company == null || company.length() == 0) {
			company = "";
		}
		byte[] contentTemp4;

		if (Telphone == null || Telphone.length() == 0) {
			Telphone = "";
		}
		byte[] contentTemp5;

		contentTemp2 = new byte[name_s.getBytes().length + 1];
		for (int i = 0; i < name_s.getBytes().length; i++) {
			contentTemp2[i] = name_s.getBytes()[i];
		}
		contentTemp2[name_s.getBytes().length] = 0;
		
		contentTemp3 = new byte[title.getBytes().length + 1];
		for (int i = 0; i < title.getBytes().length; i++) {
			contentTemp3[i] = title.getBytes()[i];
		}
		contentTemp3[title.getBytes().length] = 0;
		
		contentTemp4 = new byte[company.getBytes().length + 1];
		for (int i = 0; i < company.getBytes().length; i++) {
			contentTemp4[i] = company.getBytes()[i];
		}
		contentTemp4[company.getBytes().length] = 0;
		
		contentTemp5 = new byte[Telphone.getBytes().length + 1];
		for (int i = 0; i < Telphone.getBytes().length; i++) {
			contentTemp5[i] = Telphone.getBytes()[i];
		}
		contentTemp5[Telphone.getBytes().length] = 0;

		byte[] stringtemp = encodeProfileCall(contentTemp1, contentTemp2,
				contentTemp3, contentTemp4, contentTemp5);

		createdURL = new String(stringtemp);

		return createdURL;
	}

	/**
	 * 【概  要】イコニットidをデコードするメソッド
	 * 引数  ：デコードするイコニットid
	 * 返り値：デコードされたid（見つからなければ""）
	 */
	public static String decodeIconitId(String iconitId) throws IconitParserException{
		String decodedIconitId = "";
		ParseResult parseResult = parse(("iconit://i/" + iconitId).getBytes());
		for(ParseItem parseItem: parseResult.getItems()) {
			if(parseItem.getDataType() == 10) {
				byte[] b = parseItem.getData();
				decodedIconitId = new String(b);
				break;
			}
		}
		
		return decodedIconitId;
	}
}
