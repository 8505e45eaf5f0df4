/*
 * Downloads an image from a content URI given in the arguments, buffers its bytes in memory and
 * reports progress on a progress bar. On completion, the bytes are checked to be a decodable
 * image, written to a temporary file, and that path is returned to the host activity as result
 * data before the activity finishes. picasaService reads the arguments and starts the connection,
 * the observer drives progress and completion, and onPause cancels the connection.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ResourceConnect;
import jp.teldera.app_barcodereader.connect.ResourceConnectObserver;
import jp.teldera.app_barcodereader.picasa.PicasaService;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

/**
 * Picasaからのダウンロード画面
 *
 */
public class ImageDownloadFragmernt extends ConnectFragmentV4 {
	private ViewGroup baseLayout;
	private ProgressBar progress;
	private String mail;
	private String target;
	private String id;
	/**
	 * Parsed from the "_size" argument and used as the total when the connection reports a maximum
	 * of 0.
	 */
	private int size;
	private ResourceConnect con;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_image_download, container, false);
		progress = (ProgressBar) baseLayout.findViewById(R.id.progressBar);
		// Arguments are read here while the view is created; the reads and parseInt run before
		// picasaService's try block, so their exceptions are not caught there.
		picasaService();
		return baseLayout;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (con != null) {
			synchronized (baseLayout) {
				// Cancelling in onPause ends the transfer whenever the screen leaves the
				// foreground.
				con.cancel();
			}
		}
	}
	
	//画像ダウンロード
	private ResourceConnectObserver imagePicasaObserver = new ResourceConnectObserver() {
		// One buffer per fragment that gathers every chunk until downloadEnd reads it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		@Override
		public void downloadUpdateUI(ResourceConnect connect, int stateCode, int currentSize, int max) {
			if (max == 0) {
				max = size;
			}
			// The download fills 10 to 95 percent: 500 of 1000 bytes gives (int)(0.5 * 85) + 10 =
			// 52, and 100 is set only after a successful end.
			progress.setProgress((int)((float)currentSize / max * 85) + 10);
		}
		
		@Override
		public void downloadUpdate(ResourceConnect connect, byte[] tmpBuf, int readSize, int currentTotalSize, int max) throws Exception {
			out.write(tmpBuf, 0, readSize);
		}
		
		@Override
		public void downloadStart(ResourceConnect connect) throws Exception {
			progress.setProgress(10);
		}
		
		@Override
		public void downloadEnd(ResourceConnect connect) {
			boolean isSuccess = connect.isSuccess();
			Intent result = new Intent();
			LogUtil.out("downloadEnd() : isSuccess=" + isSuccess);
			boolean image_cant_use = false;
			if (isSuccess) {
				try {
					// Decoding only checks that the bytes form an image; the bitmap is recycled at
					// once, and a null result marks the data as unusable.
					Bitmap bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
					if (bitmap == null) {
						image_cant_use = true;
					} else {
						bitmap.recycle();
						// A fixed file name, so each download replaces the previous temporary
						// image.
						String tempImagePath = LogicUtil.getExternalApplicationImageTemporaryPath() + "/iconit_local_image.jpg";
						File tempImage = new File(tempImagePath);
						if (tempImage.exists()) {
							tempImage.delete();
						}
						
						// If writing throws, the trace is only printed, so the result is still
						// RESULT_OK but carries no data.
						FileOutputStream fos = new FileOutputStream(tempImage);
						fos.write(out.toByteArray());
						fos.close();
						result.setData(Uri.parse(tempImagePath));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				//完了
				handler.post(new Runnable() {
					public void run() {
						progress.setProgress(100);
					}
				});
			}
			
			// A successful transfer whose bytes are not an image is reported as unusable and
			// returns RESULT_CANCELED.
			if (!isSuccess || image_cant_use) {
				showErrorMessage(image_cant_use);
			}
			// RESULT_OK is returned only when the transfer succeeded and the bytes decoded; in
			// every case the activity finishes.
			getActivity().setResult(isSuccess && !image_cant_use ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
			getActivity().finish();
		}
	};
	
	/**
	 * Posts a toast through the handler: the unusable-image text when the flag is true, otherwise
	 * the connection failure text. Exceptions, for example with no activity attached, are
	 * swallowed.
	 */
	public void showErrorMessage(final boolean image_cant_use) {
		handler.post(new Runnable() {
			public void run() {
				try {
					Toast.makeText(getActivity(), image_cant_use ? R.string.image_cannot_use : R.string.failed_connect, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void picasaService() {
		Activity activity = getActivity();
		mail = getArguments().getString("user_account");
		target = getArguments().getString("_display_name");
		id = getArguments().getString("picasa_id");
		size = Integer.parseInt(getArguments().getString("_size"));
		
		//画像ダウンロードを開始
		Uri uri = (Uri)getArguments().getParcelable("picasa_uri");
		try {
			progress.setProgress(0);
			// The returned connection is kept in con so that onPause can cancel it.
			con = PicasaService.connectPicasaGetImage(activity, activity.getContentResolver().openInputStream(uri), imagePicasaObserver);
		} catch (Exception e) {
			e.printStackTrace();
			// Failing to open the stream or start the connection is reported as an unusable image,
			// and the activity finishes with RESULT_CANCELED.
			showErrorMessage(true);
			getActivity().setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
	}
}
