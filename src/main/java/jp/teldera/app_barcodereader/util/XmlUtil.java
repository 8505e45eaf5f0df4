package jp.teldera.app_barcodereader.util;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;

/**
 * XML ユーティリティ
 */
public class XmlUtil {

	/**
	 * 文字列を入力にした XmlPullParser (名前空間あり: タグはローカル名で返る)
	 */
	public static XmlPullParser getParser(String xml) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		return parser;
	}
}
