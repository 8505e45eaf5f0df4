/*
 * Static helpers shared by the app's screens. They resolve and create external storage folders and
 * launch camera, gallery and contact pickers for a fragment. They also turn a scanned BaseAction
 * into the matching intent, dialog or in-app screen, decode a barcode from an image URI, and
 * provide string, locale, calendar and encoding routines. The class keeps no state, and folder
 * paths are rebuilt on every call from environment variables, Environment and the application
 * context from MyApplication. takeAction is the central dispatcher: it writes a touch log for
 * entity icons, then branches on the action's type string, with runBrowser and runWebView as its
 * private helpers. The picker methods start activities for a result, so the calling fragment must
 * handle the matching CommonType request codes in onActivityResult.
 */
package jp.teldera.app_barcodereader.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.ConfirmActivity;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.activity.HelpActivity;
import jp.teldera.app_barcodereader.activity.ImageActivity;
import jp.teldera.app_barcodereader.activity.TextActivity;
import jp.teldera.app_barcodereader.activity.VideoActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.dialogfragment.EmailActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.EmailSelectActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.FunctionActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.PhoneNumberActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.PhoneNumberSelectActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.ShopActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.UnknownActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.UrlActionDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.AppData;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.icon.LocalizableData;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.URLInfo;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.result.DecodeResult;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.parser.ParseItem;
import jp.teldera.app_barcodereader.parser.ParseResult;

/**
 * ロジックユーティリティクラス
 * 画面にそのもの作用するもの以外のユーティリティメソッド詰め合わせ
 *
 */
public class LogicUtil {

    /**
     * テキストのコピー
     * @param text
     * @return
     */
    public static String copy_string(String text)
    {
        // Returns a distinct String object holding the same characters, so the result is never the
        // caller's own instance; null passes through as null.
        if(text != null){
            return new String(text);
        }else{
            return null;
        }
    }

    /**
     * 指定のリクエストIDのURLInfoの取得
     * @param listAchsync
     * @param reqId
     * @return
     */
    public static URLInfo findURLInfoByRequestId(ArrayList<URLInfo> listAchsync, String reqId){
        // Linear scan that returns the first entry whose reqId equals the given id, so with
        // duplicate ids the earliest entry wins; an empty list or no match yields null.
        for(URLInfo info: listAchsync){
            if(info.reqId.equals(reqId)){
                return info;
            }
        }
        return null;

    }

    /**
     * 親ビューから自身を外す
     * @param view
     */
    public static void removeParentfromChild(ViewGroup view)
    {
        // The parent is cast to ViewGroup, so the view must currently be attached to a ViewGroup
        // parent; once detached it can be added to another container.
        ViewGroup viewGroup = (ViewGroup)view.getParent(); // 親を取得
        viewGroup.removeView(view); // 親から外す
    }

    /**
     * 外部ストレージパスの取得
     * @return
     */
    public static String getExternalStoragePath(){

        // The root is chosen per manufacturer string: one manufacturer goes straight to the
        // EXTERNAL_STORAGE lookup, while every other device first tries EXTERNAL_ALT_STORAGE and
        // then EXTERNAL_STORAGE2, each accepted only if that directory is writable.
        if (android.os.Build.MANUFACTURER.equals("HTC")) {
            // 端末がHTCの場合はsdcardの内容を取得する
            String sdcard1 = System.getenv("EXTERNAL_STORAGE");
            // When the environment variable is absent, the platform's primary external storage
            // directory is used instead.
            if (sdcard1 == null) {
                sdcard1 = Environment.getExternalStorageDirectory().getPath();
            }
            // A nested ext_sd folder is preferred when it exists; for example
            // EXTERNAL_STORAGE=/sdcard with /sdcard/ext_sd present returns /sdcard/ext_sd,
            // otherwise /sdcard.
            String sdext = sdcard1 + "/ext_sd";
            File sdextFile = new File(sdext);
            if (sdextFile.exists()) {
                return sdextFile.getPath();
            } else {
                return sdcard1;
            }
        } else {
            // "EXTERNAL_ALT_STORAGE"を取得
            String path = System.getenv("EXTERNAL_ALT_STORAGE");
            // canWrite rejects a variable that names a missing or read-only directory; a null
            // variable or an unwritable path falls through to the next candidate.
            if (path != null && new File(path).canWrite()) {
                return path;
            } else {
                // "EXTERNAL_STORAGE2"を取得
                String path2 = System.getenv("EXTERNAL_STORAGE2");
                if (path2 != null && new File(path2).canWrite()) {
                    return path2;
                }

                // "EXTERNAL_STORAGE"を取得
                String sdcard1 = System.getenv("EXTERNAL_STORAGE");
                if (sdcard1 == null) {
                    sdcard1 = Environment.getExternalStorageDirectory().getPath();
                }
                // Same ext_sd preference as the first branch, so both branches share an identical
                // final fallback.
                String sdext = sdcard1 + "/ext_sd";

                File sdextFile = new File(sdext);

                if (sdextFile.exists()) {
                    return sdextFile.getPath();
                } else {
                    return sdcard1;
                }
            }
        }
    }

    /**
     * アプリケーション外部ストレージパスの取得
     * @return
     */
    public static String getExternalApplicationStoragePath(){

        // The folder is named after the application package and sits under whatever root
        // getExternalStoragePath picks, so its location follows any change in the environment
        // variables or mounts.
        String appExternalStoragePath = getExternalStoragePath()+"/" + MyApplication.getMyApplication().getPackageName();

        // The mkdirs result is not checked and any exception is only printed, so the path is
        // returned whether or not the folder now exists.
        try {
            File folder = new File(appExternalStoragePath);
            if (folder.exists() == false) {
                folder.mkdirs();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        return appExternalStoragePath;
    }

    /**
     * イメージ一時保存パスの取得
     * @return
     */
    public static String getExternalApplicationImageTemporaryPath(){
        // Delegates with folder creation enabled.
        return getExternalApplicationImageTemporaryPath(true);
    }

    public static String getExternalApplicationImageTemporaryPath(boolean option){

        // With option false only the path string is built and the image_temps folder is not
        // created; getExternalApplicationStoragePath still creates the parent application folder
        // either way.
        String imagePath= getExternalApplicationStoragePath()+"/image_temps";

        try {
            if (option)
            {
                File folder = new File(imagePath);
                if (folder.exists() == false) {
                    folder.mkdirs();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }


        return imagePath;
    }

    /**
     * アプリケーションの一時ストレージパスの取得
     * @return
     */
    public static String getExternalApplicationTmpStoragePath(){

        // Unlike the methods above, this uses the app-specific external files directory of the
        // application context; the tmp subfolder is created on demand, so every delete helper
        // below also recreates an empty folder if it was missing.
        File folder = new File(MyApplication.getMyApplication().getExternalFilesDir(null).getPath() + "/tmp");
        if (folder.exists() == false) {
            folder.mkdirs();
        }

        return folder.getPath();
    }

    /**
     * アプリケーションのローカルギャラリーからの削除
     * @param path
     */
    public static void removeExternalApplicationImageGallery(String path){
        // Removes an image from both the media index and the disk: the MediaStore row is looked up
        // by its DATA path so galleries stop listing it, then the file itself is deleted.
        File deleteImage = new File(path);
        if (deleteImage.exists()) {

            String[] IMAGE_PROJECTION = new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
            Cursor c = MyApplication.getMyApplication().getApplicationContext().getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_PROJECTION, MediaStore.Images.Media.DATA + " = ?", new String[] {path}, null);

            // The file delete runs whenever the query returned a cursor, even with zero matching
            // rows, but is skipped when the query returned null.
            if (c != null) {
                if (c.getCount() != 0) {
                    c.moveToFirst();
                    try {
                        // Builds the row's content URI by appending its _ID to the external images
                        // URI; any failure while deleting the row is swallowed, so the file delete
                        // below still runs.
                        Uri u = ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(),
                                c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID))).build();
                        MyApplication.getMyApplication().getApplicationContext().getContentResolver()
                                .delete(u, null, null);
                    }
                    catch(Exception ex)
                    {

                    }
                }

                deleteImage.delete();

            }
        }
    }

