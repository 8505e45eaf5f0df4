/*
 * Connects web-view image and video commands to the camera, the gallery and the video recorder,
 * then hands the result back as a JavaScript call or a listener callback. A setParameter method
 * stores one command's arguments and picks the edit or the upload flow. The take methods launch an
 * activity, and onActivityResult routes each result by request code. The edit flow goes through a
 * color picker, crop and ImageUploadActivity, then formats a JavaScript callback for setImage. The
 * upload flow prepares the image on a pool thread, may shrink or rotate it into a temporary JPEG,
 * and passes its Uri to onImageGallery. init, setEventListener and setProgress must run before any
 * result arrives, because the handler, listener and progress bar are used unchecked.
 */
package jp.teldera.app_barcodereader.connect;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.activity.ImageUploadActivity;
import jp.teldera.app_barcodereader.activity.VideoRecordActivity;
import jp.teldera.app_barcodereader.dialogfragment.ColorPickerDialogFragment;
import jp.teldera.app_barcodereader.fragment.BaseFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.basic.ThreadPoolManager;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;
import jp.teldera.app_barcodereader.web.WebParam;
import jp.teldera.app_barcodereader.zlibary.crop.CropImageActivity;

// ギャラリー系イベント実行
public class ConnectCameraGallery implements Serializable
{
	/**
	 * Only the command parameters survive serialization; the transient fields come back null, so
	 * init, setEventListener and setProgress must be called again afterwards.
	 */
	private static final long serialVersionUID = 7587029758589188432L;

	// CMDタイプ
	public static final int CMD_TYPE_EDIT = 0;
	/**
	 * cmd_type holds one of these; resultRequestCamera and resultRequestGallery branch on it to
	 * choose the crop or direct-upload flow (edit) or the resize-and-callback flow (upload).
	 */
	public static final int CMD_TYPE_UPLOAD = 1;

	// 出力設定
	private static final int OUTPUT_ICON_X = -1;
	/**
	 * These are passed as outputX and outputY in every crop request that setIntent builds.
	 */
	private static final int OUTPUT_ICON_Y = -1;

	// 最大出力設定
	public static final int OUTPUT_ICON_MAX_X = 500;
	public static final int OUTPUT_ICON_MAX_Y = 500;
	public static final int OUTPUT_COVER_MAX_X = 800;
	public static final int OUTPUT_COVER_MAX_Y = 300;

	// パラメータ
	private int cmd_type;
	/**
	 * The arguments stay as raw strings and are parsed only where used: ratio in setRatio, the min
	 * and max sizes in setIntentExtra, maxpixel in readyImageUpload. Each setParameter method
	 * overwrites only its own fields, so values from an earlier command can remain.
	 */
	private String cmd;
	private String mode;
	private String minw;
	private String minh;
	private String maxw;
	private String maxh;
	private String maxsec;
	private String maxpixel;
	private String ratio;
	private String callback;
	/**
	 * Set by the color picker listener before cropping starts, and sent to the crop activity as
	 * bgColor.
	 */
	private int color;

	// 引き渡し用
	private transient FragmentActivity activity;
	/**
	 * Only the upload flow uses progress: it is shown while a large or rotated image is decoded
	 * and hidden when the Uri is delivered or the work fails.
	 */
	private transient ProgressBar progress;
	private transient BaseFragment f;
	private transient Handler handler;
	private transient EventListener listener;

	/** コールバック用 */
	public interface EventListener
	{
		/**
		 * Receives a complete "javascript:callback('fileId');" string built in onActivityResult
		 * for image and movie uploads.
		 */
		void setImage(String js);
		void onImageGallery(Uri uri, long fileSize);
		void onVideoGallery(String fileName, long fileSize);
	}

