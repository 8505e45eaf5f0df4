/*
 * Plain payload of user id, jancode, integer score and review text.
 */
package jp.teldera.app_barcodereader.model.json.request;

/**
 * レビューの記載
 */
public class MonotalkReviewsRequest {

    public String iconitid;
    public String jancode;
    public int score;
    public String reviews;

}
