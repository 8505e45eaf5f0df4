/*
 * Shows AfterCommentFragment in the news_basic container, copying rawJanCode, rakutenPointFlag and
 * errCode from the launching intent into the fragment's arguments.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentTransaction;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.AfterCommentFragment;
import jp.teldera.app_barcodereader.fragment.BaseFragment;

public class AfterCommentActivity extends BaseFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			WebView w = new WebView(this);
			// resumeTimers acts on every WebView in the process, so this throwaway instance
			// restarts the JavaScript and layout timers that another screen may have paused. Any
			// failure while creating it is ignored.
			w.resumeTimers();
		} catch (Exception e) {
		}

		setContentView(R.layout.news_basic);

		Bundle bundle = new Bundle();
		Intent i = getIntent();
		// Without an intent the fragment still starts, with empty arguments. Missing string extras
		// are stored as null, and the flag defaults to false.
		if (i != null) {

			String rawJanCode = i.getStringExtra("rawJanCode");
			bundle.putString("rawJanCode", rawJanCode);
			
			boolean rakutenPointFlag = i.getBooleanExtra("rakutenPointFlag", false);
			bundle.putBoolean("rakutenPointFlag", rakutenPointFlag);
			
			String errCode = i.getStringExtra("errCode");
			bundle.putString("errCode", errCode);
			
		}
			
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        BaseFragment fragment = new AfterCommentFragment();
		fragment.setArguments(bundle);
		transaction.replace(R.id.container, fragment);
        transaction.commit();
		
	}

	
}
