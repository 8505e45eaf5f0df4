package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.ImageUploadFragment;

/**
 * 画像アップロード画面
 * The image to upload comes as the intent data; the extras (iconitId, isWebView, isRotated) go to
 * ImageUploadFragment unchanged, which sets the result ("fileId") and finishes.
 */
public class ImageUploadActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        setActionBarCaption(MyApplication.getResourceString(R.string.image_upload_title));
        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            args.putParcelable("uri", getIntent().getData());
            replaceFragment(new ImageUploadFragment(), null, false, args);
        }
    }
}
