/*
 * Holds one mail read by LocalParser: the recipients in order, the subject, the body and the
 * comma-joined recipient string.
 */
package jp.teldera.app_barcodereader.parser;

import java.util.ArrayList;

public class LocalParserItem {

	public ArrayList<String> to = new ArrayList<String>();
	public String subject;
	public String body;
	public String concat_mailto_address;
	public String getSubject(){
		return subject;
	}
	public String getBody(){
		return body;
	}
	public ArrayList<String> getTo(){
		return to;
	}
	public String getConcatMailToAddress(){
		return concat_mailto_address;
	}
	/**
	 * hasBody and hasSubject treat null and empty the same way, while hasTo checks only the list
	 * size.
	 */
	public boolean hasBody(){
		if (body == null){
			return false;
		}
		if (body.length() == 0){
			return false;
		}
		else {
			return true;
		}
	}
	public boolean hasSubject(){
		if (subject == null){
			return false;
		}
		if (subject.length() == 0){
			return false;
		}
		else {
			return true;
		}
	}
	public boolean hasTo(){
		if (to.size() == 0){
			return false;
		}
		else {
			return true;
		}
	}
	/**
	 * Uses the first recipient as the title, or an empty string when the list is empty.
	 */
	public String getIconTitle(){
		String iconTitle;
		if (this.to.size() == 0){
			iconTitle = "";
		}
		else {
			iconTitle = this.to.get(0);
		}
		return iconTitle;
	}
	
}
