/*
 * Shows a RakutenExplainationFragment in R.id.container. It forwards the create, start, resume,
 * pause and destroy lifecycle events to RakutenRewardLifecycle, each one after the matching super
 * call.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTransaction;

import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardLifecycle;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.RakutenExplainationFragment;

/**
 * 楽天のお知らせ
 */
public class RakutenExplainationActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before the layout and fragment are set up.
		RakutenRewardLifecycle.onCreate(this);

		// Resumes the process-wide WebView timers through a throwaway WebView. Unlike the sibling
		// screens, a failure here is dropped without being printed.
		try {
			new WebView(this).resumeTimers();
		} catch (Exception e) {
		}

		setContentView(R.layout.activity_basic);
		createTitleBarImpl(this);
		setActionBarIconClickable(true);
		getActionBarIcon().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getOnBackPressedDispatcher().onBackPressed();
			}
		});
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, new RakutenExplainationFragment());
		transaction.commit();

	}

	@Override
	public void onStart() {
		super.onStart();
		RakutenRewardLifecycle.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		RakutenRewardLifecycle.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		RakutenRewardLifecycle.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unlike the other forwarded calls, the destroy call passes no activity.
		RakutenRewardLifecycle.onDestroy();
	}
}
