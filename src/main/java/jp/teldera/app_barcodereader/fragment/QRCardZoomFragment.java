/*
 * Renders a QR card into a landscape picture, shows it, and lets the action bar save button write
 * that picture to storage. onCreateView reads the target width and the card from its arguments,
 * then posts a drawing task. The task draws a 1920 by 1080 grey canvas with the vCard QR code at
 * top left, a logo at bottom left and the card's text lines at right. It scales the result to the
 * requested width and sets it on imageView. The save button checks storage permission, then saves
 * whatever bitmap imageView holds, so the file has the scaled size.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.qrcard.QRCard;
import jp.teldera.app_barcodereader.util.ImageDownloadUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;
import jp.teldera.app_barcodereader.util.QREncodeUtil;

public class QRCardZoomFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Candidate values for the width argument; WIDTH_LARGE also equals the canvas width, so
     * passing it means a scale of 1.
     */
    public static final int WIDTH_SMALL = 1280;
    public static final int WIDTH_LARGE = 1920;

    private ViewGroup baseLayout;
    /**
     * Target picture width from the arguments; getInt gives 0 when the key is missing.
     */
    private int width;
    private QRCard data;
    private ImageView imageView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
        ((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.VISIBLE);
        ((BaseFragmentActivity) getActivity()).getActionBarFunctionButton().setText(R.string.save);
        ((BaseFragmentActivity) getActivity()).getActionBarFunctionButton().setTextColor(Color.BLACK);
        ((BaseFragmentActivity) getActivity()).getActionBarFunctionButton().setOnClickListener(this);

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_qrcard_zoom, container, false);


        // get from arguments
        Bundle bundle = getArguments();
        if (bundle != null) {
            width = bundle.getInt("width");
            data = (QRCard)bundle.getSerializable("data");
        }

        imageView = baseLayout.findViewById(R.id.image);

        // Uses the inherited handler, so drawing runs from a later message after onCreateView has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a card nothing is drawn and imageView stays empty, so a later save ends
                // in the failure toast.
                if(data == null) return;
                Bitmap bitmap = Bitmap.createBitmap(WIDTH_LARGE, 1080, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                canvas.drawRGB(0x79, 0x79, 0x79);
                // draw qrcode
                Bitmap qrImage = QREncodeUtil.createQr(getActivity().getApplicationContext(), QRCard.encodeVCard(data));
                if(qrImage != null) {
                    int qrImageSize = 350;
                    Matrix matrix = new Matrix();
                    // Scales the code to 350 pixels wide whatever size the encoder returns (a
                    // 700-pixel code gives scale 0.5), then shifts it 50 pixels in from the
                    // top-left corner.
                    float scale = (float)qrImageSize / qrImage.getWidth();
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(50, 50);
                    canvas.drawBitmap(qrImage, matrix, paint);
                }

                // draw logo
                Bitmap fromImage = BitmapFactory.decodeResource(getResources(), R.mipmap.qrcard_logo);
                Matrix fromMatrix = new Matrix();
                int fromImageSize = 350;
                float fromScale = (float)fromImageSize / fromImage.getWidth();
                fromMatrix.postScale(fromScale, fromScale);
                // The logo is also scaled to 350 pixels wide and placed 900 pixels down, so only
                // its top 180 scaled pixels fit on the 1080-high canvas.
                fromMatrix.postTranslate(50, 900);
                canvas.drawBitmap(fromImage, fromMatrix, paint);

                // draw vcard info
                TextPaint textPaint = new TextPaint();
                // Text size follows the device's scaledDensity, e.g. 16 × 3.0 = 48 pixels, while
                // the canvas size is fixed, so the text takes a different share of the picture on
                // different devices.
                textPaint.setTextSize(16 * MyApplication.getMyApplication().getDisplayInfo().scaledDensity);
                textPaint.setColor(Color.WHITE);
                StringBuilder stringBuilder = new StringBuilder();
                // Only name, company, organization, role and email are drawn, one per line, each
                // skipped when null or empty; url, postal, address and tel do not appear.
                if(data.name != null && !"".equals(data.name)) {
                    stringBuilder.append(data.name).append("\n");
                }

                if(data.company != null && !"".equals(data.company)) {
                    stringBuilder.append(data.company).append("\n");
                }

                if(data.organization != null && !"".equals(data.organization)) {
                    stringBuilder.append(data.organization).append("\n");
                }

                if(data.role != null && !"".equals(data.role)) {
                    stringBuilder.append(data.role).append("\n");
                }

                if(data.email != null && !"".equals(data.email)) {
                    stringBuilder.append(data.email).append("\n");
                }
                // Wraps at 500 pixels; drawn from x 1400, the text reaches x 1900, inside the
                // 1920-pixel canvas. save and restore undo the translation afterwards.
                StaticLayout infoLayout = new StaticLayout(stringBuilder.toString(),textPaint, 500, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
                canvas.save();
                canvas.translate(1400, 50);
                infoLayout.draw(canvas);
                canvas.restore();

                // draw qr card image
                int pictureWidth = width;
                Matrix matrix = new Matrix();

                // Scales the whole picture to the requested width, with height following the same
                // factor: width 1280 gives 1280 / 1920 ≈ 0.667 and a 1280 by 720 image.
                float scale = ((float)pictureWidth) / bitmap.getWidth();
                matrix.postScale(scale, scale);

                imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));

                try {
                    // Frees the full-size canvas bitmap once imageView has been given the scaled
                    // copy.
                    bitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseFragmentActivity) getActivity()).setTitleBarVisible(View.VISIBLE);
        ((BaseFragmentActivity) getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.qrcard_display_title));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.actionbar_function_button) {
            // When permission is missing, the dialog is shown and this tap saves nothing; the user
            // must tap save again after granting.
            if(!showPermissionDialogFileSave()) return;
            qrImageFileSave();
        }
    }

    /**
     * qr image file save
     */
    public void qrImageFileSave() {
        try {
            // Saves the bitmap shown in imageView, which is the scaled one. If no image is set,
            // getDrawable returns null and the failure is caught into the toast. The view-count
            // log entry is added only after saveImage returns normally.
            BitmapDrawable image_drawable = (BitmapDrawable) imageView.getDrawable();
            ImageDownloadUtil.saveImage(getActivity(), image_drawable.getBitmap());
            LogManager.getInstance().addLogByViewCounts("QRCard_Saved", "", true);
        } catch (Exception e) {
            // Error message
            Toast.makeText(getActivity().getApplicationContext(), R.string.failed_save_image, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean showPermissionDialogFileSave() {
        // API levels above 28 skip the WRITE_EXTERNAL_STORAGE check entirely; at 28 and below, the
        // permission must already be granted.
        if (Build.VERSION.SDK_INT > 28) {
            return true;
        }
        if (!PermissionUtil.havePermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtil.showPermissionDialog(getActivity(), getParentFragmentManager(), "",
                    MyApplication.getResourceString(R.string.permission_use_storage),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CommonType.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            // false tells onClick to stop; the dialog carries the storage permission together with
            // its request code.
            return false;
        }

        return true;
    }
}
