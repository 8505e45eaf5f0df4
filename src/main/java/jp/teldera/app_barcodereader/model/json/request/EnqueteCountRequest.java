/*
 * Plain two-field payload of personal and device ids; no BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class EnqueteCountRequest {

    /**
     * 個人ID
     */
    public String iconit;

    /**
     * デバイスID
     */
    public String device;
}
