/*
 * Shows AllergenCheckFragment under the standard title bar, whose icon acts as back by sending a
 * press to the back-press dispatcher. The fragment is placed with no arguments and is not added to
 * any back stack option.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.AllergenCheckFragment;

/**
 * アレルギーチェックの親アクティビティ
 *
 */
public class AllergenCheckActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                AllergenCheckActivity.this.getOnBackPressedDispatcher().onBackPressed();
			}
		});
		
		replaceFragment(new AllergenCheckFragment(), null, false, null);
		
	}

	
}
