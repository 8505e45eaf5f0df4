/*
 * Describes one input field of a form: its kind, labels, placeholders and validation limits, all
 * kept as strings. Predicate methods compare these strings to the class constants or test them for
 * being non-empty, each treating null as false, and the length getters parse their strings on each
 * call.
 */
package jp.teldera.app_barcodereader.web;

import java.io.Serializable;

public class WebDataInputParam implements Serializable {
	private static final long serialVersionUID = 5573973425068427754L;
	
	public static final String TYPE_INPUT     = "Input";
	public static final String TYPE_TEXTAREA  = "Textarea";
	public static final String TYPE_PASSWORD1 = "Password1";
	public static final String TYPE_PASSWORD2 = "Password2";

	public static final String INPUT_TYPE_MAIL     = "Mail";
	public static final String INPUT_TYPE_TEL      = "Tel";
	public static final String INPUT_TYPE_URL      = "URL";
	
	public String title;
	public String submit;
	public String caption;
	public String value;
	public String type;
	
	public String inputType; // 入力フォームの種類Mail Tel URL
	public String required;  // 入力の必須チェックtrue false/unset
	public String minlength; // 入力文字列の最小数
	public String maxlength; // 入力文字列の最大数
	public String format;    // 入力チェック用フォーマット
	public String formatError;// 入力チェック用フォーマットエラーメッセージ

	public String placeholder;
	public String placeholder2;

	public String desc;
	public String callback;

	/**
	 * Each check is an exact, case-sensitive match against the constant.
	 */
	public boolean type_is_input() {
		return type != null && type.equals(TYPE_INPUT);
	}
	
	public boolean type_is_textarea() {
		return type != null && type.equals(TYPE_TEXTAREA);
	}

	public boolean type_is_password1() {
		return type != null && type.equals(TYPE_PASSWORD1);
	}

	public boolean type_is_password2() {
		return type != null && type.equals(TYPE_PASSWORD2);
	}
	
	public boolean inputType_is_Mail() {
		return inputType != null && inputType.equals(INPUT_TYPE_MAIL);
	}
	
	public boolean inputType_is_Tel() {
		return inputType != null && inputType.equals(INPUT_TYPE_TEL);
	}
	
	public boolean inputType_is_URL() {
		return inputType != null && inputType.equals(INPUT_TYPE_URL);
	}

	public boolean hasValue() {
		return value != null && value.length() != 0;
	}
	
	public boolean hasDesc() {
		return desc != null && desc.length() != 0;
	}
	
	public boolean hasPlaceholder() {
		return placeholder != null && placeholder.length() != 0;
	}

	public boolean hasPlaceholder2() {
		return placeholder2 != null && placeholder2.length() != 0;
	}

	/**
	 * Matches "true" in any letter case; any other value, or null, means not required.
	 */
	public boolean isRequired() {
		return required != null && required.toLowerCase().equals("true");
	}
	
	public boolean hasMinLength() {
		return minlength != null && minlength.length() > 0;
	}
	
	public boolean hasMaxLength() {
		return maxlength != null && maxlength.length() > 0;
	}

	public boolean hasFormat() {
		return format != null && format.length() > 0;
	}

	public boolean hasFormatError() {
		return formatError != null && formatError.length() > 0;
	}

	/**
	 * Returns -1 both when minlength is unset or empty and when it is not a valid int, e.g. "10"
	 * gives 10 but "ten" gives -1.
	 */
	public int getMinLength() {
		if(! hasMinLength()) return -1;
		try {
			return Integer.parseInt(minlength);
		} catch(Exception e) {
		}
		return -1;
	}
	
	/**
	 * Same parsing and -1 fallback as getMinLength, applied to maxlength.
	 */
	public int getMaxLength() {
		if(! hasMaxLength()) return -1;
		try {
			return Integer.parseInt(maxlength);
		} catch(Exception e) {
		}
		return -1;
	}
	public String getFormat() {
		return format;
	}
	
	public String getFormatError() {
		return formatError;
	}

	/**
	 * Fills a textarea form with fixed sample texts and callback "test"; fields it does not set
	 * keep their current values.
	 */
	public void debug_init() {
		title = "アプリ連携";
		submit = "登録";
		caption = "外部アプリ名";
		placeholder = "未入力";
		callback = "test";
		type = TYPE_TEXTAREA;
	}
	
}
