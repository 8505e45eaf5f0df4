/*
 * Shows one of two legal texts, chosen by the "display" extra of the starting intent. onCreate
 * reads that extra and sets the caption from it. It then sends the title icon to the normal back
 * dispatch and hosts a LicenseFragment in R.id.container whose arguments carry the same display
 * value.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.LicenseFragment;

/**
 * ライセンス情報のActivity
 * 必ずextraでdisplayにlicenseかcommerciallawを設定して起動すること。
 */
public class LicenseActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic);

		
		Bundle bundle = getIntent().getExtras();
		String display = bundle.getString("display");
		createTitleBarImpl(this);
		
		setActionBarIconClickable(true);
		if(display.equals("license")) {
			setActionBarCaption(MyApplication.getResourceString(R.string.license));
		} else if(display.equals("commerciallaw")) {
			setActionBarCaption(MyApplication.getResourceString(R.string.remove_ad_sctl));
		}

		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});

		// The fragment gets a fresh bundle holding only the display key, so no other extras reach
		// it. For a value other than the two known ones, the bundle stays empty and the caption is
		// left unset.
		Bundle args = new Bundle();
		if(display.equals("license")) {
			args.putString("display", "license");
		} else if(display.equals("commerciallaw")) {
			args.putString("display", "commerciallaw");
		}

		// Fragmentの生成と登録
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = new LicenseFragment();
		fragment.setArguments(args);
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}





}
