package jp.teldera.app_barcodereader.web;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.teldera.app_barcodereader.util.LogUtil;

import org.apache.commons.lang3.StringEscapeUtils;

public class WebParam implements Serializable {
	private static final long serialVersionUID = -1514933651134494417L;

	public ArrayList<WebArg> param = new ArrayList<WebArg>();
	public String type;
	public String cmd;
	public String url;

	public WebParam(String content) {
		try {
			url = content.replace("iconitpf://", "http://");
			int index = url.indexOf("//");
			type = _getType(url.substring(index + 2));
			if(hasCmd(type)) {
				int end = url.indexOf("?", index + 2);
				if (end == -1)  end = url.length();
				index = url.indexOf("/", index + 3);
				// With no slash before the query, index becomes end-1 so the substring below
				// yields an empty cmd.
				if (index == -1 || index > end)  index = end - 1;
				cmd = url.substring(index + 1, end);
			} else {
				cmd = type;
			}
			// Without a '?' index is -1 and the whole content is split into arguments.
			index = content.indexOf("?");
			String[] args = content.substring(index + 1).split("&");
			for(String arg : args) {
				index = arg.indexOf("=");
				if(index == -1) index = arg.length();
				WebArg wa = new WebArg();
				wa.key = arg.substring(0, index);
				if(index != arg.length()) {
					try {
						wa.value = URLDecoder.decode(arg.substring(index+1), "UTF-8");
					} catch (IllegalArgumentException e) {
						wa.value = StringEscapeUtils.unescapeJava(arg.substring(index+1).replace("%u", "\\u"));
					}
				}
				param.add(wa);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getCmd() {
		return cmd;
	}

	public String getType() {
		return type;
	}
	
	public ArrayList<WebArg> getArgs() {
		return param;
	}
	
	/**
	 * Duplicate keys keep the last value, unlike findArg which returns the first.
	 */
	public HashMap<String, Object> getRequestParams() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(param != null) {
			for(WebArg arg : param) {
				map.put(arg.key, arg.value);
			}
		}
		return map;
	}
	
	public boolean hasArgs() {
		return param != null && param.size() > 0;
	}
    
	public WebArg findArg(String key) {
		for(WebArg arg : param) {
			if(arg.key.equals(key))  return arg;
		}
		return null;
	}
	
	public String findArgLowerValue(String key) {
		return findArgLowerValue(key, null);
	}
	
	/**
	 * Matches the key ignoring case but returns the value unchanged.
	 */
	public String findArgLowerValue(String key, String defValue) {
		key = key.toLowerCase();
		for(WebArg arg : param) {
			if(arg.key.toLowerCase().equals(key)) return arg.value;
		}
		return defValue;
	}
	
	/**
	 * Uses the case-sensitive lookup, unlike findArgLowerValue.
	 */
	public boolean hasArgValue(String key) {
		String value = findArgValue(key, null);
		return value != null && value.length() > 0;
	}
	
	public String findArgValue(String key) {
		return findArgValue(key, null);
	}
	
	public String findArgValue(String key, String defValue) {
		for(WebArg arg : param) {
			if(arg.key.equals(key)) return arg.value;
		}
		return defValue;
	}

	/**
	 * Returns the leading run of letters a to z, matched case-insensitively and returned in its
	 * original case, e.g. Open/x gives Open.
	 */
	protected String _getType(String url) {
		String cmd = url.toLowerCase();
		int l = url.length();
		for(int i = 0; i < cmd.length(); i++) {
			char ch = cmd.charAt(i);
			if(ch < 'a' || 'z' < ch) {
				l = i;
				break;
			}
		}
		return url.substring(0, l);
	}

	public boolean hasCmd(String type) {
		return ! type.equals("action");
	}
	
	public static String unicodeEscape(String str){
	     if (str == null) {
	        return "";
	     }
	     char[] chars = str.toCharArray();
	     StringBuilder retStr = new StringBuilder();
	     for (char ch : chars) {
	       String code = Integer.toHexString(ch);
	       if (ch != '_' && (ch < '0' || '9' < ch) && (ch < 'a' || 'z' < ch) && (ch < 'A' || 'Z' < ch)) {
	           retStr.append("\\u");
	           for (int i = 0; i < (4 - code.length()); i++){
	             retStr.append("0");
	           }
	           retStr.append(code);
	       }else {
	          retStr.append(ch);
	       }
	     }
	     return retStr.toString();
	}

	public void print() {
		LogUtil.s("url=" + url);
		LogUtil.s("  type=" + type);
		LogUtil.s("   cmd=" + cmd);
		if(param != null) {
			for(WebArg arg : param) {
				LogUtil.s(String.format("key: %s  value: %s", arg.key, arg.value));
			}
		}
		LogUtil.s("----------------------------------------------");
	}

}
