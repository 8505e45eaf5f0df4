/*
 * Hosts an OtokuFragment under the title bar and gives system back and the title icon different
 * paths through onBack.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.OtokuArticleFragment;
import jp.teldera.app_barcodereader.fragment.OtokuFragment;

/**
 * お得な情報のActivity
 */
public class OtokuActivity extends WupMissionActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);

		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				onBack(true);
			}
		});

		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBack(false);
			}
		});

		Bundle bundle = getIntent().getExtras();
		replaceFragment(new OtokuFragment(), null, false, bundle);
	}

	/**
	 * System back (true) first offers the press to the fragment shown in R.id.container. If an
	 * OtokuFragment or OtokuArticleFragment reports goBack true, nothing else happens. The title
	 * icon (false) skips that step. Both then pop one back-stack entry if any exists, and
	 * otherwise finish; an exception anywhere also ends in finish. Example: a title icon tap with
	 * an empty back stack closes the activity at once.
	 */
	private void onBack(boolean fromSystemBack) {

		try {
			FragmentManager manager = getSupportFragmentManager();
			if (fromSystemBack) {
				Fragment curFragment = manager.findFragmentById(R.id.container);
				if (curFragment instanceof OtokuFragment) {
					if (((OtokuFragment) curFragment).goBack())
						return;
				} else if (curFragment instanceof OtokuArticleFragment) {
					if (((OtokuArticleFragment) curFragment).goBack())
						return;
				}
			}
			if (manager.getBackStackEntryCount() > 0) {
				manager.popBackStack();
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finish();
	}


}
