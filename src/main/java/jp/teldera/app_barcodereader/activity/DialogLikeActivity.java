/*
 * Presents one of several small dialog-style screens chosen by the integer extra FromType: the
 * no-read screen for either camera source, OCR help, stamp rally apply or stamp rally result.
 * onCreate sets the matching title text and, on first creation only, places the matching fragment.
 * An unknown or absent type finishes the activity. Both the system back key and the layout's back
 * button finish it directly.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.NoReadFragment;
import jp.teldera.app_barcodereader.fragment.OcrHelpFragment;
import jp.teldera.app_barcodereader.fragment.StamprallyApplyFragment;
import jp.teldera.app_barcodereader.fragment.StamprallyResultFragment;
import jp.teldera.app_barcodereader.util.LogUtil;

public class DialogLikeActivity extends BaseFragmentActivity {
    /**
     * Intent extra key under which callers put one of the FROM_ constants.
     */
    public static final String EXTRA_NAME = "FromType";

    public static final int FROM_CAMERA = 1;
    public static final int FROM_EAN_CAMERA = 2;
    public static final int FROM_OCR_CAMERA = 3;
    public static final int FROM_STAMPRALLY_APPLY = 6;
    public static final int FROM_STAMPRALLY_RESULT = 7;

    /**
     * Source screen read from the intent; it is 0 when the extra is absent, and 0 matches no
     * branch.
     */
    private int fromType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This enabled callback intercepts the back key and finishes the activity directly.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });

        setContentView(R.layout.activity_dialog);

        TextView titleText = findViewById(R.id.titleText);

        try {
            // A throwaway WebView is created only so resumeTimers can resume JavaScript and layout
            // timers for every WebView in the process; any failure is only printed.
            new WebView(this).resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 遷移元より情報取得
        Intent intent = getIntent();
        fromType = intent.getIntExtra(DialogLikeActivity.EXTRA_NAME, 0);
        if (fromType == FROM_CAMERA || fromType == FROM_EAN_CAMERA) {
            // ない場合
            titleText.setText(getString(R.string.notread_title));

            // When the activity is recreated from saved state the fragment is not placed again, so
            // only the title is set.
            if (savedInstanceState == null) {
                replaceFragment(new NoReadFragment(), "NoReadFragment", true, null);
            }

        } else if (fromType == FROM_OCR_CAMERA) {
            // OCRヘルプ
            titleText.setText(getString(R.string.help));
            if (savedInstanceState == null) {
                replaceFragment(new OcrHelpFragment(), "OcrHelpFragment", true, null);
            }

        } else if (fromType == FROM_STAMPRALLY_APPLY) {
            // スタンプラリー応募画面
            titleText.setText(getString(R.string.stamprally_apply_header));

            if (savedInstanceState == null) {
                replaceFragment(new StamprallyApplyFragment(), "StamprallyResultFragment", true, null);
            }

        } else if (fromType == FROM_STAMPRALLY_RESULT) {
            // スタンプラリー結果画面
            titleText.setText(getString(R.string.stamprally_result_header));

            if (savedInstanceState == null) {
                StamprallyResultFragment fragment = new StamprallyResultFragment();
                Bundle b = new Bundle();
                // Forwards the caller's "result" int, default 0, to the fragment as its own
                // "result" argument.
                b.putInt("result", intent.getIntExtra("result", 0));
                replaceFragment(fragment, "StamprallyResultFragment", true, b);
            }

        } else {
            // その他（エラー）
            finish();
            LogUtil.e("DialogLikeActivity#onCreate", "遷移元が指定されていないため、終了しました");
        }

        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new backBtnOnclickListener());
    }


    /**
     * 戻るボタン押下時の処理をします。
     */
    private class backBtnOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }

    }

}
