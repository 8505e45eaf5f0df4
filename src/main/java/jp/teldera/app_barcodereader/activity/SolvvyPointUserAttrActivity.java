/*
 * Hosts a SolvvyPointUserAttrFragment under the title bar and hands it the starting intent's
 * extras through replaceFragment. The title icon triggers the normal back dispatch.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.SolvvyPointUserAttrFragment;

/**
 * ポイントのユーザー属性のActivity
 */
public class SolvvyPointUserAttrActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);


		// 閉じる
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});

		// Null when the intent carries no extras, and passed on as it is.
		Bundle bundle = getIntent().getExtras();
		replaceFragment(new SolvvyPointUserAttrFragment(), null, false, bundle);
	}


}
