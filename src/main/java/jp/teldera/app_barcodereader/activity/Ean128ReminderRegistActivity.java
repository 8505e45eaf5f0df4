/*
 * Opens Ean128ReminderRegistFragment for the icon and displayType sent in the intent, and titles
 * the screen as editing or registering a reminder depending on that icon.
 */
package jp.teldera.app_barcodereader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.fragment.Ean128ReminderRegistFragment;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;

public class Ean128ReminderRegistActivity extends BaseFragmentActivity {

    /**
     * The icon is read once in onCreate and dereferenced in onResume, so callers must supply the
     * icon extra.
     */
    private BaseIconV4 icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);

        try {
            // Resumes timers for all WebViews in the process; any error is ignored.
            new WebView(this).resumeTimers();
        } catch (Exception e) {
        }

        setActionBarIconClickable(true);
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        Intent intent = getIntent();
        icon = (BaseIconV4) intent.getSerializableExtra("icon");
        String displayType = intent.getStringExtra("displayType");

        Ean128ReminderRegistFragment fragment = new Ean128ReminderRegistFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("icon", icon);
        bundle.putString("displayType", displayType);
        replaceFragment(fragment, null, false, bundle);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The edit caption is used only when the icon has both a reminder title and a remind day.
        // If either is null, for example a title set with no day, the register caption is used.
        if (icon.getReminderTitle() != null && icon.getRemindDay() != null) {
            setActionBarCaption(MyApplication.getResourceString(R.string.ean128_reminder_edit));
        } else {
            setActionBarCaption(MyApplication.getResourceString(R.string.ean128_reminder_regist));
        }
    }
}
