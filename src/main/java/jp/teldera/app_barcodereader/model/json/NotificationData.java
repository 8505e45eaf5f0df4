package jp.teldera.app_barcodereader.model.json;

/**
 * バージョンアップ要求に付けるプッシュ通知の情報 (VersionUpRequest.notification)
 */
public class NotificationData {
}
