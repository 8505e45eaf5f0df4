/*
 * One home-screen pickup entry: an item ID and the int position where it is shown.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class HomePickupResponse {
	/** 表示位置 */
    public int position; 
    
    /** アイテムID */
    public String itemid;
}
