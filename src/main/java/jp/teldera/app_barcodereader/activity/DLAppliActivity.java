/*
 * Hosts DLAppliFragment and passes the launching intent's extras through as its arguments, which
 * are null when there are none. Both system back and the title-bar icon, which sends a press to
 * the same dispatcher, run the registered callback, and that callback simply finishes.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.DLAppliFragment;

public class DLAppliActivity extends BaseFragmentActivity {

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
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();

        replaceFragment(new DLAppliFragment(), null, false, bundle);
    }

	private void onBack(){
		finish();
	}
}
