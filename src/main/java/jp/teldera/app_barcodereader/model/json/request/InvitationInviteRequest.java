/*
 * Plain payload pairing iconitId with inviteIconitId, without BaseRequest data.
 */
package jp.teldera.app_barcodereader.model.json.request;

public class InvitationInviteRequest {

    public String iconitId;
    public String inviteIconitId;
}
