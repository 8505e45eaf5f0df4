/*
 * Turns a Picasa RSS document into a list of PicasaItem objects. The three parse overloads take a
 * string, bytes or a stream, turn the input into one String and pass it to parseMainProcess. That
 * method walks the pull-parser events. It starts an item at each item tag, fills it from child
 * tags and content attributes, and appends it at the closing tag. Any exception propagates to the
 * caller, including number parse failures thrown by the item setters.
 */
package jp.teldera.app_barcodereader.picasa;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.teldera.app_barcodereader.util.XmlUtil;

import org.xmlpull.v1.XmlPullParser;

public class PicasaXmlParser {
	/**
	 * PicasaからのXMLをindexの配列にして返す
	 */
	public static ArrayList<PicasaItem> parse(String s) throws Exception {
		return parseMainProcess(s);
	}

	public static ArrayList<PicasaItem> parse(byte[] src) throws Exception {
		// Decodes with the platform default charset, while the stream overload reads UTF-8.
		String s = new String(src);
		return parseMainProcess(s);
	}

	public static ArrayList<PicasaItem> parse(InputStream inputStream) throws Exception {
		StringBuilder strBuf = new StringBuilder();
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(
					new InputStreamReader(inputStream , "UTF-8"));
			String line;
			// readLine strips line endings, so a newline is added back after each line.
			while ((line = reader.readLine()) != null) {
				strBuf.append(line + "\n");
			}

		} finally {
			// Both closes run even when reading fails. Closing the BufferedReader already closes
			// the wrapped stream, so the second close acts on a closed stream.
			if (reader != null) {
				reader.close();
			}

			if (inputStream != null) {
				inputStream.close();
			}
		}

	    String s = new String(strBuf.toString());
		return parseMainProcess(s);
	}

	private static ArrayList<PicasaItem> parseMainProcess(String s) throws Exception {
		XmlPullParser parser = XmlUtil.getParser(s);
		ArrayList<PicasaItem> list = null;
		String tag = null;
		String attrName = null;
		PicasaItem item = null;
		PicasaContentItem content = null;

		try {
			list = new ArrayList<PicasaItem>();
			boolean isItemReading = false;
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// Tags before the first item, such as the channel's own title, reach the
					// continue and are skipped. Once isItemReading is set, tags are matched by
					// name alone.
					if (tag.equals("item")) {
						isItemReading = true;
						item = new PicasaItem();
					} else if (isItemReading == false) {
						// Continue goes to parser.next() in the loop header, so here it has the
						// same effect as break.
						continue;
					}
					if (tag.equals("title")) {//title
						// nextText reads the element's text and leaves the parser on its end tag.
						// As a result these elements never reach the END_TAG case.
						item.setMedia_title(parser.nextText());
					} else if (tag.equals("width")) {//gphoto
						item.setGphoto_width(parser.nextText());
					} else if (tag.equals("height")) {//gphoto
						item.setGphoto_height(parser.nextText());
					} else if (tag.equals("timestamp")) {//gphoto
						item.setGphoto_timestamp(parser.nextText());
					} else if (tag.equals("size")) {//gphoto
						item.setGphoto_size(parser.nextText());
					} else if (tag.equals("id")) {//gphoto
						item.setGphoto_id(parser.nextText());
					} else if (tag.equals("version")) {//gphoto
						item.setGphoto_version(parser.nextText());
					} else if (tag.equals("access")) {//gphoto
						item.setGphoto_access(parser.nextText());
					} else if (tag.equals("content")) {//content
						//属性を個別に渡していく
						content = new PicasaContentItem();
						// Only the five named attributes are copied and the rest are ignored. A
						// second content tag in the same item replaces the first.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							attrName = parser.getAttributeName(i);
							if (attrName.equals("height")) {
								content.setHeight(parser.getAttributeValue(i));
							} else if (attrName.equals("width")) {
								content.setWidth(parser.getAttributeValue(i));
							} else if (attrName.equals("medium")) {
								content.setMedium(parser.getAttributeValue(i));
							} else if (attrName.equals("type")) {
								content.setType(parser.getAttributeValue(i));
							} else if (attrName.equals("url")) {
								content.setUrl(parser.getAttributeValue(i));
							}
						}
						item.setMedia_content(content);
   					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.equals("item")) {
						isItemReading = false;
						// An item is added only at its closing tag, so an item still open at
						// END_DOCUMENT is dropped.
						list.add(item);
						item = null;
					}
					break;
				}
			}
		} catch (Exception e) {
			//Exceptionは上位に送る
			throw e;
		}
		// A document with no item tag yields an empty list.
		return list;
	}
}
