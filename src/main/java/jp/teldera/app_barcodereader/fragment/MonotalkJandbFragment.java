/*
 * Shows a campaign web page in a WebView for one JAN code, with native start, submit and close
 * buttons and two ad areas around it. onCreateView reads the "jancode" and "url" arguments and
 * sets up a WebViewClient that sends custom-scheme and mail, phone and store links elsewhere and,
 * once a page finishes, shows the button that fits its URL. The WebChromeClient's file chooser
 * offers album or camera and keeps the page's callback in fileuploadCallback. onActivityResult
 * then shrinks the picked or captured image to a temporary JPEG, served through FileProvider,
 * before answering that callback. loadAdDelay1 fills the first ad area at creation, and
 * loadAdDelay2 swaps to the second area when the finished page loads. onDestroyView tears down the
 * WebView and answers any pending callback with null.
 */
package jp.teldera.app_barcodereader.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.MonotalkJandbActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdmobPreloadManager;
import jp.teldera.app_barcodereader.dialogfragment.ListDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * Fragment hosted by a BaseFragmentActivity, and for point awarding by a MonotalkJandbActivity;
 * the host also calls goBack and showCloseButton.
 */
public class MonotalkJandbFragment extends BaseFragment {

	private WebView webView;
	private ViewGroup baseLayout;
	private ProgressBar progressBar;
	private TextView loadingText;
	private TextView errorText;
	private Button startBtn;
	private Button submitBtn;
	private Button closeBtn;

	/**
	 * Comes from the "jancode" argument; the start button needs it to be non-empty, and while it
	 * is non-null goBack never walks the WebView history.
	 */
	private String jancode;
	/**
	 * Set when the camera option is picked and read back in onActivityResult; captureUri is the
	 * FileProvider URI given to the camera app as EXTRA_OUTPUT and is the fallback if resizing
	 * fails.
	 */
	private File captureFile;
	private Uri captureUri;

	/**
	 * Passed as both the width and the height bound when the sample size is chosen in resizeImage.
	 */
	private static final int IMAGE_RESIZE = 1500;
	/**
	 * The page's pending file chooser callback, at most one at a time; it is answered with null
	 * when replaced, cancelled, failed or when the view is destroyed, so the page is not left
	 * waiting.
	 */
	private ValueCallback<Uri[]> fileuploadCallback;

	// 広告
	private ViewGroup adArea1;
	private ViewGroup adArea2;
	/**
	 * Ad currently placed in an ad area; loadAdDelay2 replaces it, and onResume and onPause resume
	 * and pause whichever one is held.
	 */
	private AdProduct ad_product;