	public void setEventListener(EventListener listener)
	{
		this.listener = listener;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one. Every delayed step in the class posts to that handler.
	 */
	public void init(BaseFragment f)
	{
		this.f = f;
		this.activity = (FragmentActivity)f.getActivity();
		this.handler = new Handler();
	}

	// editimagecmdのパラメータをセットします
	public void setParameter_editcmd(WebParam webParam)
	{
		this.mode = webParam.findArgValue("mode");
		this.maxw = webParam.findArgValue("maxwidth");
		this.maxh = webParam.findArgValue("maxheight");
		this.minw = webParam.findArgValue("minwidth");
		this.minh = webParam.findArgValue("minheight");
		this.ratio = webParam.findArgValue("ratio");
		this.callback = webParam.findArgValue("callback");
		this.maxsec = webParam.findArgValue("maxsec");
		// The command name is lower-cased. Unlike the upload setter, the arguments here are read
		// with findArgValue.
		this.cmd = webParam.getCmd().toLowerCase();
		this.cmd_type = CMD_TYPE_EDIT;

		LogUtil.s("editimage mode = " + mode);
		LogUtil.s("editimage minw = " + minw);
		LogUtil.s("editimage minh = " + minh);
		LogUtil.s("editimage ratio = " + ratio);
		LogUtil.s("editimage callback = " + callback);
		LogUtil.s("editimage maxsec = " + maxsec);
	}

	// uploadimageのパラメータをセットします
	public void setParameter_uploadcmd(WebParam webParam)
	{
		this.mode = webParam.findArgLowerValue("mode");
		this.callback = webParam.findArgLowerValue("callback");
		this.maxpixel = webParam.findArgLowerValue("maxpixel");
		this.cmd = webParam.getCmd().toLowerCase();
		this.cmd_type = CMD_TYPE_UPLOAD;
	}

	public void setProgress(ProgressBar progress)
	{
		this.progress = progress;
	}

	// 画像取得
	public void takePicture(BaseFragment f)
	{
		// mode is compared case-insensitively. A null mode, or any value other than camera or
		// gallery, launches nothing.
		if (this.mode != null && this.mode.toLowerCase().equals("camera")) {
			// If the camera permission is missing, a permission dialog is shown and nothing is
			// launched, so the command has to be sent again once the permission is granted.
			if (showPermissionDialogCamera() == false) {
				return;
			}

		    this.takePictureFromCamera(f);
		} else if (this.mode != null && this.mode.toLowerCase().equals("gallery")) {
		    this.takePictureFromGallery(f);
		}
	}

	// カメラ利用の許可をユーザに明示的にお願いします
	private boolean showPermissionDialogCamera()
	{
		boolean isOk;

		isOk = PermissionUtil.havePermission(this.activity, Manifest.permission.CAMERA);
		if (isOk == false) {
			PermissionUtil.showPermissionDialog(
					this.activity,
					this.activity.getSupportFragmentManager(),
					"",
					MyApplication.getResourceString(R.string.permission_use_camera_profile),
					new String[]{Manifest.permission.CAMERA},
					2011);
			return false;
		}

		return true;
	}

	// 動画取得
	public void takeMovie(BaseFragment f)
	{
		this.f = f;

        try
        {
            // maxsec goes to VideoRecordActivity as a string extra, unparsed. Any failure to start
            // it is only printed.
            IconitStackIntent intent = IconitStackIntent.createIntent(f.getActivity());
            intent.putExtra("maxsec", this.maxsec);
            intent.setCallActivity(new ActivityInformation(VideoRecordActivity.class));
            intent.startActivityForResult(f, CommonType.REQUEST_MOVIE_UPLOAD);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	// 動画選択
	public void takeVideoFromGallery(BaseFragment f)
	{
		this.f = f;
		LogicUtil.selectFromVideoGallery(f);
	}

	// カメラ
	public void takePictureFromCamera(BaseFragment f)
	{
	    this.f = f;
	    LogicUtil.takePicture(f);
	}

	// ギャラリー
	public void takePictureFromGallery(BaseFragment f)
	{
		this.f = f;
	    LogicUtil.selectFromGallery(f);
	}

	// Picasaからの選択かどうか取得します
	public boolean hasPicasaImage(Cursor c)
	{
		// getColumnIndex returns -1 when the column is absent, so the result only tells whether
		// the cursor has a picasa_id column, whatever its values.
		int picasaIndex = c.getColumnIndex("picasa_id");
		if (picasaIndex != -1) {
			return true;
		}

		return false;
	}

	// 画像アクティビティから戻って来た時の処理
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		LogUtil.out("ccc onActivityResult");
		// Cancelled or failed results fall through and are ignored, so no JavaScript callback
		// fires for them.
		if (resultCode == Activity.RESULT_OK) {
			LogUtil.out("ccc onActivityResult result_ok: isExist: " + (this.callback != null) + "  f_exist=" + (this.f != null) + "  l=" + (this.listener != null));

			switch (requestCode) {
				// カメラ
				case CommonType.REQUEST_CAMERA:
					resultRequestCamera(data);
					break;

				// ギャラリー
				case CommonType.REQUEST_GALLERY:
					resultRequestGallery(data);
					break;

				// 切り抜き
				case CommonType.REQUEST_CROP:
					// After cropping, the cropped image's Uri comes back as a string extra named
					// "uri" and goes to ImageUploadActivity with isRotated set. The 200 ms delay
					// runs this after onActivityResult returns. A missing extra throws inside the
					// runnable and shows the failure toast.
					handler.postDelayed(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {
							try {
								IconitStackIntent intent = IconitStackIntent.createIntent(ConnectCameraGallery.this.f.getActivity());
								intent.setData(Uri.parse(data.getExtras().getString("uri")));
								intent.putExtra("iconitId", User.getInstance().getIconitId());
								intent.putExtra("isRotated", true);
								intent.putExtra("isWebView", true);
								intent.setCallActivity(new ActivityInformation(ImageUploadActivity.class));
								intent.startActivityForResult(CommonType.REQUEST_IMAGE_UPLOAD);
							}
							catch (Exception e) {
								Toast.makeText(ConnectCameraGallery.this.f.getActivity().getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							LogUtil.out("ccc onActivityResult setImage");
						}
					}, 200);
					break;

				// アップロード
				case CommonType.REQUEST_IMAGE_UPLOAD:
					LogUtil.out("ccc onActivityResult");
					String fileId = data.getStringExtra("fileId");
					LogUtil.out("ConnectCameraGallery fileId = " + data.getStringExtra("fileId"));
					if (this.listener != null) {
						// Example: callback "onDone" and fileId "abc" give
						// "javascript:onDone('abc');". With no fileId extra, %s prints "null".
						String js = String.format("javascript:" + this.callback + "('%s');", fileId);
						this.listener.setImage(js);
					}
					break;

				// 動画ギャラリー
				case CommonType.REQUEST_VIDEO_GALLERY:
					resultRequestVideoGallery(data);
					break;

				// 動画カメラ
				case CommonType.REQUEST_MOVIE_UPLOAD:
					// A recorded movie returns through the same fileId-to-JavaScript path as an
					// uploaded image.
					LogUtil.out("ccc onActivityResult REQUEST_MOVIE_UPLOAD");
					String fileId2 = data.getStringExtra("fileId");
					LogUtil.out("ConnectCameraGallery fileId = " + data.getStringExtra("fileId"));
					if (this.listener != null) {
						String js = String.format("javascript:" + this.callback + "('%s');", fileId2);
						this.listener.setImage(js);
					}
					break;
			}
		}
	}

	// ギャラリー
	protected void resultRequestGallery (final Intent data) {
		try {

			// webview のeditimage経由での実行の場合
			if (this.cmd_type == ConnectCameraGallery.CMD_TYPE_EDIT) {
				// 切り抜きカットがある場合 -> カラーピッカー -> 切り抜き をします
				if (this.ratio != null) {
					final Uri uri = data.getData();
					// An empty gallery result is thrown here and reaches the outer catch, which
					// shows the failure toast.
					if (uri == null) {
						throw new Exception("image is null.");
					}

					final ColorPickerDialogFragment cPicker = new ColorPickerDialogFragment();
					cPicker.setColorPickerListener(new ColorPickerDialogFragment.ColorPickerListener() {
						public void onSetColor (int setColor) {
							ConnectCameraGallery.this.color = setColor;
							LogUtil.out("setColor = " + ConnectCameraGallery.this.color);

							IconitStackIntent intent = IconitStackIntent.createIntent(ConnectCameraGallery.this.f.getActivity());
							intent.setCallActivity(new ActivityInformation(CropImageActivity.class));
							ConnectCameraGallery.this.setIntent(intent, uri);
							intent.startActivityForResult(ConnectCameraGallery.this.f, CommonType.REQUEST_CROP);
						}
					});
					cPicker.show(ConnectCameraGallery.this.activity.getSupportFragmentManager(), null);
				}

				// 切り抜きカットが無い場合 -> 切り抜き無し でアップロードをします
				else {
					// With no ratio, the picked image goes straight to ImageUploadActivity without
					// cropping. The result comes back as REQUEST_IMAGE_UPLOAD.
					handler.postDelayed(new Runnable() {
						@SuppressWarnings("deprecation")
						public void run() {
							try {
								IconitStackIntent intent = IconitStackIntent.createIntent(ConnectCameraGallery.this.activity);
								intent.setData(data.getData());
								intent.putExtra("iconitId", User.getInstance().getIconitId());
								intent.putExtra("isWebView", true);
								intent.setCallActivity(new ActivityInformation(ImageUploadActivity.class));
								intent.startActivityForResult(CommonType.REQUEST_IMAGE_UPLOAD);
							}
							catch (Exception e) {
								Toast.makeText(ConnectCameraGallery.this.f.getActivity().getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
							LogUtil.out("ccc onActivityResult setImage");
						}
					}, 200);
				}
			}
			// webview のuploadimage経由での実行の場合
			else {
				// FragmentのUIスレッドを使ってメソッドを実行する
				this.f.setOnceRunnable(new Runnable() {
					public void run() {

						// 画像の準備はスレッドで実行します
						ThreadPoolManager.getInstance().allocate(
								new Runnable() {
									public void run() {
										try {
											Uri uri = data.getData();
											ConnectCameraGallery.this.readyImageUpload(uri);
										}
										catch (Throwable e) {
											e.printStackTrace();
											handler.post(new Runnable() {
												public void run() {
													progress.setVisibility(View.GONE);
													Toast.makeText(ConnectCameraGallery.this.f.getActivity().getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}
						).start();
					}
				});
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(f.getActivity().getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
		}
	}

	// 動画選択
	protected void resultRequestVideoGallery(Intent data)
	{
		// With no listener, the video result is dropped without querying anything.
		if (this.listener != null) {
			long fileSize;
			String fileName = null;
			fileSize = 0;

			// コンテントリゾルバの利用
			Cursor cursor = MyApplication.getMyApplication().getContentResolver().query(data.getData(), new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			try {
				if (cursor != null) {
					cursor.moveToFirst();
					fileName = cursor.getString(0);
					if (fileName != null) {
						File file = new File(fileName);
						if (file.exists() == true) {
							fileSize = file.length();
						}
					}
					cursor.close();
				}
			}
			catch (Exception e) {
				;
			}

			this.listener.onVideoGallery(fileName, fileSize);
		}
	}

	// カメラ
	protected void resultRequestCamera (final Intent data) {
		// The camera result ignores data. The photo is read from the fixed file name
		// attach_picture.jpg.
		if (this.cmd_type == ConnectCameraGallery.CMD_TYPE_EDIT) {
			// 切り抜きがあるなら カラーピッカー　=> 切り抜き
			if (this.ratio != null) {
				handler.postDelayed(new Runnable() {
					public void run() {
						LogUtil.out("handler::post = start: f=" + (ConnectCameraGallery.this.f != null));
						final ColorPickerDialogFragment cPicker = new ColorPickerDialogFragment();
						cPicker.setColorPickerListener(new ColorPickerDialogFragment.ColorPickerListener() {
							public void onSetColor (int setColor) {
								ConnectCameraGallery.this.color = setColor;

								try {
									IconitStackIntent intent = IconitStackIntent.createIntent(ConnectCameraGallery.this.activity);
									intent.setCallActivity(new ActivityInformation(CropImageActivity.class));
									// FileProvider needs a provider declared in the manifest with
									// the authority packageName + ".provider"; otherwise
									// getUriForFile throws and is only printed here.
									File tmp = new File(ConnectCameraGallery.this.activity.getExternalCacheDir(), "attach_picture.jpg");
									Uri uri =
											FileProvider.getUriForFile(
													ConnectCameraGallery.this.f.getActivity(),
													ConnectCameraGallery.this.activity.getPackageName() + ".provider",
													tmp);
									ConnectCameraGallery.this.setIntent(intent, uri);
									intent.startActivityForResult(ConnectCameraGallery.this.f, CommonType.REQUEST_CROP);

									LogUtil.out("handler::post = end");
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						try {
							cPicker.show(ConnectCameraGallery.this.activity.getSupportFragmentManager(), null);
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 200);
			}
			// 切り抜きが無いならエディターへ
			else {
				handler.postDelayed(new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						try {
							IconitStackIntent intent = IconitStackIntent.createIntent(ConnectCameraGallery.this.activity);
							File tmp = new File(ConnectCameraGallery.this.activity.getExternalCacheDir(), "attach_picture.jpg");
							Uri uri =
									FileProvider.getUriForFile(
											ConnectCameraGallery.this.f.getActivity(),
											ConnectCameraGallery.this.activity.getPackageName() + ".provider",
											tmp);
							intent.setData(uri);
							intent.putExtra("iconitId", User.getInstance().getIconitId());
							intent.putExtra("isWebView", true);
							intent.setCallActivity(new ActivityInformation(ImageUploadActivity.class));
							intent.startActivityForResult(CommonType.REQUEST_IMAGE_UPLOAD);
						}
						catch (Exception e) {
							Toast.makeText(ConnectCameraGallery.this.f.getActivity().getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						LogUtil.out("ccc onActivityResult setImage");
					}
				}, 200);
			}
		}
		else {
			// Upload flow: the photo is taken from attach_picture.jpg under LogicUtil's temporary
			// storage path as a file Uri, not from the cache directory the edit flow uses.
			this.f.setOnceRunnable(new Runnable() {
				public void run() {
					ThreadPoolManager.getInstance().allocate(
							new Runnable() {
								public void run() {
									try {
										File file= new File(LogicUtil.getExternalApplicationTmpStoragePath(), "attach_picture.jpg");
										Uri uri = Uri.fromFile(file);
										ConnectCameraGallery.this.readyImageUpload(uri);
									}
									catch (Throwable e) {
										e.printStackTrace();
										handler.post(new Runnable() {
											public void run() {
												progress.setVisibility(View.GONE);
												Toast.makeText(ConnectCameraGallery.this.f.getActivity().getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							}
					).start();
				}
			});
		}
	}

	/**
	 * Runs on a worker thread. It may replace target with a shrunken or rotated copy, then always
	 * posts the final Uri to onImageGallery. A maxpixel that is not a number throws
	 * NumberFormatException to the caller, which shows the failure toast.
	 */
	protected void readyImageUpload(Uri target) throws Exception {

		Uri uri = target;
		Bitmap bm = null;

		// 必要ならリサイズ判定
		if (this.maxpixel != null) {
			LogUtil.s(">>リサイズ判定をします");
			int limit_longtune = Integer.parseInt(this.maxpixel);
			// A limit of zero or below skips all processing and passes the original Uri. Example:
			// maxpixel "1000" with a 3000x2000 photo is resized; an 800x600 photo is only redrawn
			// if EXIF asks for a rotation.
			if (limit_longtune > 0) {
				int orientationValue = ImageUtil.getExifDegreesByUri(uri);
				Matrix m = null;
				// The rotation matrix is built only for a non-zero EXIF angle. A null matrix on
				// the small-image path means the original is used untouched.
				if (orientationValue != 0) {
					m = new Matrix();
					m.preRotate(orientationValue);
				}
				int w,h;
				// Only the dimensions are read here, before any full decode. They decide whether
				// resizing is needed at all.
				BitmapFactory.Options options = ImageUtil.readBitmapOptions(uri);
				w = options.outWidth;
				h = options.outHeight;
				LogUtil.s(">>選択された画像: w=" + w + "  h=" + h);

				// 大きい場合だけリサイズ処理
				if (w > limit_longtune || h > limit_longtune) {
					handler.post(new Runnable() {
						public void run() {
							progress.setVisibility(View.VISIBLE);
						}
					});
					// The source is decoded with readBitmap(uri, 2) before calculateFitSize's
					// target size and the rotation are applied.
					Bitmap fitBm = ImageUtil.readBitmap(uri, 2);
					Point p = ImageUtil.calculateFitSize(limit_longtune, w, h);
					LogUtil.s(">>リサイズをします: w=" + p.x + "  h=" + p.y);
					bm = ImageUtil.resizeBitmap(fitBm, p.x, p.y, m);
					// resizeBitmap may return its input, so the source is recycled only when a new
					// bitmap came back; otherwise the result itself would be freed.
					if (!fitBm.equals(bm)) {
						fitBm.recycle();
					}

				// 大きくない場合は回転が必要な時だけ処理
				} else {

					if (m != null) {
						handler.post(new Runnable() {
							public void run() {
								progress.setVisibility(View.VISIBLE);
							}
						});
						LogUtil.s(">>等倍リサイズします");
						Bitmap b1 = ImageUtil.readBitmap(uri);
						bm = ImageUtil.resizeBitmap(b1, b1.getWidth(), b1.getHeight(), m);
						if (!b1.equals(bm)) {
							b1.recycle();
						}
					} else {
						LogUtil.s(">>そのままの画像を利用します");
					}
				}
			}
		}

		// アプリの一時領域にファイルを作成します。
		if (bm != null) {
			// Any processed bitmap overwrites attach_picture.jpg in temporary storage as a
			// quality-100 JPEG. The Uri is switched to that file even if writing fails.
			uri = Uri.fromFile(new File(LogicUtil.getExternalApplicationTmpStoragePath(), "attach_picture.jpg"));
			try {
				ContentResolver cr = MyApplication.getMyApplication().getContentResolver();
				OutputStream os = cr.openOutputStream(uri);
				if (os != null) {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.close();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			bm.recycle();
		}

		// 値を渡します
		final Uri url = uri;
		// The listener is always told the size is 0. A null listener throws inside the try and
		// shows the failure toast instead.
		handler.postDelayed(new Runnable() {
			public void run() {
				try {
					progress.setVisibility(View.GONE);
					ConnectCameraGallery.this.listener.onImageGallery(url, 0);
				}
				catch (Exception e) {
					Toast.makeText(ConnectCameraGallery.this.f.getActivity().getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, 0);
	}

	// カラー選択後の出力値を設定します
	private boolean setRatio (Bundle bundle) {
		// Example: "16:9" sets aspectX 16 and aspectY 9 and returns true. "1:" is too short and
		// "16:" splits into one part, so both return false and the caller's default aspect is
		// used.
		if (this.ratio != null && this.ratio.length() >= 3) {
			String[] ratios = this.ratio.split(":");
			if (ratios != null && ratios.length >= 2) {
				bundle.putInt("aspectX", Integer.parseInt(ratios[0]));
				bundle.putInt("aspectY", Integer.parseInt(ratios[1]));
				return true;
			}
		}
		return false;
	}

	// 切り抜き用のパラメータをインテントに設定します
	private void setIntent(Intent intent, Uri uri) {
		// 出力設定をします
		Bundle bundle = new Bundle();

		// These keys are the crop parameters read by CropImageActivity. The default aspect 1:1
		// applies only when ratio does not parse.
		bundle.putParcelable("image-uri", uri);
		bundle.putString("crop", "true");
		this.setIntentExtra(bundle, OUTPUT_ICON_X, OUTPUT_ICON_Y, 1, 1);
		bundle.putBoolean("scale", true);
		bundle.putInt("bgColor",color);
		intent.putExtras(bundle);
	}

	private void setIntentExtra(Bundle bundle, int ox, int oy, int ax, int ay) {
		bundle.putInt("outputX", ox);
		bundle.putInt("outputY", oy);
		if (this.setRatio(bundle) == false) {
			bundle.putInt("aspectX", ax);
			bundle.putInt("aspectY", ay);
		}
		// The min and max sizes are added only when present and numeric; bad values are silently
		// left out, so the crop activity never sees them.
		if (this.minw != null && this.minw.length() > 0) {
			try {
				bundle.putInt("minw", Integer.parseInt(this.minw));
			}catch (Exception e){}
		}
		if (this.minh != null && this.minh.length() > 0) {
			try {
				bundle.putInt("minh", Integer.parseInt(this.minh));
			}catch (Exception e){}
		}
		if (this.maxw != null && this.maxw.length() > 0) {
			try {
				bundle.putInt("maxw", Integer.parseInt(this.maxw));
			}catch (Exception e){}
		}
		if (this.maxh != null && this.maxh.length() > 0) {
			try {
				bundle.putInt("maxh", Integer.parseInt(this.maxh));
			}catch (Exception e){}
		}
	}

	/**
	 * After reset, result paths that check the listener skip their callback. The paths that use f
	 * need init or a take method to set it again first.
	 */
	public void reset()
	{
		this.f = null;
		this.listener = null;
	}
}
