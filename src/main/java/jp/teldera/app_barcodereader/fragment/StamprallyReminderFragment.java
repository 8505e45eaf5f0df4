/*
 * Lets the user choose one stamp-rally reminder interval from three switches (1, 3 or 5), saves it
 * to SettingsV4, and schedules or removes reminder alarm 1 through AlarmUtil. The switches act as
 * a radio group that also allows an all-off state, which is stored as interval 0. On Android 13
 * and later, turning a reminder on asks for notification permission if it is missing; a denial
 * brings up a dialog that either asks again or opens the system app info screen. Opening this
 * screen also records that it was seen, which hides the "new" mark in StamprallyFragment.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.stamprally.StamprallyManager;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

public class StamprallyReminderFragment extends BaseFragment {

    private ViewGroup baseLayout;
    private Switch switch1;
    private Switch switch2;
    private Switch switch3;

    private AdProduct ad_product;


    // 通知許可をリクエストします
    private final ActivityResultLauncher<String> mNotificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), new NotificationPermissionCallback());

    public StamprallyReminderFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_stamprally_reminder, container, false);
        switch1 = (Switch) baseLayout.findViewById(R.id.switch1);
        switch2 = (Switch) baseLayout.findViewById(R.id.switch2);
        switch3 = (Switch) baseLayout.findViewById(R.id.switch3);

        int stamprallyReminderInterval = SettingsV4.getInstance().getStamprallyReminderInterval();
        // The saved interval checks the matching switch. Any value other than 1, 3 or 5, including
        // 0, leaves all three off.
        switch (stamprallyReminderInterval) {
            case 1:
                switch1.setChecked(true);
                break;

            case 3:
                switch2.setChecked(true);
                break;

            case 5:
                switch3.setChecked(true);
                break;
        }

        // Listeners are attached only after the initial checked state is set, so restoring the
        // saved interval does not save settings or reschedule alarms.
        switch1.setOnCheckedChangeListener(new SwitchCheckedChangeLintener());
        switch2.setOnCheckedChangeListener(new SwitchCheckedChangeLintener());
        switch3.setOnCheckedChangeListener(new SwitchCheckedChangeLintener());

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)activity).setActionBarIconClickable(true);
            ((BaseFragmentActivity)activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity)activity).setActionbarHelpButtonVisible(View.GONE);
            ((BaseFragmentActivity)activity).setActionBarFunctionButtonVisible(View.GONE);
        }

        handler = new Handler();
        // The ad is created in a posted runnable, after onCreateView returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        });

        try {
            // This flag is what StamprallyFragment reads to hide the "new" mark beside its
            // reminder button.
            SettingsV4.getInstance().setStamprallyReminderShow(true);
            SettingsV4.getInstance().save();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity)activity).setActionBarCaption(MyApplication.getResourceString(R.string.stamprally_reminder_title));
        }

        if (ad_product != null) {
            try {
                ad_product.resume();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ad_product != null) {
            try {
                ad_product.pause();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ad_product != null) {
            try {
                ad_product.destroy();
                ad_product = null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    private class SwitchCheckedChangeLintener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Context context = getContext();
            // Once the fragment is detached, toggles are ignored.
            if (context == null) return;

            try {
                if (b) {
                    int reminderInterval = 0;
                    // Turning one switch on turns the other two off. Those setChecked(false) calls
                    // re-enter this listener with b false, but because the just-checked switch is
                    // still on, the all-off branch does nothing. For example, moving from 1 to 3
                    // does not delete the reminder.
                    switch (compoundButton.getId()) {
                        case R.id.switch1:
                            switch2.setChecked(false);
                            switch3.setChecked(false);
                            reminderInterval = 1;
                            break;

                        case R.id.switch2:
                            switch1.setChecked(false);
                            switch3.setChecked(false);
                            reminderInterval = 3;
                            break;

                        case R.id.switch3:
                            switch1.setChecked(false);
                            switch2.setChecked(false);
                            reminderInterval = 5;
                            break;
                    }

                    // The interval stays 0 only for an unknown switch id, and then nothing is
                    // saved or scheduled.
                    if (reminderInterval > 0) {
                        LogManager.getInstance().addLogByViewCounts("Reg_Coderally_Reminder", "", true);

                        SettingsV4.getInstance().setStamprallyReminderInterval(reminderInterval);
                        SettingsV4.getInstance().save();

                        // The alarm is scheduled only while the stamp count is below the maximum.
                        // For example, with a full sheet, the existing reminder 1 is deleted
                        // instead, while the chosen interval is still saved.
                        if (StamprallyManager.getInstance().getCount() < StamprallyManager.getMaxCount()) {
                            AlarmUtil.settingStamprallyReminder(context, reminderInterval);
                        }
                        else {
                            AlarmUtil.reminderDelete(context, 1);
                        }

                        //通知のパーミッションを取得します
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // The runtime request is made only on API 33 and later, and only when
                            // NotificationUtil reports the permission missing. The alarm is
                            // already set by then, whatever the user answers.
                            if (!NotificationUtil.checkNotificationPermission(context)) {
                                mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            }
                        }
                    }
                } else {
                    // 全てオフの場合
                    if (switch1.isChecked() || switch2.isChecked() || switch3.isChecked()) {
                    }
                    else {
                        // This runs only when the last checked switch is turned off: the interval
                        // is stored as 0 and reminder alarm 1 is deleted.
                        SettingsV4.getInstance().setStamprallyReminderInterval(0);
                        SettingsV4.getInstance().save();

                        // リマインダーの削除
                        AlarmUtil.reminderDelete(context, 1);
                    }
                }

            }
            catch (Exception e) {
                // A failed save or alarm call is only printed, so the switch state and the stored
                // setting can differ.
                e.printStackTrace();
            }
        }
    }


    private class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {
        @Override
        public void onActivityResult(Boolean isGranted) {
            // A null or false result both count as a denial and lead to the explanation dialog.
            if (isGranted != Boolean.TRUE) {
                ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_notification));
                fragment.setArguments(bundle);
                fragment.setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Only the button reported as R.string.ok acts; any other button, or a
                            // detached fragment, just closes the dialog.
                            if (which == R.string.ok) {
                                // When the system says a rationale should be shown, the permission
                                // is requested again. Otherwise the app info screen is opened so
                                // the user can grant it in system settings.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                                    //権限が必要な理由を説明する処理を書けるようにするためのapi。条件付きでtrueになる
                                    mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);

                                } else {
                                    //アプリケーション情報を表示する
                                    PermissionUtil.openSystemAppInfo(getActivity(), null);
                                }
                            }
                        }
                    }
                });
                // The dialog is shown through the parent fragment manager.
                fragment.show(getParentFragmentManager(), null);
            }
        }
    }

    private void loadAdDelay() {
        try {
            // If create throws, ad_product stays null. If intoView or start throws, the created
            // product is kept for the lifecycle calls. Failures are only logged.
            ad_product = AdProxy.adCreator_stamprallyReminder().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        }
        catch (Exception e) {
            LogUtil.e("loadAdDelay", e.toString());
        }
    }

}
