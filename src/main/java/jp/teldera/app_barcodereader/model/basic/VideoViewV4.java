package jp.teldera.app_barcodereader.model.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 動画再生ビュー (activity_video のレイアウトから作られる。ヘッダ付き URI は VideoView の setVideoURI)
 */
public class VideoViewV4 extends VideoView {

	public VideoViewV4(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
