/*
 * Serializable pair of an event time string and its message text, one entry of the notification
 * list that LocalNotificationsParam holds and schedules.
 */
package jp.teldera.app_barcodereader.notify;

import java.io.Serializable;

public class LocalNotifications implements Serializable {

	/**
	 * シリアライズ用バージョン の定義
	 */
	private static final long serialVersionUID = -7680833472778145733L;

	public String datetime; // 通知するイベントの時刻(yyyymmddhhMM例200412271035)
	public String message; // 通知内容

	public LocalNotifications() {
	};

	public LocalNotifications(String dt, String msg) {
		datetime = dt;
		message = msg;
	}

	public String getMessage() {
		return message;
	}
}