	/**
	 * Returns null after onDestroyView.
	 */
	public WebView getWebView() {
		return webView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState) {
		// Menu and function buttons are hidden only when the host is a BaseFragmentActivity; other
		// hosts are left as they are.
		Activity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
			fragmentActivity.setActionBarMenuVisible(View.GONE);
			fragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
		}
		baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_monotalk_jandb, container, false);
		webView = baseLayout.findViewById(R.id.webView);
		progressBar = baseLayout.findViewById(R.id.progressBar);
		loadingText = baseLayout.findViewById(R.id.loadingText);
		errorText = baseLayout.findViewById(R.id.errorText);
		startBtn = baseLayout.findViewById(R.id.startBtn);
		submitBtn = baseLayout.findViewById(R.id.submitBtn);
		closeBtn = baseLayout.findViewById(R.id.closeBtn);
		// Stays null when there are no arguments or no "url" key, and the campaign overview page
		// is then loaded instead.
		String targetUrl = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			jancode = bundle.getString("jancode");
			targetUrl = bundle.getString("url");
		}
		try {
			// WebView timers are process-wide, so this re-enables them in case they were paused
			// elsewhere; a failure is only printed.
			webView.resumeTimers();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		webView.setWebViewClient(new WebViewClient() {
			// Returning true keeps the WebView from loading the URL; every case not handled below,
			// including icontjandb hosts other than close and browser, returns false and loads
			// normally.
			@TargetApi(24)
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
				try {
					Uri uri = request.getUrl();
					String scheme = uri.getScheme();
					if ("icontjandb".equals(scheme)) {
						String host = uri.getHost();
						if ("close".equals(host)) {
							Activity activity = getActivity();
							if (activity != null) {
								activity.finish();
							}
							return true;
						}
						// getQueryParameter returns the decoded "url" value; if it is missing or
						// empty the request falls through to return false.
						if ("browser".equals(host)) {
							String url = uri.getQueryParameter("url");
							if (url != null && url.length() > 0) {
								showWebViewActivity(url);
								webView.stopLoading();
								return true;
							}
						}
					} else if ("mailto".equals(scheme)) {
						// These schemes are handed to other apps; if no app takes the intent,
						// startActivity throws, the catch prints it and the WebView is left to
						// load the URL itself.
						startActivity(new Intent(Intent.ACTION_SENDTO, uri));
						webView.stopLoading();
						return true;
					} else if ("tel".equals(scheme)) {
						startActivity(new Intent(Intent.ACTION_DIAL, uri));
						webView.stopLoading();
						return true;
					} else if ("market".equals(scheme)) {
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
						webView.stopLoading();
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			// Older overload; both overloads report the error to Crashlytics as a non-fatal
			// exception with the same message format.
			@Override
			public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				super.onReceivedError(webView, errorCode, description, failingUrl);
				try {
					String error = String.format(Locale.getDefault(), "Jandb WebView onReceivedError : (%d)%s : %s", errorCode, description, failingUrl);
					FirebaseCrashlytics.getInstance().recordException(new Exception(error));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@RequiresApi(23)
			@Override
			public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(webView, request, error);
				try {
					// getErrorCode and getDescription exist only from API 23.
					if (Build.VERSION.SDK_INT >= 23) {
						String url = request.getUrl().toString();
						int errorCode = error.getErrorCode();
						String description = error.getDescription().toString();
						String errorMessage = String.format(Locale.getDefault(), "Jandb WebView onReceivedError : (%d)%s : %s", errorCode, description, url);
						FirebaseCrashlytics.getInstance().recordException(new Exception(errorMessage));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				try {
					progressBar.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The overview page shows only the start button, the finished page shows only
					// submit and queues the ad swap, and any other page hides all three buttons.
					if (url.startsWith(ConnectConfig.GOODS_HOST + "forensic/forensic/iconit_monotalk_campaign_overview/")) {
						startBtn.setVisibility(View.VISIBLE);
						submitBtn.setVisibility(View.GONE);
						closeBtn.setVisibility(View.GONE);
					} else if (url.startsWith(ConnectConfig.URL_MONOTALK_CAMPAIGN_FINISHED)) {
						startBtn.setVisibility(View.GONE);
						submitBtn.setVisibility(View.VISIBLE);
						closeBtn.setVisibility(View.GONE);
						// Posted through handler, which onCreateView assigns, so the ad swap runs
						// after this callback returns.
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadAdDelay2();
							}
						});
					} else {
						startBtn.setVisibility(View.GONE);
						submitBtn.setVisibility(View.GONE);
						closeBtn.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);
				try {
					progressBar.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Consuming the long press keeps the WebView's own selection and context menu from
		// appearing.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true; // ロングタップを無効化
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
				final Context context = getContext();
				if (context == null) {
					return false;
				}
				// A callback still pending from an earlier request is cancelled before it is
				// replaced.
				if (fileuploadCallback != null) {
					fileuploadCallback.onReceiveValue(null);
				}
				fileuploadCallback = filePathCallback;
				ListDialogFragment listDialogFragment = new ListDialogFragment();
				listDialogFragment.setTitle(R.string.image_picker);
				ArrayList<Integer> iconList = new ArrayList<Integer>();
				iconList.add(android.R.drawable.ic_menu_gallery);
				iconList.add(android.R.drawable.ic_menu_camera);
				listDialogFragment.setIcons(iconList);
				ArrayList<CharSequence> itemList = new ArrayList<CharSequence>();
				itemList.add(getText(R.string.image_picker_album));
				itemList.add(getText(R.string.image_picker_camera));
				listDialogFragment.setItems(itemList);
				listDialogFragment.setListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int position) {
						try {
							// Position 0 is the album and 1 the camera, matching the order of
							// icons and items above; any other position cancels.
							switch (position) {
								case 0: {
									// The intent is built from the page's file chooser parameters,
									// and its result arrives in onActivityResult under
									// REQUEST_FILEUPLOAD.
									Intent intent = fileChooserParams.createIntent();
									startActivityForResult(intent, CommonType.REQUEST_FILEUPLOAD);
								}
								break;
								case 1: {
									// The camera writes the full image into this temp file in the
									// external cache through captureUri.
									captureFile = File.createTempFile("capture", ".jpg", context.getExternalCacheDir());
									captureUri = getFileUri(captureFile);
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
									startActivityForResult(intent, CommonType.REQUEST_OS_CAMERA);
								}
								break;
								default: {
									fileuploadCallback.onReceiveValue(null);
									fileuploadCallback = null;
								}
								break;
							}
						} catch (Exception e) {
							// Any failure, such as no app for the intent or no temp file, cancels
							// the pending callback and shows a toast.
							if (fileuploadCallback != null) {
								fileuploadCallback.onReceiveValue(null);
								fileuploadCallback = null;
							}
							Toast.makeText(activity, R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
				listDialogFragment.show(getParentFragmentManager(), null);
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Compatibility mode lets some plain-HTTP content load inside HTTPS pages.
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		if (targetUrl == null) {
			targetUrl = ConnectConfig.GOODS_HOST + "forensic/forensic/iconit_monotalk_campaign_overview/";
		}
		webView.loadUrl(targetUrl);
		startBtn.setVisibility(View.GONE);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String iconitId = User.getInstance().getIconitId();
					// Nothing happens unless both the JAN code and the user's iconit id are
					// non-empty; for example jancode "4901234567894" and id "ab c" give
					// URL_MONOTALK_CAMPAIGN_START + "4901234567894/ab+c", since URLEncoder turns
					// the space into +.
					if (jancode != null && jancode.length() > 0 && iconitId != null && iconitId.length() > 0) {
						String thankUrl = ConnectConfig.URL_MONOTALK_CAMPAIGN_START + URLEncoder.encode(jancode, "UTF-8") + "/" + URLEncoder.encode(iconitId, "UTF-8");
						webView.loadUrl(thankUrl);
						// The guide page opens in its own activity only the first time; if saving
						// the flag fails the error is only printed, so the guide can open again.
						if (!SettingsV4.getInstance().getMonotalkJandbHelpDone()) {
							showWebViewActivity(ConnectConfig.URL_MONOTALK_CAMPAIGN_GUIDE);
							try {
								SettingsV4.getInstance().setMonotalkJandbHelpDone(true);
								SettingsV4.getInstance().save();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		submitBtn.setVisibility(View.GONE);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled so taps can't repeat while points are awarded; only the listener given
				// to awardRakutenPoints enables it again, so under any other host it stays
				// disabled.
				if (submitBtn != null) {
					submitBtn.setEnabled(false);
				}
				FragmentActivity activity = getActivity();
				if (activity instanceof MonotalkJandbActivity) {
					((MonotalkJandbActivity) activity).awardRakutenPoints(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int position) {
							if (submitBtn != null) {
								submitBtn.setEnabled(true);
							}
						}
					});
				}
			}
		});
		closeBtn.setVisibility(View.GONE);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		});
		// 広告
		handler = new Handler();
		adArea1 = baseLayout.findViewById(R.id.ad_area);
		adArea2 = baseLayout.findViewById(R.id.ad_area2);
		// With the delete-ad flag set both ad areas are hidden and no ad is loaded.
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			adArea1.setVisibility(View.GONE);
			adArea2.setVisibility(View.GONE);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay1();
				}
			});
		}
		return baseLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseFragmentActivity) {
			BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
			fragmentActivity.setTitleBarVisible(View.VISIBLE);
			// The title bar and caption are set again on every resume.
			fragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.decode_result_title));
		}
		if (ad_product != null) {
			try {
				ad_product.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ad_product != null) {
			try {
				ad_product.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// The clients are detached before destroy so late callbacks no longer touch this
			// fragment's views, and the WebView is taken out of its parent first; afterwards
			// webView is null, so goBack catches the error and returns false.
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			unregisterForContextMenu(webView);
			if (webView.getParent() != null) {
				try {
					((ViewGroup) webView.getParent()).removeView(webView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		try {
			// A chooser still open when the view goes away is cancelled so the page is not left
			// waiting.
			if (fileuploadCallback != null) {
				fileuploadCallback.onReceiveValue(null);
			}
			fileuploadCallback = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 広告
		try {
			adArea1.removeAllViews();
			adArea2.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole inflated layout is passed to MyApplication.cleanupView after the ad areas are
		// emptied.
		MyApplication.cleanupView(baseLayout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		LogUtil.s("MonotalkJandbFragment::onActivityResult");

		// Without a pending callback there is nothing to answer.
		if (fileuploadCallback == null) {
			return;
		}

		if (requestCode == CommonType.REQUEST_FILEUPLOAD) {
			Uri uri = null;
			if (resultCode == Activity.RESULT_OK) {
				try {
					// A resized copy is preferred; on cancel or resize failure, parseResult
					// returns the chooser's own result, which is null when cancelled.
					uri = resizeImage(intent.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (uri != null) {
				fileuploadCallback.onReceiveValue(new Uri[]{uri});
			} else {
				fileuploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			}
			fileuploadCallback = null;
		} else if (requestCode == CommonType.REQUEST_OS_CAMERA) {
			Uri uri = null;
			if (resultCode == Activity.RESULT_OK) {
				try {
					// The EXIF-aware resize comes first; if it returns null the unresized capture
					// URI is sent, and a cancel or an exception sends null.
					uri = resizeImage(captureFile);
					if (uri == null) {
						uri = captureUri;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (uri != null) {
				fileuploadCallback.onReceiveValue(new Uri[]{uri});
			} else {
				fileuploadCallback.onReceiveValue(null);
			}
			fileuploadCallback = null;
		}
	}

	/**
	 * Reads only the bounds first, picks a sample size so the decoded image fits the IMAGE_RESIZE
	 * box, decodes it and re-encodes it with saveImage; a negative sample size or any failure
	 * yields null.
	 */
	private Uri resizeImage(Uri uri) {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		if (uri == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = ImageUtil.readBitmapOptions(uri);
			int sample = ImageUtil.getContainSampleSize(options.outWidth, options.outHeight, IMAGE_RESIZE, IMAGE_RESIZE);
			if (sample >= 0) {
				bitmap = ImageUtil.readBitmap(uri, sample);
			}
			if (bitmap != null) {
				uri = saveImage(bitmap);
			} else {
				uri = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			uri = null;
		} finally {
			// The bitmap can be recycled here because saveImage has already written it to disk.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return uri;
	}

	/**
	 * Same steps as the URI version, but it also rotates by the file's EXIF degrees; if the
	 * rotation gives null, the unrotated bitmap is saved.
	 */
	private Uri resizeImage(File file) {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		if (file == null) {
			return null;
		}
		Uri uri = null;
		String path = file.getAbsolutePath();
		Bitmap bitmap = null;
		Bitmap rotateBitmap = null;
		try {
			BitmapFactory.Options options = ImageUtil.readBitmapOptions(path);
			int sample = ImageUtil.getContainSampleSize(options.outWidth, options.outHeight, IMAGE_RESIZE, IMAGE_RESIZE);
			if (sample >= 0) {
				bitmap = ImageUtil.readBitmap(path, sample);
			}
			if (bitmap != null) {
				int rotate = ImageUtil.getExifDegrees(path);
				rotateBitmap = ImageUtil.rotateBitmap(bitmap, rotate);
				if (rotateBitmap != null) {
					uri = saveImage(rotateBitmap);
				} else {
					uri = saveImage(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			uri = null;
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (rotateBitmap != null) {
				rotateBitmap.recycle();
			}
		}
		return uri;
	}

	private Uri getFileUri(File file) {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		if (file == null) {
			return null;
		}
		// The authority is the package name plus ".provider", so a FileProvider must be declared
		// with exactly that authority.
		return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
	}

	/**
	 * Writes the bitmap to a new temp file in the external cache as JPEG at quality 70 on the 0 to
	 * 100 scale, and returns its content URI.
	 */
	private Uri saveImage(Bitmap bitmap) {
		Context context = getContext();
		if (context == null) {
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		Uri uri;
		try {
			File file = File.createTempFile("temp", ".jpg", context.getExternalCacheDir());
			FileOutputStream outputStream = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
				uri = getFileUri(file);
			} finally {
				// The stream is closed even when compress or getFileUri throws.
				outputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			uri = null;
		}
		return uri;
	}

	/**
	 * Opens the URL in a new MonotalkJandbActivity through the "url" extra, which this fragment's
	 * onCreateView reads; a null URL is ignored.
	 */
	private void showWebViewActivity(String targetUrl) {
		if (targetUrl == null) {
			return;
		}
		IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
		intent.setCallActivity(new ActivityInformation(MonotalkJandbActivity.class));
		intent.putExtra("url", targetUrl);
		intent.startActivity();
	}

	/**
	 * Called by the host; the null checks cover calls made before onCreateView has set the
	 * buttons.
	 */
	public void showCloseButton() {
		if (startBtn != null) {
			startBtn.setVisibility(View.GONE);
		}
		if (submitBtn != null) {
			submitBtn.setVisibility(View.GONE);
		}
		if (closeBtn != null) {
			closeBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only when it stepped back in the WebView history; it returns false when a JAN
	 * code was given, when there is no history or when the WebView is gone, so the caller then
	 * handles back itself.
	 */
	public boolean goBack() {
		if (jancode != null) {
			return false;
		}
		try {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 各タイミングでの広告読み込み
	// Jandb想定
	// 1. インプット画面読み込み時
	// 2. フィニッシュ画面読み込み時
	private void loadAdDelay1() {
		try {
			adArea1.setVisibility(View.VISIBLE);
			adArea2.setVisibility(View.GONE);
			// 広告
			AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
			if (admobPreloadManager != null) {
				// The input ad goes into the first area and is resumed; the second get for the
				// finish unit keeps no reference to its result.
				ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.MONOTALK_JANDB_INPUT);
				ad_product.intoView(adArea1);
				ad_product.resume();
				admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.MONOTALK_JANDB_FINISH);
			}
		} catch (Exception e) {
			LogUtil.e("loadAdDelay1", e.toString());
		}
	}

	private void loadAdDelay2() {
		try {
			// Checked again because this is reached from onPageFinished even when ads are turned
			// off.
			if (SettingsV4.getInstance().getDeleteAdFlag()) {
				return;
			}
			adArea1.setVisibility(View.GONE);
			adArea2.setVisibility(View.VISIBLE);
			AdmobPreloadManager admobPreloadManager = MyApplication.getMyApplication().getAdmobPreloadManager();
			if (admobPreloadManager != null) {
				// ad_product is replaced by the finish ad, so later lifecycle calls resume and
				// pause only this one.
				ad_product = admobPreloadManager.get(AdmobPreloadManager.UNIT_TYPE.MONOTALK_JANDB_FINISH);
				ad_product.intoView(adArea2);
				ad_product.resume();
			}
		} catch (Exception e) {
			LogUtil.e("loadAdDelay2", e.toString());
		}
	}
}
