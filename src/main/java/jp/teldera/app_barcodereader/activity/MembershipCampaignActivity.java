/*
 * Hosts a MembershipCampaignFragment under the title bar and hands it the starting intent's extras
 * as the last argument of replaceFragment. The title icon triggers the normal back dispatch.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.MembershipCampaignFragment;

/**
 * 会員キャンペーン案内
 * 
 */
public class MembershipCampaignActivity extends BaseFragmentActivity {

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

		// Null when the intent carries no extras, and passed on as it is.
		Bundle bundle = getIntent().getExtras();
		replaceFragment(new MembershipCampaignFragment(), null, false, bundle);
	}
}
