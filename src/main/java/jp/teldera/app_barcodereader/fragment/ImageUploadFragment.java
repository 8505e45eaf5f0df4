/*
 * Shows a picked image and uploads it to the server, then hands the returned file id back to the
 * calling activity. onCreateView reads the image Uri from the arguments, turns it upright from its
 * EXIF data, downsamples it for the preview and builds the upload body into the param field.
 * onClick then sends that param as an API4_UPLOAD request with a progress dialog, which the upload
 * listener advances as bytes are sent. The response callbacks dismiss the dialog and either finish
 * with an OK result carrying the file id, or show a toast and finish.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.connect.ConnectListener;
import jp.teldera.app_barcodereader.connect.ConnectType;
import jp.teldera.app_barcodereader.connect.ConnectUploadListener;
import jp.teldera.app_barcodereader.connect.HttpContent;
import jp.teldera.app_barcodereader.connect.RequestParam;
import jp.teldera.app_barcodereader.dialogfragment.ProgressHorizontalDialogFragment;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.util.BitmapUtil;
import jp.teldera.app_barcodereader.util.ImageUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class ImageUploadFragment extends ConnectFragmentV4 implements View.OnClickListener {
    private ViewGroup baseLayout;
    private String iconitId;

    private boolean isWebView;
    private Button uploadButton;
    private ProgressHorizontalDialogFragment progress;

    private RequestParam param;

    /**
     * The upload callbacks keep the total size from onUploadStart, and onUpload posts each update
     * through handler so the dialog is changed on that handler's thread.
     */
    protected ConnectListener listener = new ConnectUploadListener() {
        long max;

        @Override
        public void onUploadStart(long max) {
            this.max = max;
        }

        @Override
        public void onUpload(final long totalUploadSize, final long totalSize) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != progress) {
                        // Upload progress fills only 0 to 90 of the bar: for example, 450 of 1000
                        // bytes sent gives 450 * 90 / 1000 = 40.
                        progress.setProgress((int) (totalUploadSize * 90 / max));
                    }
                }
            });
        }

        @Override
        public void onUploadEnd() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_image_upload, container, false);
        final Button cancelButton = baseLayout.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        final Button upload = baseLayout.findViewById(R.id.btn_upload);
        upload.setOnClickListener(this);
        uploadButton = baseLayout.findViewById(R.id.btn_upload);
        try {
            Bundle arguments = getArguments();
            iconitId = arguments.getString("iconitId");
            // ダウンロードした画像か通常の画像かで処理を分ける
            boolean fromDownload = arguments.getBoolean("fromDownload");
            // ダウンロードした画像が回転済みかどうか
            boolean isRotated = arguments.getBoolean("isRotated");
            // 原寸のままアップロードするかどうか
            boolean actual = arguments.getBoolean("actual");

            LogUtil.s("fromDownload=" + fromDownload);
            isWebView = arguments.getBoolean("isWebView");
            LogUtil.out("isWebView = " + isWebView);
            // ダウンロードした回転済みの画像以外はEXIFの向き情報を利用する
            Matrix matrix = null;
            // EXIF rotation is read for every image except a downloaded one already marked as
            // rotated, so that one is not turned twice.
            if (!fromDownload || !isRotated) {
                int degrees = ImageUtil.getExifDegreesByUri((Uri) arguments.getParcelable("uri"));
                if (degrees != 0) {
                    matrix = new Matrix();
                    matrix.preRotate(degrees);
                }
            }

            // This first stream is only used to read the image bounds; a decoded stream is used
            // up, so the Uri is opened again below for the real decode.
            InputStream input1 = getActivity().getContentResolver().openInputStream((Uri) arguments.getParcelable("uri"));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // bitmapは作らずにoptionsだけ取得する
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input1, null, options);
            input1.close();

            // サイズ圧縮
            int scale = 0;
            // In actual mode the scale only shrinks the preview. Otherwise images above
            // 1024*1024*3/4 = 786432 pixels are downsampled, so 1000x800 (800000) is reduced and
            // 800x800 (640000) keeps scale 0, which BitmapFactory treats as full size.
            if (actual) {
                // 原寸の場合は表示用のscaleを計算する
                scale = BitmapUtil.getScaleShowImage(options.outWidth, options.outHeight);
            } else if (options.outWidth * options.outHeight > 1024 * 1024 * 3 / 4) {
                // 画像のピクセル数が約78万ピクセルより大きい場合のみ圧縮
                scale = BitmapUtil.getScale(options.outWidth * options.outHeight);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            InputStream input2 = getActivity().getContentResolver().openInputStream((Uri) arguments.getParcelable("uri"));
            Bitmap bitmap = BitmapFactory.decodeStream(input2, null, options);
            input2.close();

            // 回転させる
            if (matrix != null) {
                // createBitmap can return the same instance when nothing changes, so the source is
                // recycled only when a new bitmap came back.
                Bitmap tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (!tmpBitmap.equals(bitmap)) {
                    bitmap.recycle();
                }
                bitmap = tmpBitmap;
            }

            ImageView image = baseLayout.findViewById(R.id.image);
            image.setImageBitmap(bitmap);
            // 添付ファイルデータ生成
            HttpContent content = new HttpContent();
            byte[] buf = new byte[10240];
            int len = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Actual mode uploads the file's original bytes, copied in 10 KB chunks, and the
            // decoded bitmap only feeds the preview. Otherwise the downsampled, rotated bitmap is
            // re-encoded as JPEG at quality 100.
            if (actual) {
                LogUtil.s(">>原寸");
                InputStream input3 = getActivity().getContentResolver().openInputStream((Uri) arguments.getParcelable("uri"));
                while ((len = input3.read(buf)) != -1) {
                    baos.write(buf, 0, len);
                }
                input3.close();
                len = baos.size();
                LogUtil.s(">>length: " + len);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            }

            content.setBytes(baos.toByteArray());
            // param is kept in a field because the upload click sends it later; if anything above
            // threw, it stays null.
            param = ConnectClient.getDefaultRequestParam();
            param.single_data = content;
            param.external_iconitId = User.getInstance().getIconitId();
            param.uploadListener = listener;
        } catch (Exception e) {
            e.printStackTrace();
            final Activity activity = getActivity();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), R.string.failed_upload, Toast.LENGTH_SHORT).show();
                    activity.finish();
                }
            });
        } finally {
            // The temporary attach_picture.jpg is deleted whether or not the image was read
            // successfully.
            LogicUtil.deleteExternalTmpImage("attach_picture.jpg");
        }
        // Registering as observer is what routes the connection results to onPostExecuteImpl and
        // responseFileUploadImpl below.
        getConnectController().setObserver(this);
        getConnectController().enableObserver();
        return baseLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }

    // タップ/キータイプしてから次の処理を受け付けるまで300msec待つ
    @Override
    public void onClick(View v) {
        // canClick checks clickedDelay, which is set 300 ms ahead at the end of this method, so
        // repeated taps within that window are ignored.
        if (canClick() == false) return;

        switch (v.getId()) {
            case R.id.btn_cancel:
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
                break;

            case R.id.btn_upload:
                // A new dialog is created for each upload and kept in progress so the listener,
                // onPause and the response handler can reach it.
                progress = new ProgressHorizontalDialogFragment();
                Bundle args = new Bundle();
                args.putInt("messageId", R.string.connect_msg);
                args.putBoolean("cancel", false);
                progress.setArguments(args);
                progress.show(getParentFragmentManager(), null);
                getConnectController().connect(ConnectType.API4_UPLOAD, null, param);
                break;
        }

        clickedDelay = System.currentTimeMillis() + 300;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed when the fragment pauses; any exception from dismiss is only
        // logged.
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when the connection ends with an error: it shows the failed-upload toast and closes the
     * activity without setting a result.
     */
    public void responseFileUploadConnectError(ConnectClient client) {
        Activity activity = getActivity();
        Toast.makeText(activity.getApplicationContext(), R.string.failed_upload, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    @Override
    public void onPostExecuteImpl(ConnectClient client, Throwable t) throws Exception {
        super.onPostExecuteImpl(client, t);
        LogUtil.s("onpostExecute");
        if (null != t) {
            responseFileUploadConnectError(client);
        }
    }

    @Override
    public void responseFileUploadImpl(ConnectClient client) throws Exception {
        // The trimmed response body is the new file id, and the literal "ERROR" marks a failed
        // upload. In that case the dialog is dismissed but no result is set and the activity stays
        // open.
        final String fileId = client.getResponse().trim();
        final Activity activity = getActivity();
        LogUtil.s("responseFileUploadImpl: " + fileId);
        try {
            progress.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != fileId && !fileId.equals("ERROR")) {
            // The OK result carries fileUpload=true and the file id; posting with a 0 delay runs
            // it as a later message on the handler rather than inline.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.s(">>success responseFileUpload");
                    Intent intent = new Intent();
                    intent.putExtra("fileUpload", true);
                    intent.putExtra("fileId", fileId);
                    activity.setResult(Activity.RESULT_OK, intent);
                    LogUtil.out("responseFileUploadEnd finish");
                    activity.finish();
                }
            }, 0);
        }
    }
}
