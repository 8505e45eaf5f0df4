/*
 * Opens the comment-writing screen by placing a WriteCommentFragment in the container, passing it
 * the rawJanCode and productName extras from the launching intent. WebView timers are resumed
 * before the layout is set.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.BaseFragment;
import jp.teldera.app_barcodereader.fragment.WriteCommentFragment;

public class WriteCommentActivity extends BaseFragmentActivity {


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
            // Calling resumeTimers on a throwaway WebView restarts the process-wide WebView
            // timers; any failure is ignored.
            new WebView(this).resumeTimers();
        } catch(Exception e){
        }
		//レイアウトセット
        setContentView(R.layout.news_basic);


        //インテント値取得
        Intent intent = getIntent();
        Bundle bunle = new Bundle();
        // Without an intent, the fragment still gets an empty bundle instead of null arguments.
        if (intent != null){
        	bunle.putString("rawJanCode", intent.getStringExtra("rawJanCode"));
        	bunle.putString("productName", intent.getStringExtra("productName"));
        }

        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores the existing fragment, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            BaseFragment fragment = new WriteCommentFragment();
            fragment.setArguments(bunle);
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
	}


}
