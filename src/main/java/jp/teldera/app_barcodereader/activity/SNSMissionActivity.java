/*
 * Hosts one of two mission fragments under the title bar and passes the whole extras bundle to it.
 * Which fragment is chosen depends on whether the extras hold a "type" string.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.SNSMission2Fragment;
import jp.teldera.app_barcodereader.fragment.SNSMissionFragment;

/**
 * SNS関連のActivity
 * intentでextraにtypeを設定して起動することができる。
 * typeを設定してある場合はSNSMissionFragmentが、何もない場合はSNSMission2Fragmentが起動される。
 */
public class SNSMissionActivity extends BaseFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);
		
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});

		Intent intent = getIntent();
		Bundle bundle = null;
		String type = null;
		
		// Both the intent and its extras are null-checked, so a launch without extras yields a
		// null type and a null bundle. Example: extras with type "x" open SNSMissionFragment with
		// that bundle, while no extras open SNSMission2Fragment with null.
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				type = bundle.getString("type");
			}
		}
		
		// type指定がある場合はSNSMissionFragmentを、それ以外はSNSMission2Fragmentを開く
		Fragment fragment = type == null
		? new SNSMission2Fragment()
		: new SNSMissionFragment();

		replaceFragment(fragment, null, false, bundle);
	}


}
