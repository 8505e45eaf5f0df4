/*
 * Turns scanned text that begins with MATMSG: or MAILTO: into a LocalParserItem holding
 * recipients, subject and body. parse picks the reader by prefix, and each reader moves a cursor
 * over KEY:value pairs. TO and MAILTO values are added to the list, while SUB, SUBJECT and BODY go
 * into single fields, so a later duplicate overwrites an earlier one. Both readers finish by
 * joining the recipients with commas into concat_mailto_address.
 */
package jp.teldera.app_barcodereader.parser;

import jp.teldera.app_barcodereader.util.LogUtil;

public class LocalParser {
	public static final String MATMSG = "MATMSG:";
	public static final String MAILTO = "MAILTO:";
	/**
	 * The prefix match is case-sensitive, so a lower-case mailto: reaches the exception, and a
	 * null argument fails on startsWith.
	 */
	public static LocalParserItem parse(String rawData) throws Exception{
		if (rawData.startsWith(MATMSG)){
			return LocalParser.parse_matmsg(rawData);
		}
		else if (rawData.startsWith(MAILTO)){
			return LocalParser.parse_mailto(rawData);
		}
		else{
			throw(new Exception("Unknown format."));
		}
	}
	public static LocalParserItem parse_matmsg(String rawData) throws Exception{
		LocalParserItem item = new LocalParserItem();
		// キーと値の組を順に取り出す
		String key, value;
		// A key runs up to the next colon and its value ends at an unescaped semicolon. For
		// MATMSG:TO:a@b;SUB:hi;; this gives TO=a@b and SUB=hi; the last ; has no colon after it,
		// so indexOf returns -1 and the loop ends.
		int cursor = MATMSG.length();
		while (true){
			int index_key_start = cursor;
			int index_key_end = rawData.indexOf(":",cursor);
			if (index_key_end == -1)break;
			cursor = index_key_end + 1;
			
			int index_value_start = cursor;
			int i;
			for (i = cursor; i < rawData.length(); i++){
				char c = rawData.charAt(i);
				// Skips the character after a backslash so that an escaped ; stays inside the
				// value; escape_trim_matmsg removes the backslash later.
				if (c == '\\'){
					i++;
				}
				else if (c == ';'){
					break;
				}
			}
			int index_value_end = i;
			cursor = index_value_end + 1;
			key   = rawData.substring(index_key_start, index_key_end);
			value = escape_trim_matmsg(rawData.substring(index_value_start, index_value_end));
			LogUtil.s("key: " + key + "  value: " + value);
			// Keys match without regard to case, and unknown keys are read but not stored.
			if (key.toUpperCase().equals("TO")){
				item.to.add(value);
			}
			if (key.toUpperCase().equals("SUB")){
				item.subject = value;
			}
			if (key.toUpperCase().equals("BODY")){
				item.body = value;
			}
		}
		// MAILTO用のアドレス展開処理
		item.concat_mailto_address = "";
		for (int i = 0; i < item.to.size(); i++){
			String address = item.to.get(i);
			item.concat_mailto_address += address;
			if (i + 1 != item.to.size()){
				item.concat_mailto_address += ",";
			}
		}
		LogUtil.s(item.concat_mailto_address);
		return item;
	}
	public static LocalParserItem parse_mailto(String rawData) throws Exception{
		String key, value;
		LogUtil.s("rawData: " + rawData);
		LocalParserItem item = new LocalParserItem();
		// キーと値の組を順に取り出す
		boolean firefist = true;
		// The first pass has no key text: its value starts right after MAILTO: and is labelled
		// MAILTO. Later passes read KEY:value lines.
		int cursor = MAILTO.length();
		while(true){
			int index_key_start, index_key_end;
			if (firefist){
				key = MAILTO.substring(0, 6);
				index_key_end = cursor;
				firefist = false;
			}
			else {
				index_key_start = cursor;
				index_key_end = rawData.indexOf(":",cursor);
				if (index_key_end == -1)break;
				cursor = index_key_end + 1;
				key = rawData.substring(index_key_start, index_key_end);
			}
			int index_value_start = cursor;
			int br_symbol = 0;
			int i;
			for (i = cursor; i < rawData.length(); i++){
				char c = rawData.charAt(i);
				if (c == '\\'){
					i++;
				}
				else if (c == '\n' || c == '\r'){
					if (c == '\r' && i + 1 < rawData.length() && rawData.charAt(i + 1) == '\n'){
						br_symbol = 1;
					}
					break;
				}
			}
			int index_value_end = i;
			cursor = index_value_end + 1 + br_symbol;
			value = rawData.substring(index_value_start, index_value_end);
			LogUtil.s("key: " + key + "  value: " + value);
			if (key.toUpperCase().equals("MAILTO")){
				// For example, MAILTO:a@x,b@y\r\nSUBJECT:hi gives two recipients and the subject
				// hi.
				String s[] = value.split(",");
				for (String ss : s){
					item.to.add(ss);
				}
			}
			if (key.toUpperCase().equals("SUBJECT")){
				item.subject = value;
			}
			if (key.toUpperCase().equals("BODY")){
				item.body = escape_trim_httpmsg(value);
			}
		}
		// 整理処理
		LogUtil.s("start concat");
		item.concat_mailto_address = "";
		for (int i = 0; i < item.to.size(); i++){
			String address = item.to.get(i);
			item.concat_mailto_address += address;
			if (i + 1 != item.to.size()){
				item.concat_mailto_address += ",";
			}
		}
		LogUtil.s(item.concat_mailto_address);
		return item;
	}
	/**
	 * Drops each unescaped backslash and keeps the character after it unchanged, so a\;b becomes
	 * a;b and a double backslash becomes one.
	 */
	public static String escape_trim_matmsg(String argString){
		StringBuffer sb = new StringBuffer();
		boolean escape = false;
		for (int i = 0; i < argString.length(); i++){
			char c = argString.charAt(i);
			if (escape == false && c == '\\'){
				escape = true;
			}
			else {
				sb.append(c);
				escape = false;
			}
		}
		return sb.toString();
	}
	public static String escape_trim_httpmsg(String argString){
		StringBuffer sb = new StringBuffer();
		boolean escape = false;
		for (int i = 0; i < argString.length(); i++){
			char c = argString.charAt(i);
			if (escape == false && c == '\\'){
				if (i > 4 && (
						argString.startsWith("http", i - 4) ||
						argString.startsWith("https", i - 4)
					)){
					escape = true;
				}
				else {
					sb.append(c);
				}
			}
			else {
				sb.append(c);
				escape = false;
			}
		}
		return sb.toString();
	}
}