    /**
     * アプリケーションの一時ストレージからのイメージの削除
     * @param fileName
     */
    public static void deleteExternalTmpImage(String fileName)
    {
        // Alias that resolves the name against the tmp folder.
        deleteExternalApplicationTmpStorage(fileName);
    }

    /**
     * アプリケーションの一時ストレージからの指定ファイルの削除
     * @param fileName
     */
    public static void deleteExternalApplicationTmpStorage(String fileName)
    {
        // The name is joined to the tmp folder path with a slash; a missing file is ignored and
        // the delete result is not checked.
        File deleteFile = new File(getExternalApplicationTmpStoragePath() + "/" + fileName);
        if (deleteFile.exists()) {
            deleteFile.delete();
        }
    }

    /**
     * アプリケーションの一時ストレージ上の全ファイルの削除
     */
    public static void deleteAllExternalApplicationTmpStorage()
    {
        // Deletes each direct entry of the tmp folder; File.delete removes only files and empty
        // directories, so a non-empty subfolder stays behind.
        File tmpFolder = new File(getExternalApplicationTmpStoragePath());
        File[] files = tmpFolder.listFiles();
        for(int i = 0; i < files.length; i++)
        {
            File tmpFile = files[i];
            tmpFile.delete();
        }
    }



	/**
	 * 画像撮影のアプリの呼び出し
	 * @param fragment
	 */
    public static void takePicture(final Fragment fragment)
    {
    	try{
            // Capture is attempted only while external storage is mounted; otherwise a toast is
            // shown and nothing is started.
            if(Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
                Intent intent = new Intent( "android.media.action.IMAGE_CAPTURE");
                final Activity activity = fragment.getActivity();
                // 撮影画像の保存先ファイル
                final File cache = new File(activity.getExternalCacheDir(), "attach_picture.jpg");
                // 第2引数 authority はマニフェストで指定したのと同じ
                final Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cache);
                // The camera app writes the photo to the fixed attach_picture.jpg in the external
                // cache through the FileProvider URI, so each capture overwrites the previous one,
                // and the fragment's REQUEST_CAMERA handler finds the image in that file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                fragment.startActivityForResult( intent, CommonType.REQUEST_CAMERA );
            }
            else {
                Toast.makeText( fragment.getActivity(), R.string.sd_card_error, Toast.LENGTH_SHORT ).show();
            }
        }
        //撮影アクティビティが存在しない
        catch ( ActivityNotFoundException e ) {
            // Raised when no installed app handles the capture action.
            Toast.makeText( fragment.getActivity(), R.string.activity_not_found_error, Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * ギャラリー選択のアプリの呼び出し
     * @param fragment
     */
    public static void selectFromGallery( final Fragment fragment )
    {
    	try {
            Intent photoPickerIntent = new Intent();

            // API 33 and later use the system photo picker action, while older releases fall back
            // to a generic pick intent; both are limited to image MIME types, and the result
            // returns with REQUEST_GALLERY.
            if (Build.VERSION.SDK_INT >= 33 /*Build.VERSION_CODES.TIRAMISU*/) {

                photoPickerIntent.setAction(MediaStore.ACTION_PICK_IMAGES);

            }
            else {
                photoPickerIntent.setAction(Intent.ACTION_PICK);
            }

            photoPickerIntent.setType("image/*");
            fragment.startActivityForResult( photoPickerIntent , CommonType.REQUEST_GALLERY);
        }
        //ギャラリーアクティビティが存在しない
        catch ( ActivityNotFoundException e ) {
            Toast.makeText( fragment.getActivity(), R.string.activity_not_found_error, Toast.LENGTH_SHORT ).show();
        }
    }


    /**
     * 動画ギャラリー選択のアプリの呼び出し
     * @param fragment
     */
    public static void selectFromVideoGallery( final Fragment fragment )
    {
        try {
            Intent intent = new Intent();
            // Always uses the generic pick action for video MIME types at every API level; the
            // result returns with REQUEST_VIDEO_GALLERY.
            intent.setType("video/*");
            intent.setAction(Intent.ACTION_PICK);
            fragment.startActivityForResult(intent, CommonType.REQUEST_VIDEO_GALLERY);
        }
        //ギャラリーアクティビティが存在しない
        catch ( ActivityNotFoundException e ) {
            Toast.makeText( fragment.getActivity(), R.string.activity_not_found_error, Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * アドレスブックを呼び出す
     * @param fragment
     */
    public static void referenceAddressBook(Fragment fragment)
    {
    	try{
    		// Opens the contacts picker, and the chosen contact URI returns to the fragment with
    		// REQUEST_REFERENCE; any exception, not only a missing activity, shows the same toast.
    		Intent addressIntentX = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        	fragment.startActivityForResult(addressIntentX, CommonType.REQUEST_REFERENCE);
    	}
    	catch(Exception e)
    	{
    		Toast.makeText( fragment.getActivity(), R.string.activity_not_found_error, Toast.LENGTH_SHORT ).show();
    	}
    }

    /**
     * 文字コード名がShift_JISを示すかのチェック
     * @param charset
     * @return
     */
	public static boolean containShiftJIS_charset(String charset)
	{

		// True when the name contains shift-jis or shift_jis in any letter case anywhere, or
		// contains sjis after lower-casing; for example Shift_JIS, x-sjis and SJIS match, while
		// windows-31j does not.
		String regex = "shift[-_]jis";
		Pattern regExp = Pattern.compile(regex,Pattern.CASE_INSENSITIVE);
		Matcher m = regExp.matcher(charset);
		if (!m.find()) {
			if(charset.toLowerCase().contains("sjis"))
			{
				return true;
			}

			return false;
		}
		return true;
	}


	/**
	 * アクションの実行
	 * @param context
	 * @param action
	 * @param icon
	 */
    public static void takeAction(final BaseFragmentActivity context, BaseAction action, BaseIconV4 icon) {

    	// The branches below compare this string with case-sensitive equals, so only the exact
    	// spellings are handled and any other value ends in the unknown-action dialog.
    	String type = action.getType();

    	LogUtil.s(">>click action="+type);

		// アクション履歴を残す
		if(icon != null && icon.getType().equals("Entity")){
            // Only icons of type Entity are logged. A non-empty action id is recorded as a touch
            // action, the iconit id is recorded only when that id is null or empty, and nothing is
            // logged when both are missing.
            if ((action.getActionId() != null && action.getActionId().length() > 0)) {
                LogManager logManager = LogManager.getInstance();
                logManager.addLogByTouchAction(action.getActionId());
            }
            else if(icon.hasIconitId()){
                // アクションIDが無い場合は、iconit_idを記録する
                LogManager logManager = LogManager.getInstance();
                logManager.addLogByTouchGM(icon.getIconitId());
            }
		}

		// Dialog-based types pass the whole action in the fragment's arguments under a
		// type-specific key; the cast requires the context to be a FragmentActivity.
		if(type.equals("Tel")) {
    		// 電話
    		PhoneNumberActionDialogFragment phoneNumberActionDialog = new PhoneNumberActionDialogFragment();
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("phoneNumber", action);
    		phoneNumberActionDialog.setArguments(bundle);
    		DialogUtil.showDialogFragment((FragmentActivity) context, phoneNumberActionDialog);
    	} else if(type.equals("Mail") || type.equals("MailTo")) {
    		// Email
    		EmailActionDialogFragment emailActionDialog = new EmailActionDialogFragment();
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("mail", action);
    		emailActionDialog.setArguments(bundle);
    		DialogUtil.showDialogFragment((FragmentActivity) context, emailActionDialog);
    	} else if(type.equals("URL")){
            // The flag is true when the confirm parameter equals no in any case; then, like
            // autoStart, the URL opens directly in an external handler with no dialog and no
            // in-app WebView.
            String confirm = action.getParams().getConfirm();
            // confirm が "no" の場合は確認なしで開く
            boolean isConfirm = false;
            if (confirm != null && confirm.toLowerCase().equals("no")) {
                isConfirm = true;

            }
    		if(action.autoStart || isConfirm)
    		{
    			try {
	    			String data = action.getParams().getData();
	    			String url = data;

	    			if (data.toLowerCase().startsWith("http://")) {
	    				url = "http://" + data.substring(7);
	    			}
	    			else if (data.toLowerCase().startsWith("https://")) {
	    				url = "https://" + data.substring(8);
	    			}
					else if (data.toLowerCase().startsWith("http\\://")) {
						url = "http://" + data.substring(8);
					}
					else if (data.toLowerCase().startsWith("https\\://")) {
						url = "https://" + data.substring(9);
					}

	    			// Any failure here, including null data or no handler for the URI, ends in the
	    			// same not-found toast.
	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

					context.startActivity(intent);


				} catch (Exception e) {
                    Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
				}

    		}else{
    			// When not opening directly, two fixed destinations always go through the URL
    			// action dialog whatever the browser setting. Other non-null data follow
    			// SettingsV4: 0 opens the in-app WebView, 1 the dialog, and any other value the
    			// WebView.
    			String data = action.getParams().getData();
    			if (data != null && data.startsWith("https://tripnscan.com/")) {
					LogicUtil.runBrowser(action, context);
				}
                else if (data != null && data.contains("zigenchat.com")) {
                    LogicUtil.runBrowser(action, context);
                }

				else if(data != null){

                    int webSettings = SettingsV4.getInstance().getBrowserSettings();


                    if(webSettings == 0) //ネイティブのWebViewを利用する
                    {
                        LogicUtil.runWebView(context,action);
                    }
                    else if(webSettings == 1) // ブラウザを利用する
                    {
                        LogicUtil.runBrowser(action, context);
                    }
                    else //default
                    {
                        LogicUtil.runWebView(context,action);
                    }

    			}
				else
				{
					Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
				}
    		}


    	} else if(type.equals("Appli")) {
    		// アプリ起動
    		for(AppData param : action.getParams().getPlatform()) {
    			// Each platform entry of type Android is handled in turn, so several such entries
    			// launch several apps; entries for other platforms are ignored.
    			if(param.getType().equals("Android")){
    				// Android専用
    				PackageManager packageManager = MyApplication.getMyApplication().getPackageManager();
    		    	try {
    			    	// getPackageInfo acts as the installed check: it throws
    			    	// NameNotFoundException for a missing package, which moves control to the
    			    	// fallback URL below.
    			    	packageManager.getPackageInfo(param.getPackageName(), PackageManager.GET_ACTIVITIES);

                        // An installed package can still lack a launcher activity, in which case
                        // the intent is null and the toast is shown.
                        final Intent intent = packageManager.getLaunchIntentForPackage(param.getPackageName());
                        if(intent != null) {
                            intent.setAction(Intent.ACTION_MAIN);
                            // These flags start the other app in its own task rather than on top
                            // of this app's task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            context.startActivity(intent);
                        }else{
                            Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
                        }
    			    }
    		    	catch(PackageManager.NameNotFoundException e)
    			    {
    			    	// 未インストールの場合は指定URLを開く
    			    	try{

    			    		// A null or unusable fallback URL, or a URI no app handles, is caught
    			    		// and shown as the not-found toast.
    			    		Uri uri = Uri.parse(param.getUrl());
    						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    						context.startActivity(intent);
    			    	}
    			    	catch(Exception ee)
    			    	{
                            Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
    			    	}
    			    }
    			}
    		}

    	} else if(type.equals("Book")) {
    		// 本
			IconitStackIntent bookIntent = IconitStackIntent.createIntent(context);
			// Book, Image and Movie open in-app screens through IconitStackIntent with the action
			// under the action key; Book uses WebViewActivity without waiting for a result.
			bookIntent.setCallActivity(new ActivityInformation(WebViewActivity.class));
    		bookIntent.putExtra("action", action);
    		bookIntent.startActivity();
    	} else if(type.equals("Image")) {
    		// 画像
			IconitStackIntent imageIntent = IconitStackIntent.createIntent(context);
			imageIntent.setCallActivity(new ActivityInformation(ImageActivity.class));

			imageIntent.putExtra("action", action);
			imageIntent.startActivity();
    	} else if(type.equals("Movie")) {
    		// ムービー
			IconitStackIntent movieIntent = IconitStackIntent.createIntent(context);
			movieIntent.setCallActivity(new ActivityInformation(VideoActivity.class));

			movieIntent.putExtra("action", action);
			movieIntent.startActivity();
    	} else if(type.equals("SMS")) {
    		// SMS
    		try {
            	// The recipient goes into the smsto URI and the optional body into the sms_body
            	// extra that messaging apps read.
            	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + action.getParams().getAddress()));
            	String body = action.getParams().getBody();
	        	if(body != null){
	        		intent.putExtra("sms_body", body);
	        	}
            	context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
            }
    	} else if(type.equals("Map")) {
    		// 地図
    		try {
            	// The data is appended unencoded as a geo query around 0,0, which asks a maps app
            	// to search for it.
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + action.getParams().getData()));
            	context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
            }
    	} else if(type.equals("BasicData")) {
    		// 何もしない

    	} else if(type.equals("Name")
    			|| type.equals("Sound")
    			) {
    		// 連絡先登録：子アクションから名前・読み・電話番号・メール等を設定
    		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("content://contacts/people/1"));
        	// One contact is built from the child actions. Name and Sound children take the data
        	// of their last grandchild of the same type, Tel and Mail children fill the primary,
        	// secondary and tertiary slots in order, and Map and Text set postal address and
        	// notes, with later ones overwriting earlier ones.
        	ArrayList<BaseAction> childAction = action.getActions();

        	int telCount = 0;
        	int emailCount = 0;
        	for(int i=0; i < childAction.size(); i++) {
        		BaseAction subAction = childAction.get(i);
        		String type2 = subAction.getType();
        		if(type2.equals("Name")) {
        			// 名前
        			ArrayList<BaseAction> actions2 = subAction.getActions();
        			String name = null;
        			for(BaseAction subAction2 : actions2) {
        				if(subAction2.getType().equals("Name")) {
        					name = subAction2.getParams().getData();
        				}
        			}
        			intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        		} else if(type2.equals("Sound")) {
        			// 読み
        			ArrayList<BaseAction> actions2 = subAction.getActions();
        			String sound = null;
        			for(BaseAction subAction2 : actions2) {
        				if(subAction2.getType().equals("Sound")) {
        					sound = subAction2.getParams().getData();
        				}
        			}
        			intent.putExtra(ContactsContract.Intents.Insert.PHONETIC_NAME, sound);
        		} else if(type2.equals("Tel")) {
        			// 電話番号
	        			switch(telCount) {
	        			case 0:
	        				intent.putExtra(ContactsContract.Intents.Insert.PHONE, subAction.getParams().getData());
	        				break;
	        			case 1:
	        				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, subAction.getParams().getData());
	        				break;
	        			case 2:
	        				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, subAction.getParams().getData());
	        				break;
	        			}
	        			// Incremented for every Tel child, so from the fourth one on no case
	        			// matches and the number is dropped; three numbers map to PHONE,
	        			// SECONDARY_PHONE and TERTIARY_PHONE.
	        			telCount ++;
        		} else if(type2.equals("Mail")) {
        			// メールアドレス
	        			switch(emailCount) {
	        			case 0:
	        				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, subAction.getParams().getData());
	        				break;
	        			case 1:
	        				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, subAction.getParams().getData());
	        				break;
	        			case 2:
	        				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, subAction.getParams().getData());
	        				break;
	        			}
	        			// Same counting as for phone numbers: only the first three Mail children
	        			// are stored.
	        			emailCount ++;
        		} else if(type2.equals("Map")) {
        			// 住所
        			intent.putExtra(ContactsContract.Intents.Insert.POSTAL, subAction.getParams().getData());
        		} else if(type2.equals("URL")) {
        			// URLは登録しない
        		} else if(type2.equals("Text")) {
        			// テキスト
        				intent.putExtra(ContactsContract.Intents.Insert.NOTES, subAction.getParams().getData());
        		}

        	}

        	// The insert-or-edit screen shows the prefilled fields for the user to confirm; if no
        	// contacts app can handle it, the toast is shown.
        	try {
    			context.startActivity(intent);
    		} catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
    		}

    	} else if (type.equals("Text")) {
			// テキスト
			IconitStackIntent textIntent = IconitStackIntent.createIntent(context);
			textIntent.setCallActivity(new ActivityInformation(TextActivity.class));
			textIntent.putExtra("action", action);
			textIntent.putExtra("mode", "1");
			textIntent.startActivity();
    	}
		else if (type.equals("WebView")) {
    		//WebView
			IconitStackIntent webViewIntent = IconitStackIntent.createIntent(context);
			// Activityの設定
			webViewIntent.setCallActivity(new ActivityInformation(WebViewActivity.class));
			// Started for a result with REQUEST_WEBVIEW, so the calling activity gets control back
			// when the WebView screen closes.
			webViewIntent.putExtra("action", action);
			// onActivityResult処理
			webViewIntent.startActivityForResult(CommonType.REQUEST_WEBVIEW);


    	} else if(type.equals("AddressBook")) {
    		// 連絡先登録
    		Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("content://contacts/people/1"));

    		// AddressBook reads structured parameters rather than child actions.
    		Params data = action.getParams();

    		String lastName = data.getLastName();
    		String firstName = data.getFirstName();
    		String[] telephones = data.getTel();
    		String[] emails = data.getEmail();

    		StringBuffer sb = new StringBuffer();

        	if(lastName == null || lastName.length() == 0) lastName = "";
        	if(firstName == null || firstName.length() == 0) firstName = "";
        	// The name is the last name, a space, then the first name, so last A and first B give
        	// A B. Because the space is always appended, the string is never empty and NAME is
        	// always set; with both parts empty it is a single space.
        	sb.append(lastName).append(" ").append(firstName);
        	LogUtil.s("name="+sb.toString());


        	if(sb.toString().length() > 0) intent.putExtra(ContactsContract.Intents.Insert.NAME, sb.toString());

    		if(telephones != null) {
    			for(int i=0; i < telephones.length; i++) {
    				String telephoneNumber = telephones[i];

    				if(telephoneNumber == null || telephoneNumber.length() <= 0) {
        				continue;
        			}
    				// The slot is chosen by array index, not by how many entries were filled. An
    				// empty entry at index 0 leaves PHONE unset while index 1 still goes to
    				// SECONDARY_PHONE, and indexes 3 and up are ignored.
    				switch(i) {
        			case 0:
        				intent.putExtra(ContactsContract.Intents.Insert.PHONE, telephones[i]);
        				break;
        			case 1:
        				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, telephones[i]);
        				break;
        			case 2:
        				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, telephones[i]);
        				break;
        			}
    			}
    		}
    		if(emails != null) {
    			for(int i=0; i < emails.length; i++) {
    				String email = emails[i];

    				if(email == null || email.length() <= 0) {
        				continue;
        			}

    				// Same index-based slotting as the telephone numbers.
    				switch(i) {
        			case 0:
        				intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emails[i]);
        				break;
        			case 1:
        				intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emails[i]);
        				break;
        			case 2:
        				intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, emails[i]);
        				break;
        			}
    			}
    		}

        	try {
    			context.startActivity(intent);
    		} catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
    		}

    	} else if(type.equals("Place")) {
    		// 場所
    		try {
            	// Place builds the same geo search query as Map.
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + action.getParams().getData()));
            	context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
            }
    	} else if(type.equals("Twitter")) {
    		//Twitter
    		try {

            	// This type and the next one append the data as a path to a fixed web base URL and
            	// open it with whatever app handles that link.
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.twitter.com/" + action.getParams().getData()));
            	context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
            }
    	} else if(type.equals("Facebook")) {
			//Facebook
    		try {
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + action.getParams().getData()));
            	context.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
            }
    	} else if(type.equals("Birthday")) {
			//誕生日
			String dateStr = null;
			String monthStr = null;
			String yearStr = null;
			Intent intent =new Intent(Intent.ACTION_EDIT);
			//カレンダー呼出し
			intent.setType("vnd.android.cursor.item/event");

			String birthday =action.getParams().getData();
			// Formats are told apart by length only, with separators at fixed positions skipped.
			// 10 characters such as 1990-05-17 give year, month and day; 5 characters such as
			// 05-17 give month and day; 4 characters give only the year; any other length shows
			// the toast and returns.
			if(birthday.length() == 10){//yyyy.mm.dd・yyyy-mm-dd・yyyy/mm/ddとき
				yearStr = birthday.substring(0, 4);
				monthStr = birthday.substring(5, 7);
				dateStr = birthday.substring(8, 10);

			}else if(birthday.length() == 5){//mm.ddときm-ddとき・mm/ddとき
				monthStr = birthday.substring(0, 2);
				dateStr = birthday.substring(3, 5);
			} else if(birthday.length() == 4){//yyyyとき
				yearStr = birthday;
			} else{
                Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
				return;
			}

			 try{
				 //年、月、日
				 Calendar calTime = Calendar.getInstance();
				 int startYear = 0;
				 int startMonth = 0;
				 int startDate = 0;
				 // Missing parts come from today's date, and the month is shifted to Calendar's
				 // zero-based form, so 05-17 gives month index 4 and day 17 in the current year. A
				 // non-numeric part throws NumberFormatException, which the catch below turns into
				 // the toast.
				 if(yearStr != null){
					 startYear = Integer.parseInt(yearStr);
				 } else{
					 startYear = calTime.get(Calendar.YEAR);
				 }
				 if(monthStr != null){
					 startMonth = Integer.parseInt(monthStr)-1;
				 } else{
					 startMonth = calTime.get(Calendar.MONTH);
				 }
				 if(dateStr != null){
					 startDate = Integer.parseInt(dateStr);
				 } else{
					 startDate = calTime.get(Calendar.DATE);
				 }

				 // 開始時刻設定
				 calTime.set(startYear, startMonth, startDate);
				 // Only year, month and date are set, so the Calendar keeps the current time of
				 // day in these timestamps.
				 intent.putExtra("beginTime", calTime.getTimeInMillis());

				 // 終了時刻設定
				 calTime.set(startYear, startMonth, startDate);
				 intent.putExtra("endTime", calTime.getTimeInMillis());

				 // 終日指定（処理はカレンダーが行ってくれる）
				 intent.putExtra("allDay", true);

				 context.startActivity(intent);
			 }
			 catch (Exception e) {
                 Toast.makeText(context.getApplicationContext(), R.string.activity_not_found_error , Toast.LENGTH_SHORT).show();
			 }



    	} else if(type.equals("Shop")) {
			// ショップ証アクション
			ShopActionDialogFragment shop = new ShopActionDialogFragment();
			// Shop, Function, MailSelect and TelSelect differ only in the dialog class and in the
			// argument key that carries the action.
			Bundle args = new Bundle();
			args.putSerializable("shop", action);
			shop.setArguments(args);
			DialogUtil.showDialogFragment((FragmentActivity) context, shop);

		} else if(type.equals("Function")) {
			FunctionActionDialogFragment function = new FunctionActionDialogFragment();
			Bundle args = new Bundle();
			args.putSerializable("function", action);
			function.setArguments(args);
			DialogUtil.showDialogFragment((FragmentActivity) context, function);

		}
		else if(type.equals("MailSelect")) {
			EmailSelectActionDialogFragment email = new EmailSelectActionDialogFragment();
			Bundle args = new Bundle();
			args.putSerializable("mail", action);
			email.setArguments(args);
			DialogUtil.showDialogFragment((FragmentActivity) context, email);
		}
		else if(type.equals("TelSelect")) {
			PhoneNumberSelectActionDialogFragment phoneSelect = new PhoneNumberSelectActionDialogFragment();
			Bundle args = new Bundle();
			args.putSerializable("tel", action);
			phoneSelect.setArguments(args);
			DialogUtil.showDialogFragment((FragmentActivity) context, phoneSelect);
		}
    	else {

            /* タイプが未知か未サポートの場合*/
            UnknownActionDialogFragment unknownAction = new UnknownActionDialogFragment();
            // The unknown-action dialog receives no arguments, so the action's contents are not
            // passed to it.
            DialogUtil.showDialogFragment((FragmentActivity) context, unknownAction);


    	}

    }



    /**
     * URLアクションダイアログの表示
     * @param action
     * @param context
     */
    private static void runBrowser(BaseAction action, Context context){

        // The action travels under the url key; the cast requires a FragmentActivity context.
        UrlActionDialogFragment urlActionDialog = new UrlActionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("url", action);

        urlActionDialog.setArguments(bundle);
        DialogUtil.showDialogFragment((FragmentActivity)context, urlActionDialog);

    }

    /**
     * 内蔵WebViewで開く
     * @param context
     * @param action
     */
    private static void runWebView(final BaseFragmentActivity context,BaseAction action){
        // The action's type is overwritten with webview before it is attached, so the caller's
        // action object is changed as a side effect. The screen is started for a result with
        // REQUEST_WEBVIEW.
        IconitStackIntent webViewIntent = IconitStackIntent.createIntent(context);
        // Activityの設定
        webViewIntent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        action.setType("webview");
        webViewIntent.putExtra("action", action);
        // onActivityResult処理
        webViewIntent.startActivityForResult(CommonType.REQUEST_WEBVIEW);
    }




    /**
     * QR,BC画像のデコード*
     * @param cr
     * @param uri
     * @param decodeMode
     * @return
     */
	public static DecodeResult parseQRImagefromUri(ContentResolver cr, Uri uri, int decodeMode) {
		try {

			// Decodes in two passes over the same URI. The first reads only the bounds, the second
			// decodes with a sample size near VGA, and the bitmap is then scaled to 640 pixels
			// wide before the barcode decoder runs.
			final int SHORT_SIDE = 640;

			// 画像ファイルのサイズを取得
			BitmapFactory.Options imageOptions = new BitmapFactory.Options();
			imageOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
			// allocating pixels; that first stream is used up, so a second one is opened for the
			// real decode.
			imageOptions.inJustDecodeBounds = true;

			// InputStream取得後は必ずclose
			InputStream imageInputStream1 = cr.openInputStream(uri);
			BitmapFactory.decodeStream(imageInputStream1, null, imageOptions);
			imageInputStream1.close();

			imageOptions.inJustDecodeBounds = false;
			// ImageUtil.getSampleSizeNearVGA picks the subsampling factor from the full dimensions
			// read in the first pass.
			imageOptions.inSampleSize = ImageUtil.getSampleSizeNearVGA(imageOptions.outWidth, imageOptions.outHeight);

			InputStream imageInputStream2 = cr.openInputStream(uri);
			Bitmap bmp = BitmapFactory.decodeStream(imageInputStream2, null, imageOptions);
			imageInputStream2.close();

			// 幅が640になるようにリサイズ
			final float reductionRation = bmp.getWidth() / (float)SHORT_SIDE;

			// The height keeps the aspect ratio of the sampled bitmap. 1280x960 gives a ratio of
			// 2.0 and a result of 640x480, while 320x240 gives 0.5 and is enlarged to 640x480.
			int newHeight = (int)(bmp.getHeight() / reductionRation);

			LogUtil.s(String.format("resize width:(%d => %d)  height:(%d => %d)", bmp.getWidth(), SHORT_SIDE, bmp.getHeight(), newHeight));

			Bitmap croppedBmp = DebugUtil.resizeBitmap(bmp, SHORT_SIDE, newHeight);

			// The original is recycled only when the resize returned a different bitmap, so a
			// same-object return is not freed before its pixels are read.
			if(!croppedBmp.equals(bmp))
			{
				if(bmp.isRecycled() == false) {
					bmp.recycle();
				}
			}

			// Every pixel is copied as an ARGB int, row by row with a stride equal to the width,
			// and ImageUtil.pixelsGreen turns the array into the byte data handed to the decoder.
			int pix_buf[] = new int[croppedBmp.getWidth() * croppedBmp.getHeight()];
			croppedBmp.getPixels(pix_buf, 0, croppedBmp.getWidth(), 0, 0, croppedBmp.getWidth(), croppedBmp.getHeight());

			byte barcodeData[] = ImageUtil.pixelsGreen(pix_buf, croppedBmp.getWidth(), croppedBmp.getHeight());

			DecodeResult result = new DecodeResult();
			// The decode region is the whole image from 0,0. The DecodeResult returned here, or
			// null when nothing was decoded, becomes the method's result.
			DecodeResult resultSend = CameraUtil.decode(barcodeData, croppedBmp.getWidth(), croppedBmp.getHeight(), 0, 0, croppedBmp.getWidth(), croppedBmp.getHeight(), result, decodeMode);

			if (resultSend != null) {
				LogUtil.s("[Success] decodedSymbolType=" + resultSend.getDecodedSymbolType());

				// rawBytes are turned into a String with the platform default charset only for the
				// log line.
				String resultStr = new String(resultSend.rawBytes);
				LogUtil.s(resultStr);
			} else {
				LogUtil.s("[NG] decode ");
			}

			// ビットマップ領域開放
			if (!croppedBmp.isRecycled())
				croppedBmp.recycle();

			return resultSend;
		} catch (Exception e) {
            // Any failure, such as an unreadable URI or a bitmap that could not be decoded, is
            // logged, and the method returns null just as for a failed decode.
            LogUtil.e("[error]", e.toString());
		}
		return null;
	}

	public static DecodeResult parseGallery(ContentResolver cr, Intent data,
                                            int decodeMode) {
		// Passes the URI carried by the picker's result intent.
		return parseQRImagefromUri(cr, data.getData(), decodeMode);
	}





	/**
	 * スキーム ホストの取得
	 * iconit://schemeHost?param1=params1&param2=params2　で基本パラメータ
	 * @param url
	 * @return
	 */
	public static String getSchemeHost(String url)
	{
		try
		{
			String selectUrl = url.replace("iconit://", "");
			return selectUrl.substring(0, selectUrl.indexOf("?"));
		}
		catch(Exception e)
		{
			return "";
		}
	}

	/**
	 * スキームのパラメータの取得
	 * @param url
	 * @param param
	 * @return
	 */
	public static String getSchemeParams(String url, String param)
	{
		String schemeHost = getSchemeHost(url);
		String selectUrl = url.replace("iconit://" + schemeHost + "?", "");

		String[] params = selectUrl.split("&");
		for(int i = 0; i < params.length; i++)
		{
			String pair = params[i];
			String[] keyValue = pair.split("=");
			if(keyValue[0].equals(param))
			{
				try {
					return URLDecoder.decode(keyValue[1], Charset.defaultCharset().displayName());
				} catch (UnsupportedEncodingException e) {
					LogUtil.out(e);
				}
			}
		}
		return null;
	}

	/**
	 * スキームで開き先のActivityを決める
	 * @param schemeHost
	 * @return
	 */
	public static Class<?> getSchemeClass(String schemeHost)
	{
		 // Only the resetpw host maps to a screen; every other host, including the empty one
		 // produced from a URL without a question mark, returns null.
		 if(schemeHost.equals("resetpw"))
		 {
			 return WebViewActivity.class;
		 }
		 else
		 {
			 return null;
		 }

	}


	/**
	 * ギャラリーから受け取ったIntentデータからの文字列パスの取得
	 * @param intent
	 * @param cr
	 * @return
	 */
	public static String getStringByGalleryContentResolver(Intent intent, ContentResolver cr)
    {
    	String filePath = null;

    	// Reads the DATA column for the URI returned by the picker; null is returned when the
    	// query gives no cursor or no row.
    	Cursor c = cr.query(intent.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (c != null) {
		    if (c.moveToFirst()) {
		        filePath = c.getString(0);
		    }

		    c.close();
		}

		return filePath;
    }

	public static ArrayList<LocalizableData> getAddressBookCaption(ParseResult item){

		// Picks one caption by data type priority. Type 1 always wins and later type 1 items
		// replace earlier ones, type 7 is taken until a type 1 is seen, and type 3 only until a 7
		// or 1 is seen; for example types 3, 7, 3 yield the 7 item's text.
		String note = null;
		boolean isNoteType = false;
		boolean isPhoneType = false;

		ParseItem[] items = item.getItems();
		for (int j = 0; j < items.length; j++) {
			switch(items[j].getDataType()) {
			case 3:
				if(isNoteType == false && isPhoneType == false)
				{
					note = new String(items[j].getData());
				}
				break;
			case 7:
				if(isNoteType == false)
				{
					note = new String(items[j].getData());
					isPhoneType = true;
				}
				break;
			case 1:
				note = new String(items[j].getData());
				isNoteType = true;
				break;
			}
		}


		// The single caption entry is tagged with the current locale from LocaleUtil; null is
		// returned when no item had one of the three types.
		if(note != null){
			 ArrayList<LocalizableData> caption = new ArrayList<LocalizableData>();

			 LocalizableData localized = new LocalizableData();
			 localized.setLang(LocaleUtil.getLocale());
			 localized.setValue(note);

			 caption.add(localized);

			 return caption;

		}
		return null;
	}

	public static ArrayList<LocalizableData> getMailCaption(ParseResult item){

		// Same priority scheme as getAddressBookCaption with other type numbers: 7 beats 8, which
		// beats 9, so types 9, 8, 9 yield the 8 item's text.
		String note = null;
		boolean isEmailType = false;
		boolean isMailToType = false;

		ParseItem[] items = item.getItems();
		for (int j = 0; j < items.length; j++) {
			switch(items[j].getDataType()) {
			case 9:
				if(isEmailType == false && isMailToType == false)
				{
					note = new String(items[j].getData());

				}
				break;
			case 8:
				if(isEmailType == false)
				{
					note = new String(items[j].getData());
					isMailToType = true;
				}
				break;
			case 7:
				note = new String(items[j].getData());
				isEmailType = true;
				break;
			}
		}


		if(note != null){
			 ArrayList<LocalizableData> caption = new ArrayList<LocalizableData>();

			 LocalizableData localized = new LocalizableData();
			 localized.setLang(LocaleUtil.getLocale());
			 localized.setValue(note);

			 caption.add(localized);

			 return caption;

		}
		return null;
	}




	/**
	 * ホームアイコン追加Util
	 * @param icon
	 * @param caption
	 * @param shortcutIntent
	 * @return
	 */
	public static Intent makeShortcutIntent(Parcelable icon, String caption, Intent shortcutIntent) {
		// Builds the legacy launcher broadcast that asks a home app to install a shortcut; nothing
		// is sent here, so the caller must broadcast the returned intent.
		Intent addIntent = new Intent();
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, caption);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return addIntent;
	}

	/**
	 * ショートカット追加(ホームアイコン追加)
	 * @param context
	 * @param orig
	 * @param caption
	 * @param shortcutIntent
	 */
	public static Bitmap makeShortcut(Context context,  Bitmap orig, String caption, Intent shortcutIntent){

		// ホームアイコンサイズの取得
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int dpi = metrics.densityDpi;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// The bitmap is scaled to a square of the launcher's large icon size, whatever the source
		// aspect ratio.
		int iconSize = am.getLauncherLargeIconSize();
		int iconDensity = dpi / DisplayMetrics.DENSITY_DEFAULT;
		// ホーム画面アイコン追加処理開始
		// アイコン画像をリサイズ
		Bitmap bitmap = DebugUtil.resizeBitmap(orig, iconSize, iconSize);

        Icon icon = Icon.createWithBitmap(bitmap);
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

        // The caption also serves as the shortcut id, so pinning again with the same caption
        // refers to the same shortcut.
        ShortcutInfo info = new ShortcutInfo.Builder(context, caption)
                .setShortLabel(caption)
                .setIcon(icon)
                .setIntent(shortcutIntent)
                .build();
        Intent shortcutCallbackIntent = new Intent();
        shortcutCallbackIntent.setClass(context, ConfirmActivity.class);

        // When the launcher reports a successful pin, this one-shot, immutable pending intent
        // opens ConfirmActivity; its fixed request code keeps it apart from this app's pending
        // intents that use other codes.
        PendingIntent shortcutPendingIntent = PendingIntent.getActivity(context, 18,
                shortcutCallbackIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        shortcutManager.requestPinShortcut(info, shortcutPendingIntent.getIntentSender());

		// The resized bitmap is returned so the caller can reuse the icon that was pinned.
		return bitmap;

	}




	/**
	 * カレンダー登録
	 *
	 * @param context
	 * @param caption 件名
	 * @param location 場所
	 * @param startTime 開始時刻（YYYYMMddHHmm）
	 * @param description 内容
	 */
	public static void callCalendar(Context context, String caption, String location, String startTime, String description) {
		// Delegates with no repetition, producing a one-off timed event.
		callCalendar(context, caption, location, startTime, description, null);
	}
	public static void callCalendar(Context context, String caption, String location, String startTime, String description, String repeat) {
		try {
			// startTime is parsed by TimeUtil in yyyymmddhhMM form; a parse failure or a missing
			// calendar app is caught and shown as the not-found toast.
			Calendar cal = TimeUtil.getCalendarBy_yyyymmddhhMM(startTime);

			Intent i2 = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
			i2.putExtra(CalendarContract.Events.TITLE, caption);
			i2.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
			i2.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0);
			i2.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
			i2.putExtra(CalendarContract.Events.DESCRIPTION, description);
			i2.putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_DEFAULT);
			i2.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);

			if (repeat != null && repeat.length() > 0) {
				// 繰り返し設定があれば反復情報を設定し、終日予定とする
				repeat = repeat.toUpperCase();

				// days is indexed by Calendar.DAY_OF_WEEK minus 1 because Sunday is 1, so a
				// Wednesday start (4) gives FREQ=WEEKLY;WKST=SU;BYDAY=WE.
				String[] days = {"SU","MO","TU","WE","TH","FR","SA"};
				if (repeat.equals("DAILY")) {
					i2.putExtra(CalendarContract.Events.RRULE, "FREQ=" + repeat + ";");
				} else if(repeat.equals("WEEKLY")) {
					final int DAY_OF_WEEK = cal.get(Calendar.DAY_OF_WEEK);
					i2.putExtra(CalendarContract.Events.RRULE, "FREQ=" + repeat + ";WKST=SU;BYDAY=" + days[DAY_OF_WEEK - 1]);
				} else if(repeat.equals("MONTHLY")) {
					// MONTHLY repeats on the start's day of month, so the 15th gives
					// FREQ=MONTHLY;WKST=SU;BYMONTHDAY=15; DAILY and YEARLY depend on the start
					// date alone.
					final int DAY_OF_MONTH = cal.get(Calendar.DAY_OF_MONTH);
					i2.putExtra(CalendarContract.Events.RRULE, "FREQ=" + repeat + ";WKST=SU;BYMONTHDAY=" + DAY_OF_MONTH);
				} else if(repeat.equals("YEARLY")) {
					i2.putExtra(CalendarContract.Events.RRULE, "FREQ=" + repeat + ";");
				}

				// Any non-empty repeat value marks the event all-day, including one that matched
				// no branch above and so added no rule.
				i2.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, 1);
			}

			context.startActivity(i2);
		} catch (Exception e) {
			Toast.makeText(context, R.string.activity_not_found_error, Toast.LENGTH_SHORT).show();
		}
	}

	public static void callLocoboHelp(Context context) {
		// The three public wrappers differ only in the threadHelp and direct flags they pass to
		// _callLocoboHelp.
		_callLocoboHelp(context, false, false);
	}

	public static void callLocoboHelpDirect(Context context) {
		_callLocoboHelp(context, false, true);
	}

	public static void callLocoboThreadHelp(Context context) {
		_callLocoboHelp(context, true, false);
	}

	public static void callLocoboHelpForResult(Activity activity){
		try {

			// Unlike the wrappers, this variant starts HelpActivity for a result with request code
			// 1002 and sets no direct extra, so the caller must handle that code in
			// onActivityResult.
			int REQUEST_CODE_HELP_LOCOBO = 1002;
			Intent intent = new Intent(activity, HelpActivity.class);
			intent.putExtra("locobo", true);
			intent.putExtra("threadHelp", false);
			activity.startActivityForResult(intent, REQUEST_CODE_HELP_LOCOBO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void _callLocoboHelp(Context context, final boolean threadHelp, final boolean direct) {
		try {
			// HelpActivity always gets locobo set to true plus the two flags; a launch failure is
			// only printed.
			Intent intent = new Intent(context, HelpActivity.class);
			intent.putExtra("locobo", true);
			intent.putExtra("direct", direct);
			intent.putExtra("threadHelp", threadHelp);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * セミコロン 削除処理
	 *
	 * @param str
	 * @return
	 */
	public static String removeSemicoron(String str){
		// Unescaped semicolons become spaces. A backslash followed by a semicolon or another
		// backslash emits that second character, and any other backslash is dropped, so a\;b;c
		// becomes a;b c and a\\b becomes a\b.
		StringBuffer sb =  new StringBuffer();
		LogUtil.s(str);

		for (int i=0; i<str.length(); i++) {
			char a = str.charAt(i);

			char b;
			if ((i+1)<str.length()) {
				b =  str.charAt(i+1);
			} else {
				// 65535 marks the position past the end and equals neither a semicolon nor a
				// backslash, so a trailing backslash is simply dropped.
				b = 65535;
			}

			if (a == '\\'){
				if( b  == ';'){
					sb.append(b);
					// Skips the escaped character so the next iteration does not process it again.
					i++;
				} else if(b  == '\\') {
					sb.append(b);
					i++;
				}
				continue;
			} else if (a == ';') {
				sb.append(" ");
				continue;
			}

			sb.append(a);

		}
		return sb.toString();

	}

	/**
	 * スクリーンショットフィルタ
	 *
	 * @return
	 */
	public static boolean isScreenShotFilter(){
		// 京セラ
		if (Build.MANUFACTURER.equals("KYOCERA")) {
			// True for two fixed manufacturer strings and false on every other device.
			return true;
		}
		if (Build.MANUFACTURER.equals("3FLLY")) {
			return true;
		}
		return false;
	}

	/**
	 * URLの解析
	 *
	 * @param content
	 * @return
	 */
	public static String findFirstUrl(String content){
		try {
			Pattern pattern = Pattern.compile("((https?):\\/\\/[^\\s\\;\u3000]+)",Pattern.CASE_INSENSITIVE);
			content = content.replace("http\\://", "http://");
			content = content.replace("https\\://", "https://");
			Matcher matcher = pattern.matcher(content);

			if (matcher.find()) {
				String url = content.substring( matcher.start(1),matcher.end(1));
				return url.trim();

			}
		} catch (Exception e) {
			// A null content throws inside the try and also returns null.
			return null;
		}

		return null;
	}

	/**
	 * URLの解析
	 *
	 * @param content
	 * @return
	 */
	public static String findFirstUrl(String content, Context context){
		// Matches the same way as the one-argument version, but each null result also logs a fixed
		// FirebaseAnalytics event with an empty bundle.
		String ret = null;
		try {
			Pattern pattern = Pattern.compile("((https?):\\/\\/[^\\s\\;\u3000]+)",Pattern.CASE_INSENSITIVE);
			content = content.replace("http\\://", "http://");
			content = content.replace("https\\://", "https://");
			Matcher matcher = pattern.matcher(content);

			if (matcher.find()) {
				String url = content.substring( matcher.start(1),matcher.end(1));
				ret =  url.trim();
			}else{
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle bundle = new Bundle();
                firebaseAnalytics.logEvent("line496second", bundle);
				return null;
			}
		} catch (Exception e) {

		}

		// ret is still null here only if an exception skipped the assignment, so each null result
		// logs exactly one event.
		if(ret == null ){
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent("line496second", bundle);
		}


		return ret ;
	}


	/**
	 * 正規表現に一致するかの判定
	 *
	 * @param content
	 * @return
	 */
	public static boolean isMatchRegEx(String content,String regEx) {
		try {
			// The pattern is compiled on every call and searched anywhere in content; an invalid
			// pattern or a null input is swallowed and reported as no match.
			Pattern pattern = Pattern.compile(regEx);
			Matcher matcher = pattern.matcher(content);
			if (matcher.find()) {
				return true;
			}
		} catch (Exception e) {
		}

		return false;
		}

	/**
	 * 1行1語のテキストからURLを取得
	 *
	 * @param url
	 * @return
	 */
	public static String parseUrl(String url){
		String[] lines = url.split("\n");
		if (lines.length == 1) {
			String[] param = lines[0].split(" ");
			if (param.length == 1) {
				return findFirstUrl(param[0]);
			}
		}
		return null;
	}

	/**
	 * 言語判断 日本語だけ省略判断
	 *
	 * @return
	 */
	public static boolean isJapaneseLang() {
		// Compares the device locale string with ja and ja_JP, the toString forms of
		// Locale.JAPANESE and Locale.JAPAN; other Japanese variants do not match.
		if (DeviceUtil.getDeviceLocale().equals(Locale.JAPANESE.toString())) {
			return true;
		}
		if (DeviceUtil.getDeviceLocale().equals(Locale.JAPAN.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * 日本の国判断
	 *
	 * @return true is JAPAN
	 */
	public static boolean isJapanCountry() {
		Context c = MyApplication.getMyApplication().getApplicationContext();
		Configuration config = c.getResources().getConfiguration();
		// Reads the country of the application's current configuration locale and returns true
		// only for JP.
		String country = config.locale.getCountry();
		return ((country != null && country.length() != 0) && country
				.equals(Locale.JAPAN.getCountry()));
	}

	/**
	 * 日本の国＋日本語の判断
	 *
	 * @return true is JAPAN
	 */
	public static boolean isJapaneseAndJapanCountry() {
		// Both the configuration country and the device locale string must indicate Japan and
		// Japanese.
		return isJapanCountry() && isJapaneseLang();
	}

	/**
	 * 中国語判断
	 *
	 * @return
	 */
	public static boolean isChineseLang() {
		// Matches only zh and zh_CN, so other Chinese locales such as zh_TW return false.
		if (DeviceUtil.getDeviceLocale().equals(Locale.CHINESE.toString())) {
			return true;
		}
		if (DeviceUtil.getDeviceLocale().equals(Locale.CHINA.toString())) {
			return true;
		}
		return false;
	}



	/**
	 * 振動防止の設定
	 *
	 * @return
	 */
	public static boolean isDeterrenceVibrator() {

		// True only for two fixed device model identifiers.
		if (Build.MODEL.equals("AST21")) {
			return true;
		}

		// 京セラ
		if (Build.MODEL.equals("KYT31")) {
			return true;
		}

		return false;
	}

    /**
     * 年の文字列変換
     *
     * @param year
     * @return
     */
	public static String getYear(int year) {
		// Zero-pads to at least four digits, so 7 gives 0007; getDay below pads to two, so 5 gives
		// 05.
		return String.format("%04d", year);
	}

    /**
     * 日の文字列変換
     *
     * @param day
     * @return
     */
	public static String getDay(int day) {
		return String.format("%02d", day);
	}

	/**
	 * 文字列のバイトコード化
	 *
	 * @param text
	 * @param charEncoding
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] getBytes(String text, String charEncoding)
			throws UnsupportedEncodingException {
		// The manual encoder is used only when the release string is exactly 4.4, so 4.4.2 and all
		// other releases use String.getBytes. An unknown charset name throws
		// UnsupportedCharsetException on the first path and UnsupportedEncodingException on the
		// second.
		String osVersion = Build.VERSION.RELEASE;
		if (osVersion.equals("4.4")) {
			return getBytesNative(text, Charset.forName(charEncoding));
		} else {
			return text.getBytes(charEncoding);
		}
	}

	/**
	 * 文字列のバイトコード化
	 *
	 * @param s
	 * @param charset
	 * @return
	 */
	public static byte[] getBytesNative(String s, Charset charset) {
		ByteBuffer bb;
		byte[] obj;
		// Malformed or unmappable characters are replaced with the encoder's replacement bytes
		// instead of failing.
		CharBuffer in = CharBuffer.wrap(s.toCharArray());
		CharsetEncoder encoder = charset.newEncoder()
				.onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		bb = encode(in.asReadOnlyBuffer(), encoder);
		// encode returns a flipped buffer, so its limit equals the number of encoded bytes, and
		// the copy is exactly that long.
		obj = new byte[bb.limit()];
		bb.get(obj, 0, obj.length);
		return obj;
	}

	private static ByteBuffer encode(CharBuffer in, CharsetEncoder encoder) {
		CoderResult result = null;
		// The first guess is the remaining characters times the average bytes per char, so 10
		// characters at an average of 2.0 start with 20 bytes; an empty string gives capacity 0,
		// which allocateMore raises to 1.
		ByteBuffer out = ByteBuffer.allocate((int) (in.remaining() * encoder
				.averageBytesPerChar()));
		encoder.reset();
		// Loops until flushing reports underflow. An overflow from encode grows the buffer and
		// retries, and once encode underflows, flush runs and any overflow from it also grows the
		// buffer and repeats the loop. The final flip makes position 0 to limit cover the encoded
		// bytes.
		while (result != CoderResult.UNDERFLOW) {
			result = encoder.encode(in, out, true);
			if (result == CoderResult.OVERFLOW) {
				out = allocateMore(out);
			} else if ((result = encoder.flush(out)) == CoderResult.OVERFLOW) {
				out = allocateMore(out);
			}
		}
		((Buffer) out).flip();
		return out;
	}

	private static ByteBuffer allocateMore(ByteBuffer buffer) {
		// Doubles the capacity, for example 20 to 40, and copies the bytes written so far; the
		// copy is left positioned after them, so encoding continues where it stopped.
		if (buffer.capacity() == 0) {
			return ByteBuffer.allocate(1);
		}
		ByteBuffer dst = ByteBuffer.allocate(buffer.capacity() << 1);
		((Buffer) buffer).flip();
		dst.put(buffer);
		return dst;
	}

    /**
     * GPS・ネットワーク位置情報サービスのチェック
     * @param context
     * @param dialog
     * @return
     */
	public static boolean checkGpsService(final Context context, boolean dialog) {

		// Returns true when GPS is enabled; otherwise it returns whether the network provider is
		// enabled. The dialog appears only when both are off and dialog is true.
		final LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsCheck = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean netCheck = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if (gpsCheck == false) {
			// 両方オフの場合
			if (netCheck == false && dialog == true) {
				// ダイアログを表示
				AlertDialog.Builder dialogBuild = new AlertDialog.Builder(
						context);
				// The context must be able to show an AlertDialog. The positive button opens the
				// system location settings and the negative one only closes the dialog.
				dialogBuild.setMessage(R.string.system_gps_failed);
				// 戻るキーで閉じられないようにする
				dialogBuild.setCancelable(false);
				// Yesが押された際
				dialogBuild.setPositiveButton(R.string.system_gps_setting,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 位置情報設定画面を開く
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								context.startActivity(intent);
							}
						});
				// Noが押された際
				dialogBuild.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 何もしない.
								dialog.cancel();
							}
						});

				AlertDialog gpsOffDialog = dialogBuild.create();
				gpsOffDialog.show();
			}

			// The return value is computed before the user answers, so enabling location from the
			// dialog does not change it.
			return netCheck;
		} else {
			return true;
		}
	}


	/**
	 * 月の取得
	 * @param month
	 * @return
	 */
	public static int getMonth(int month) {
		// Maps a zero-based Calendar month constant to its string resource id; a value outside
		// JANUARY to DECEMBER returns 0, which is not a valid resource id.
		switch (month) {
		case Calendar.JANUARY:
			return R.string.january;
		case Calendar.FEBRUARY:
			return R.string.february;
		case Calendar.MARCH:
			return R.string.march;
		case Calendar.APRIL:
			return R.string.april;
		case Calendar.MAY:
			return R.string.may;
		case Calendar.JUNE:
			return R.string.june;
		case Calendar.JULY:
			return R.string.july;
		case Calendar.AUGUST:
			return R.string.august;
		case Calendar.SEPTEMBER:
			return R.string.september;
		case Calendar.OCTOBER:
			return R.string.october;
		case Calendar.NOVEMBER:
			return R.string.november;
		case Calendar.DECEMBER:
			return R.string.december;
		}
		return 0;
	}

	/**
	 * 曜日の取得
	 * @param week
	 * @return
	 */
	public static int getWeek(int week) {
		// Maps a Calendar day-of-week constant from SUNDAY (1) to SATURDAY (7) to its string
		// resource id and returns 0 for any other value.
		switch (week) {
		case Calendar.SUNDAY:
			return R.string.sunday;
		case Calendar.MONDAY:
			return R.string.monday;
		case Calendar.TUESDAY:
			return R.string.tuesday;
		case Calendar.WEDNESDAY:
			return R.string.wednesday;
		case Calendar.THURSDAY:
			return R.string.thursday;
		case Calendar.FRIDAY:
			return R.string.friday;
		case Calendar.SATURDAY:
			return R.string.saturday;
		}
		return 0;
	}

}
