/*
 * Shows OcrDecodeResultFragment in the basic layout, passing the intent's "filepath" extra on as a
 * fragment argument. The title-bar icon acts as back, and leaving always returns RESULT_OK.
 * Activity results go to the current fragment and, for RESULT_OK callbacks or file uploads, also
 * to a different internal fragment.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.OcrDecodeResultFragment;
import jp.teldera.app_barcodereader.util.LogUtil;

/**
 * 文字認識結果表示
 *
 */
public class OcrDecodeResultActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_basic);

		createTitleBarImpl(this);
		// A temporary WebView is used only to call resumeTimers(), which affects all WebViews in
		// the process; errors are ignored.
		try{
			WebView wv = new WebView(this);
			wv.resumeTimers();
		}catch(Exception e){}

		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

        //データの受け取り
        Intent intent = getIntent();
        // The path is passed through unchecked, so a missing extra reaches the fragment as null.
        String filepath = intent.getStringExtra("filepath");

        Bundle args = new Bundle();
        args.putString("filepath", filepath);

		super.replaceFragment(new OcrDecodeResultFragment(), null, true, args);
	}
	
    @Override
	protected void onResume() {
		super.onResume();

		// Applied on every resume so the caption is restored after returning from other screens.
		setActionBarCaption(getString(R.string.ocr_result_title));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (currentFragment != null) {
			currentFragment.onActivityResultImpl(requestCode, resultCode, data);
		}

		// 現在のフラグメント以外の内部フラグメントにも結果を渡す
		if (data != null 
				&& resultCode == RESULT_OK
				&& (data.getBooleanExtra("fileUpload", false) || data.hasExtra("callback"))
				&& internal_current_fragment != null
				&& (currentFragment == null || currentFragment.equals(internal_current_fragment) == false)) {

			// Extra delivery only for RESULT_OK with fileUpload or callback, and only when the
			// internal fragment is not the current one, to avoid handling the same result twice.
			try {
				LogUtil.s(">>call: " + data.getBooleanExtra("fileUpload", false) + "  class=" + internal_current_fragment.getClass().getSimpleName());
				internal_current_fragment.onActivityResultImpl(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Both hardware back and the title icon return RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}
}
