/*
 * Plain data holder with two public strings, a url and a title, read from a trend response.
 */
package jp.teldera.app_barcodereader.model.json.response;

public class TrendHomeResponse {
    public String url;
    public String title;
}
