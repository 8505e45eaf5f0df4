/*
 * Starts reads through ResourceConnect for the Picasa icon service. One method builds the RSS feed
 * URL for a user name, and the other two hand a given URL or InputStream to a connection. Each
 * method creates a fresh ResourceConnect, starts it with the observer and returns it so the caller
 * keeps a handle. Results arrive through the observer.
 */
package jp.teldera.app_barcodereader.picasa;

import android.content.Context;

import java.io.InputStream;

import jp.teldera.app_barcodereader.connect.ResourceConnect;
import jp.teldera.app_barcodereader.connect.ResourceConnectObserver;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * カスタムアイコン(Picasa系)サービス 共通処理
 * 用途は主に2つ
 * ・接続先情報、アイコン情報リストの取得
 * ・画像のダウンロード
 */
public class PicasaService {
	/**
	 * PicasaからRSSを取得
	 * @return ResourceConnect
	 */
	public static ResourceConnect connectPicasaServiceInfo(Context context, String service, ResourceConnectObserver observer) {
		//サービス名が渡される想定
		//RSSを取得するURLのことをPicasaではFEEDと呼ぶ
		String urlString = String.format("https://picasaweb.google.com/data/feed/api/user/%s?alt=rss&q=&start-index=1&max-results=1000&kind=photo", service);

		// String.format inserts the service argument as is, so "abc" gives
		// .../user/abc?alt=rss&.... The query asks for up to 1000 photo entries starting at index
		// 1.
		ResourceConnect connect = new ResourceConnect(context);
		LogUtil.s(urlString);
		connect.connect(urlString, observer);
		return connect;
	}

	/**
	 * PicasaからJPGを取得
	 * @return ResourceConnect
	 */
	public static ResourceConnect connectPicasaGetImage(Context context, String url, ResourceConnectObserver observer) {
		ResourceConnect connect = new ResourceConnect(context);
		connect.connect(url, observer);
		return connect;
	}

	/**
	 * InputStreamからJPGを取得
	 * @return ResourceConnect
	 */
	public static ResourceConnect connectPicasaGetImage(Context context, InputStream is, ResourceConnectObserver observer) {
		ResourceConnect connect = new ResourceConnect(context);
		connect.connect(is, observer);
		return connect;
	}
}
