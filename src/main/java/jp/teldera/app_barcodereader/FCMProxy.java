/*
 * Thin facade that sets or clears the receiver held by FCMMessagingService.
 */
package jp.teldera.app_barcodereader;

/**
 *	FCMReceiver用宣言と初期化、終了処理
 */
public class FCMProxy {

	public static void setReceiver(FCMReceiver ref){
		FCMMessagingService.setReceiver(ref);
	}
	public static void unsetReceiver(){
		FCMMessagingService.unsetReceiver();
	}
}
