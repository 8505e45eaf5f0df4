package jp.teldera.app_barcodereader.notify;

import java.util.ArrayList;

/**
 * Holds a list of notification events, starting empty rather than null.
 */
public class LocalNotificationsResult {	
		
	public ArrayList<LocalNotifications> notifications = new ArrayList<LocalNotifications>();
		
}
