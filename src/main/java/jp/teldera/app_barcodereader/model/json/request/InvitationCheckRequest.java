/*
 * Plain payload with a single iconitId; no BaseRequest data attached.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class InvitationCheckRequest {

    public String iconitId;
}
