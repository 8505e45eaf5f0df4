/*
 * Holds the placement ID strings for the Facebook ads SDK as public static fields, plus a list of
 * test device IDs that setFacebookTestDevices passes to AdSettings one at a time.
 */
package jp.teldera.app_barcodereader.ad;

import com.facebook.ads.AdSettings;

public class AdFacebookId {

    public static String fan_history = "YOUR_FAN_PLACEMENT_ID_HISTORY";
    public static String fan_kekka_250 = "YOUR_FAN_PLACEMENT_ID_KEKKA_250";
    public static String fan_yomitori = "YOUR_FAN_PLACEMENT_ID_YOMITORI";
    public static String fan_plain = "YOUR_FAN_PLACEMENT_ID_PLAIN";

    private static String[] testDevices = {

    };

    //addTestDeviceの使い方
    public static void setFacebookTestDevices(){
        for (int idx = 0; idx < testDevices.length; idx ++)
        {
            AdSettings.addTestDevice(testDevices[idx]);
        }
    }

}
