package jp.teldera.app_barcodereader.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.RelatedInfoDialogFragment;
import jp.teldera.app_barcodereader.model.icon.BaseAction;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.parser.IconitParser;
import jp.teldera.app_barcodereader.ui.view.ScalingView;
import jp.teldera.app_barcodereader.util.LocaleUtil;
import jp.teldera.app_barcodereader.util.TimeUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Shows the image named by the "action" extra (params data) in a zoomable view; on back it offers
 * the related-info URL if one exists, the same way VideoActivity does for a movie.
 */
public class ImageActivity extends BaseFragmentActivity {

    private ScalingView imageView;
    private View progLayout;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showRelatedInfoDialog();
            }
        });

        progLayout = findViewById(R.id.progLayout);
        imageView = new ScalingView(this);
        ((ViewGroup) findViewById(R.id.container)).addView(imageView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        BaseAction action = (BaseAction) getIntent().getSerializableExtra("action");
        if (action == null || action.getParams() == null) {
            finish();
            return;
        }
        final String imageData = action.getParams().getData();
        url = action.getParams().getUrl();
        final boolean auth = action.getParams().getAuth();
        if (imageData == null || imageData.length() == 0) {
            finish();
            return;
        }

        Executors.newSingleThreadExecutor().submit(() -> {
            Bitmap bitmap = null;
            try {
                Request.Builder builder = new Request.Builder().url(imageData).get();
                if (auth) {
                    builder.header("x-iconit-auth", IconitParser.encodeProfile(User.getInstance().getIconitId(), LocaleUtil.getLocale(), "", "", TimeUtil.getGMT()));
                }
                try (Response response = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS).build()
                        .newCall(builder.build()).execute();
                     ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        byte[] data = body.bytes();
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap image = bitmap;
            runOnUiThread(() -> {
                progLayout.setVisibility(View.GONE);
                if (image == null) {
                    Toast.makeText(getApplicationContext(), R.string.failed_get_image, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                imageView.setImage(image);
            });
        });
    }

    // 関連情報URLがあればダイアログを出し、なければ終了
    private void showRelatedInfoDialog() {
        if (url != null && !url.equals("undefined")) {
            RelatedInfoDialogFragment dialog = new RelatedInfoDialogFragment();
            Bundle arg = new Bundle();
            arg.putString("url", url);
            arg.putBoolean("isFinish", true);
            dialog.setArguments(arg);
            dialog.show(getSupportFragmentManager(), null);
        } else {
            finish();
        }
    }
}
