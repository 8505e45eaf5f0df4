/*
 * Request body with an optional NotificationData, null unless set, plus base diagnostics.
 */
package jp.teldera.app_barcodereader.model.json.request;

import jp.teldera.app_barcodereader.model.json.NotificationData;

public class VersionUpRequest extends BaseRequest {

    /**
     * プッシュ通知 （デフォルト NULL)
     */
    public NotificationData notification;
}
