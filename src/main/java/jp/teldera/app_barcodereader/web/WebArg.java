/*
 * One query-string argument; value stays null when no '=' appears.
 */
package jp.teldera.app_barcodereader.web;

import java.io.Serializable;

public class WebArg implements Serializable {
	private static final long serialVersionUID = -4039091362822063840L;

	public String key;
	public String value;
	
}
