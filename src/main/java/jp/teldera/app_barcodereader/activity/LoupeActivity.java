/*
 * Hosts a LoupeFragment under the shared title bar, with the title icon routed to the standard
 * back dispatch.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.LoupeFragment;

/**
 * ルーペのActivity
 *
 */
public class LoupeActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);


		// resumeTimers acts on all WebViews in the process, so a throwaway WebView is created just
		// to call it. Any failure is printed and setup continues.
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

		replaceFragment(new LoupeFragment(), null, false, null);
	}


}
