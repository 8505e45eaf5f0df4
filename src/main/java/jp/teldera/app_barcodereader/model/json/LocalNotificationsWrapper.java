package jp.teldera.app_barcodereader.model.json;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.notify.LocalNotifications;

/**
 * 通知設定のJSONバインド用クラス
 */
public class LocalNotificationsWrapper {

  /** 通知設定リスト */
  public ArrayList<LocalNotifications> notifications;

}
