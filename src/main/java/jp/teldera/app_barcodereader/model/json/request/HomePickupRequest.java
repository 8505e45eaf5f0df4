/*
 * Plain payload holding only the platform name, with no base diagnostics.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class HomePickupRequest {

    // platform
    public String platform;
}
