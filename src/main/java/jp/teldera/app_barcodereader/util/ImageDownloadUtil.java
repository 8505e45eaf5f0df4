/*
 * Downloads an image from a URL and saves it to the device's shared media storage, then reports
 * the outcome with a short Toast. donwloadImg hands the URL to ImageDownloadTask, and that task's
 * listener passes the received Bitmap to saveImage. saveImage picks one of two storage paths by
 * the running Android version and returns true only when the media entry was created or published.
 * Any exception from saveImage, including one for a null Bitmap, ends in onError and the failure
 * Toast.
 */
package jp.teldera.app_barcodereader.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.image.ImageDownloadTask;

/**
 *  画像のダウンロード・保存にまつわるutil
 *
 */
public class ImageDownloadUtil {

    /**
     * donwloadImg 画像をダウンロードしてギャラリーへ保存し、結果をToastで通知する
     */
    public static void donwloadImg(final Context context, Handler handler, String url) {
        new ImageDownloadTask(handler, new ImageDownloadTask.Listener() {
            @Override
            public void onPostExecute(Bitmap data) {
                try {
                    if (saveImage(context, data)) {
                        Toast.makeText(context, R.string.success_save_image, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.failed_save_image, Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e) {
                    // A thrown exception shows the same failure message as a download error, so
                    // the user sees one message for both cases.
                    onError();
                }
            }

            @Override
            public void onError() {
              Toast.makeText(context, R.string.failed_save_image, Toast.LENGTH_SHORT).show();
            }
        }).execute(url);
    }

    /**
     * Returns true when the image is registered with MediaStore and false when the insert or final
     * update affects nothing. It throws a bare Exception, without the original cause, for a null
     * Bitmap or for any failure inside.
     */
    public static boolean saveImage(Context context, Bitmap scBMP) throws Exception {
        if (scBMP == null) {
            throw new Exception();
        }

        try {
            Uri uri;
            // Before Android Q (API 29) the JPEG is written straight to a file under the external
            // storage root and then registered. From Q on, MediaStore creates the entry first and
            // the app writes through its output stream.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                //Android Qより前
                ByteArrayOutputStream scBAOS = new ByteArrayOutputStream();
                // Quality 100 is the JPEG maximum; the whole encoded image is held in memory
                // before it is written to the file.
                scBMP.compress(Bitmap.CompressFormat.JPEG, 100, scBAOS);
                String DIR_NAME = Environment.DIRECTORY_DOWNLOADS;
                String fileName = TimeUtil.getDate();

                // The path is the external storage path, then "/", then the Download directory
                // name; mkdirs creates any missing parent folders.
                File scFile = new File(LogicUtil.getExternalStoragePath() + "/" + DIR_NAME);
                if (!scFile.exists()) {
                    scFile.mkdirs();
                }

                File mediaFile = new File(scFile + "/" + fileName + ".jpg");
                FileOutputStream scFOS = new FileOutputStream(mediaFile);
                scFOS.write(scBAOS.toByteArray());
                scFOS.close();

                // ContentValuesとContentResolverを使ってAndroidのギャラリーにメタデータを登録する
                final ContentResolver resolver = context.getContentResolver();
                // A capacity of 7 matches the seven columns put below.
                final ContentValues values = new ContentValues(7);
                values.put(MediaStore.MediaColumns.TITLE, fileName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                // 回転情報はとりあえず0(固定)
                values.put(MediaStore.MediaColumns.ORIENTATION, 0);
                // 画像データのパス
                values.put(MediaStore.MediaColumns.DATA, mediaFile.getPath());
                // ファイルのサイズ
                values.put(MediaStore.MediaColumns.SIZE, mediaFile.length());
                // The DATA column points MediaStore at the file already written. A null Uri leaves
                // that file on disk but unregistered, and the method returns false.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                return (uri != null);
            } else {
                //Android Q以降
                String fileName = TimeUtil.getDate();
                ContentValues values = new ContentValues();
                // IS_PENDING 1 hides the new entry from other apps while its bytes are still being
                // written.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                ContentResolver resolver = context.getContentResolver();
                // insert returns null when no row was created, and that case falls through to
                // return false.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) { // 保存
                    try (OutputStream stream = resolver.openOutputStream(uri)) {
                        // This path uses quality 80, unlike 100 in the older path, so the same
                        // Bitmap is compressed differently on the two paths.
                        scBMP.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    } catch (Exception e) {
                        // On a write failure the row is removed. The update below then runs on the
                        // removed Uri, and its count decides the result.
                        resolver.delete(uri, null, null);
                    }
                    values.clear();
                    // Setting IS_PENDING back to 0 publishes the entry; only an update count above
                    // 0 is reported as success.
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    int updateCount = resolver.update(uri, values, null, null);
                    return updateCount > 0;
                }
                return false;
            }
        } catch (Exception e) {
            throw new Exception();
        }
    }
}
