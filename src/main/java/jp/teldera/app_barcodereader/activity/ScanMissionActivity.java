/*
 * Hosts a ScanMissionFragment under the title bar without passing any arguments. The title icon
 * triggers the normal back dispatch.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.ScanMissionFragment;

public class ScanMissionActivity extends BaseFragmentActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);
		
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});

		// With null as the last argument, no intent extras reach the fragment.
		replaceFragment(new ScanMissionFragment(), null, false, null);
	}


}
