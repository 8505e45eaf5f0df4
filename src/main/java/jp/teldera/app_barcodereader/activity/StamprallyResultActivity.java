/*
 * Shows a StamprallyResultFragment inside activity_stamprally_result, which supplies its own back
 * button, and passes it the intent extras. createTitleBarImpl is not called here.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.StamprallyResultFragment;

/**
 * スタンプラリーの結果表示Activity
 */
public class StamprallyResultActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stamprally_result);


		try {
			new WebView(this).resumeTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}

		final Bundle bundle = getIntent().getExtras();


		// 戻るボタン
		final Button backBtn = (Button)findViewById(R.id.backBtn);
		// The button calls finish directly rather than going through the back dispatcher.
		backBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		replaceFragment(new StamprallyResultFragment(), null, false, bundle);
	}


}
