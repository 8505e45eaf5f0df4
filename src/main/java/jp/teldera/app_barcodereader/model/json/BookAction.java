package jp.teldera.app_barcodereader.model.json;

/**
 * Bookのアクション
 */
public class BookAction {
  /** Book ID */
  public String bookId;
  /** アイコンID */
  public String iconitId;
}
