/*
 * Shows AppSettingsFragment under the title bar, whose icon sends a back press through the
 * dispatcher, and passes activity results on to the current fragment.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.AppSettingsFragment;

public class AppSettingsActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                AppSettingsActivity.this.getOnBackPressedDispatcher().onBackPressed();
			}
		});
		
		replaceFragment(new AppSettingsFragment(), null, false, null);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach the current fragment's onActivityResultImpl only when one is set. An
		// exception thrown there is logged and does not end the activity.
		if (internal_current_fragment!=null) {
			try {
				internal_current_fragment.onActivityResultImpl(requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {

	}


}
