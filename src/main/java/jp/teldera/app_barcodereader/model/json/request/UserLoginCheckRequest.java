/*
 * Plain payload with the id held in a field named iconit.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class UserLoginCheckRequest {

    // アイコニットID
    public String iconit;
}
