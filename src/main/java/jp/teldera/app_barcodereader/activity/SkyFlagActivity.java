/*
 * Hosts a SkyFlagFragment and lets system back step back inside it before closing. The title icon
 * closes the activity at once.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.SkyFlagFragment;

public class SkyFlagActivity extends BaseFragmentActivity {

	/**
	 * The same instance given to replaceFragment, kept so onBack can call goBack on it.
	 */
	SkyFlagFragment fragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				onBack();
			}
		});

		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		replaceFragment(fragment = new SkyFlagFragment(),  null, false, bundle);
	}
	
	/**
	 * Finishes only when the fragment is null or its goBack returns false. A true result means the
	 * fragment handled the press.
	 */
	private void onBack() {
		if (fragment != null && fragment.goBack()) {
		} else {
			finish();
		}
	}
}
