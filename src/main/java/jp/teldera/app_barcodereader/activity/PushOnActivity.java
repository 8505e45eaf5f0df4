/*
 * Hosts a PushOnFragment under the title bar and passes it the starting intent's extras through
 * replaceFragment. The title icon triggers the normal back dispatch.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.PushOnFragment;

public class PushOnActivity extends BaseFragmentActivity {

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

		// May be null when the intent has no extras.
		Bundle bundle = getIntent().getExtras();
		replaceFragment(new PushOnFragment(), null, false, bundle);
	}
}
