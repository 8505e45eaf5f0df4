package jp.teldera.app_barcodereader.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import jp.teldera.app_barcodereader.MyApplication;

/**
 * 効果音
 */
public class SoundUtil {

	/**
	 * assets のサウンドファイルを再生する (再生後に解放)
	 */
	public static void playMusicfromAssets(String fileName) {
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = MyApplication.getMyApplication().getAssets().openFd(fileName);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			LogUtil.out(e);
			player.release();
		}
	}
}
