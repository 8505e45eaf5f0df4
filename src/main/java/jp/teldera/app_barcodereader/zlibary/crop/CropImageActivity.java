package jp.teldera.app_barcodereader.zlibary.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;

/**
 * 画像の切り抜き画面
 * Extras: "image-uri" (the picture), "aspectX"/"aspectY" (frame ratio), "outputX"/"outputY" with
 * "scale" (output size), "minw"/"minh"/"maxw"/"maxh" (size limits when not scaled) and "bgColor"
 * (filled under transparent pixels). The result carries the cropped picture's file uri as the
 * String extra "uri".
 */
public class CropImageActivity extends BaseFragmentActivity {

    private static final int MAX_SOURCE_SIZE = 2048;

    private CropImageView cropView;
    private Bitmap source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        final Intent intent = getIntent();
        cropView = findViewById(R.id.image);
        source = loadBitmap((Uri) intent.getParcelableExtra("image-uri"));
        if (source == null) {
            Toast.makeText(getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImage(source, intent.getIntExtra("aspectX", 1), intent.getIntExtra("aspectY", 1));

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File file = saveCrop(intent);
                    Intent data = new Intent();
                    data.putExtra("uri", Uri.fromFile(file).toString());
                    setResult(RESULT_OK, data);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.failed_save_image, Toast.LENGTH_SHORT).show();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            while (options.outWidth / sample > MAX_SOURCE_SIZE || options.outHeight / sample > MAX_SOURCE_SIZE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 枠の範囲を切り抜き、指定の大きさにしてキャッシュに保存する
    private File saveCrop(Intent intent) throws Exception {
        Rect crop = cropView.getCropRect();
        if (crop == null || crop.isEmpty()) {
            crop = new Rect(0, 0, source.getWidth(), source.getHeight());
        }
        int width = crop.width();
        int height = crop.height();
        int outX = intent.getIntExtra("outputX", 0);
        int outY = intent.getIntExtra("outputY", 0);
        if (intent.getBooleanExtra("scale", false) && outX > 0 && outY > 0) {
            width = outX;
            height = outY;
        } else {
            float ratio = 1f;
            int minw = intent.getIntExtra("minw", 0), minh = intent.getIntExtra("minh", 0);
            int maxw = intent.getIntExtra("maxw", 0), maxh = intent.getIntExtra("maxh", 0);
            if (maxw > 0 && width * ratio > maxw) ratio = (float) maxw / width;
            if (maxh > 0 && height * ratio > maxh) ratio = (float) maxh / height;
            if (minw > 0 && width * ratio < minw) ratio = (float) minw / width;
            if (minh > 0 && height * ratio < minh) ratio = (float) minh / height;
            width = Math.max(1, Math.round(width * ratio));
            height = Math.max(1, Math.round(height * ratio));
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(intent.getIntExtra("bgColor", Color.WHITE));
        canvas.drawBitmap(source, crop, new Rect(0, 0, width, height), null);

        File file = new File(getCacheDir(), "crop_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            output.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
