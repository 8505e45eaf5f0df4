/*
 * Settings screen with a single checkbox row for the point mission reminder. Toggling the row
 * saves the setting, then schedules or deletes the reminder alarm. On Android 13 and later it also
 * asks for notification permission when it is missing. A denied permission brings up a
 * confirmation dialog that either asks again or opens the system app info screen, and onResume
 * re-syncs the checkbox from saved settings.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

public class ReminderSettingsFragment extends BaseFragment {

    /**
     * ベースビュー
     */
    protected ViewGroup baseLayout;
    /**
     * Id of the only row; it is given to SettingsItem and matched again in onItemClick and
     * refresh.
     */
    public static final int ITEM_POINTMISSION = 1;

    /**
     * Null until onCreateView, which is why refresh checks it.
     */
    private SettingsAdapter missionAdapter;

    /**
     * 通知許可リクエスト
     */
    private final ActivityResultLauncher<String> mNotificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), new NotificationPermissionCallback());

    /**
     * Clicks are ignored when the fragment has no context or when canClick() refuses them.
     */
    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int id, boolean checked) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            if (canClick()) {
                if (id == ITEM_POINTMISSION) {
                    try {
                        // The setting is saved before any alarm work, so the checkbox state
                        // persists even if scheduling throws.
                        SettingsV4.getInstance().setPointMissionReminder(checked);
                        SettingsV4.getInstance().save();
                        if (checked == true) {
                            // The alarm is scheduled only when the mission is both shown and
                            // agreed to; otherwise reminder 2 is deleted even though the box is
                            // on. For example, checked=true, show=true and agree=false ends in
                            // reminderDelete(context, 2).
                            if (SettingsV4.getInstance().getPointMissionShow() && SettingsV4.getInstance().getPointMissionAgree()) {
                                AlarmUtil.settingPointMissionReminder(context);
                            } else {
                                AlarmUtil.reminderDelete(context, 2);
                            }
                            // POST_NOTIFICATIONS is a runtime permission only from API 33, and the
                            // request is made only when it is not already granted. The launcher is
                            // created in a field initializer, as registerForActivityResult
                            // requires registration before the fragment is created.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                    && !NotificationUtil.checkNotificationPermission(context)) {
                                mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            }
                        } else {
                            // Unchecking always removes the same reminder 2 that the checked
                            // branch schedules or deletes.
                            AlarmUtil.reminderDelete(context, 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // After any handled click the next one is held off by 300 ms, even when the id did
                // not match or the save threw.
                clickedDelay = System.currentTimeMillis() + 300L;
            }
        }
    };

    /**
     * フラグメント生成時に呼ばれるメソッド<br>
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
            fragmentActivity.setActionBarMenuVisible(View.GONE);
            fragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
        }

        // ベースレイアウトを取得
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_reminder_settings, container, false);

        //List display setting
        RecyclerView missionList = baseLayout.findViewById(R.id.mission_list);
        missionList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> missionItems = new ArrayList<SettingsItem>();
        // The row's initial check state comes from the saved setting.
        missionItems.add(new SettingsItem(ITEM_POINTMISSION, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.pointmission_reminder_settings, SettingsV4.getInstance().getPointMissionReminder()));
        missionAdapter = new SettingsAdapter(missionItems, itemListener);
        missionList.setAdapter(missionAdapter);
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity fragmentActivity = (BaseFragmentActivity) activity;
            fragmentActivity.setActionBarCaption(MyApplication.getResourceString(R.string.reminder_settings));
        }
        // Re-syncs the checkbox each time the screen returns, for example after the setting was
        // changed elsewhere.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Sets the row's check state from the stored value; it does nothing before the adapter exists,
     * and errors are only printed.
     */
    private void refresh() {
        try {
            if (missionAdapter != null) {
                missionAdapter.setChecked(ITEM_POINTMISSION, SettingsV4.getInstance().getPointMissionReminder());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知許可リクエストコールバック
     */
    private class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {
        @Override
        public void onActivityResult(Boolean result) {
            // Any result that is not Boolean.TRUE shows a dialog explaining why notifications are
            // needed.
            if (result != Boolean.TRUE) {
                ConfirmationDialogFragment confirmationDialogFragment = new ConfirmationDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putString("message", MyApplication.getResourceString(R.string.permission_use_notification));
                confirmationDialogFragment.setArguments(arguments);
                confirmationDialogFragment.setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acts only when the dialog reports R.string.ok as which, and does nothing
                        // once the fragment has no activity.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Setting設定画面に遷移
                        if (which == R.string.ok) {
                            // If the rationale can still be shown, the system prompt will appear
                            // again, so permission is asked again. Otherwise the system will no
                            // longer prompt, so the app info screen is opened instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                                    ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                                // 権限未許可のため一旦許可画面を表示
                                mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                            } else {
                                // アプリ情報画面を表示
                                PermissionUtil.openSystemAppInfo(getActivity(), null);
                            }
                        }
                    }
                });
                // Shown through the parent fragment manager with no tag.
                confirmationDialogFragment.show(getParentFragmentManager(), null);
            }
        }
    }
}
