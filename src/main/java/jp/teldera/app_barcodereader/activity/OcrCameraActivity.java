/*
 * Hosts an OcrCameraFragment under the title bar, with the title icon sent through the normal back
 * dispatch.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.OcrCameraFragment;

/**
 * OCRカメラView
 */
public class OcrCameraActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);

		// Resumes the process-wide WebView timers through a throwaway WebView before the fragment
		// is added. A failure is only printed.
		try {
			new WebView(this).resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 閉じる
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});

		replaceFragment(new OcrCameraFragment(), null, false, null);

	}

}
