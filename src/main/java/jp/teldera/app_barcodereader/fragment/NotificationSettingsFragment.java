/*
 * Shows a list of three switches, for push notifications, vibration and sound, and keeps them in
 * step with the saved SettingsV4 notification settings. Turning notifications on asks for
 * POST_NOTIFICATIONS on Android 13 and later, then fetches a Firebase messaging token, flips the
 * switch at once and passes the token to requestNotification. Turning them off deletes the token
 * and sends an unset request with the token held in requestToken. The server reply comes back
 * through responseNotificationImpl, which updates and saves the settings and corrects the switch.
 * Vibration and sound are saved locally with no server call.
 */
package jp.teldera.app_barcodereader.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.FCMProxy;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.basic.Notification;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;
import jp.teldera.app_barcodereader.util.NotificationUtil;
import jp.teldera.app_barcodereader.util.PermissionUtil;

/**
 * The requestToken field is shared state: applyNotification writes it, deleteNotification sends
 * it, and responseNotificationImpl saves it once the server accepts the change.
 */
public class NotificationSettingsFragment extends ConnectFragmentV4 {
    //region inner class
    private class NotificationPermissionCallback implements ActivityResultCallback<Boolean> {
        @Override
        public void onActivityResult(Boolean isGranted) {
            // If permission is granted, token registration starts at once. If it is denied, a
            // confirmation dialog explains the permission before the user tries again.
            if (isGranted == Boolean.TRUE) {
                applyNotification();
            } else {
                var dialog = new ConfirmationDialogFragment();
                var args = new Bundle();
                args.putString("message", MyApplication.getResourceString(R.string.permission_use_notification));
                dialog.setArguments(args);
                dialog.setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        var activity = getActivity();
                        if (activity == null) {
                            return;
                        }

                        // Only the button reported as R.string.ok does anything; any other choice
                        // closes the dialog with no further action.
                        switch (which) {
                            case R.string.ok:
                                // If the system will still show its own prompt, the permission is
                                // requested again in the app. Otherwise the user has to enable it
                                // on the app info screen, whose return is handled by
                                // NotificationAppInfoCallback.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                                        && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
                                    mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                                } else {
                                    PermissionUtil.openSystemAppInfo(NotificationSettingsFragment.this.getActivity(), mNotificationAppInfoLauncher);
                                }
                                break;
                        }
                    }
                });
                dialog.show(getParentFragmentManager(), null);
            }
        }
    }

    private class NotificationAppInfoCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            // The ActivityResult is not read; on return from app info the real permission state is
            // checked again, and registration runs only if it is now granted.
            if (NotificationUtil.checkNotificationPermission(getActivity())) {
                applyNotification();
            }
        }
    }
    //endregion

    //region fields
    public static final int ITEM_NOTIFICATION = 1;
    /**
     * These ids link each SettingsItem row to onItemClick, refresh and setNotificationButton,
     * which find rows by id rather than by position.
     */
    public static final int ITEM_VIBRATION = 2;
    public static final int ITEM_SOUND = 3;

    private SettingsAdapter notificationAdapter;

    protected ViewGroup baseLayout;
    protected String requestToken; // 通知リクエストに使うトークン

    /**
     * Both launchers are registered as field initializers, because registerForActivityResult must
     * be called before the fragment reaches the started state.
     */
    private final ActivityResultLauncher<String> mNotificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new NotificationPermissionCallback());
    private final ActivityResultLauncher<Intent> mNotificationAppInfoLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new NotificationAppInfoCallback());
    //endregion fields

    /**
     * アダプターで使用するリスナーです。
     */
    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int itemId, boolean isChecked) {
            // 連打防止
            if (!canClick()) {
                return;
            }

            try{
                switch (itemId) {
                    case ITEM_NOTIFICATION:
                        if (!isChecked) {
                            // The switch is not changed here; deleteNotification turns it off only
                            // after Firebase has deleted the token.
                            deleteNotification();
                        } else {
                            // Android 13以降は通知権限がなければ要求する
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                // If permission is already held, registration starts at once;
                                // otherwise the request result goes to
                                // NotificationPermissionCallback.
                                if (NotificationUtil.checkNotificationPermission(getActivity())) {
                                    applyNotification();
                                } else {
                                    mNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                                }
                            } else {
                                // Below Android 13 no runtime permission is needed, so
                                // registration starts straight away.
                                applyNotification();
                            }
                        }
                        break;

                    case ITEM_VIBRATION:
                        // Vibration and sound are device-only preferences, written and saved at
                        // once with no request to the server.
                        SettingsV4.getInstance().getNotification().setVibration(isChecked);
                        SettingsV4.getInstance().save();
                        break;

                    case ITEM_SOUND:
                        SettingsV4.getInstance().getNotification().setSoundPlay(isChecked);
                        SettingsV4.getInstance().save();
                        break;
                }
            } catch (Exception e) {
                // A failure is only logged, so the switch may stay in its new position even if the
                // action failed.
                e.printStackTrace();
            }
            // Sets the guard window to 300 ms from now. It is also set when the handler threw,
            // since the exception was caught above.
            clickedDelay = System.currentTimeMillis() + 300L;
        }
    };

    public NotificationSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // アクションバーのメニューボタンと機能ボタンを非表示にする
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) activity;
            baseFragmentActivity.setActionBarMenuVisible(View.GONE);
            baseFragmentActivity.setActionBarFunctionButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_notification_settings, container, false);

        // 保存済みの通知トークンを取得
        requestToken = SettingsV4.getInstance().getNotification().getToken();

        // 設定を読み込む
        Notification settings = SettingsV4.getInstance().getNotification();

        RecyclerView rvNotificationSettings = baseLayout.findViewById(R.id.notification_list);

        rvNotificationSettings.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> settingsItems = new ArrayList<SettingsItem>();

        // The notification switch shows hasToken, so it is on only when a token was saved after
        // the server accepted a set request.
        settingsItems.add(new SettingsItem(ITEM_NOTIFICATION, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.notification, settings.hasToken()));
        // The vibration row is left out entirely when LogicUtil.isDeterrenceVibrator returns true.
        if (!LogicUtil.isDeterrenceVibrator()) {
            settingsItems.add(new SettingsItem(ITEM_VIBRATION, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.vibration, settings.isVibration()));
        }
        settingsItems.add(new SettingsItem(ITEM_SOUND, SettingsItem.LAYOUT_TYPE_CHECK, 0, R.string.se, settings.isSoundPlay()));

        // The adapter reports toggles through itemListener, which dispatches them by item id.
        notificationAdapter = new SettingsAdapter(settingsItems, itemListener);
        rvNotificationSettings.setAdapter(notificationAdapter);

        // オブザーバーを設定する
        getConnectController().setObserver(this);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with disableObserverWait in onPause, so responses are handled only while this
        // screen is resumed.
        getConnectController().enableObserver();

        // タイトルバーの文字の設定
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.notification_settings));
        }

        // Each resume re-reads the saved settings, so the switches show any change saved while the
        // screen was paused.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        getConnectController().disableObserverWait();
    }

    /**
     * 画面の表示を更新します。
     */
    private void refresh() {
        try {
            if (notificationAdapter != null) {
                // Each row is read directly from SettingsV4 rather than from the adapter, so the
                // saved settings decide what is shown.
                notificationAdapter.setChecked(ITEM_NOTIFICATION, SettingsV4.getInstance().getNotification().hasToken());
                notificationAdapter.setChecked(ITEM_VIBRATION, SettingsV4.getInstance().getNotification().isVibration());
                notificationAdapter.setChecked(ITEM_SOUND, SettingsV4.getInstance().getNotification().isSoundPlay());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * プッシュ通知を端末対して有効にする
     * 端末に通知IDを登録後、サーバーに通知リクエスト
     */
    public void applyNotification() {
        // Getting the token is asynchronous. On success the token is kept in requestToken,
        // auto-init is turned on, and the switch is set on before the server request. On failure a
        // toast is shown only if the fragment is still attached.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    // 新しいトークン取得
                    requestToken = task.getResult();
                    // フラグON
                    FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                    // ボタン切替POST処理前に先に切り替えておく
                    setNotificationButton(true);
                    // A null token skips the server call, which leaves the switch on even though
                    // no token was registered.
                    if (requestToken != null) {
                        // サーバーにトークンを登録
                        requestNotification(true, requestToken);
                    }
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.failed_connect, Toast.LENGTH_SHORT).show();
                }
            } //onComplete()
        });
    }

    /**
     * プッシュ通知を無効にする
     * 通知ID削除後、サーバーに通知リクエスト
     */
    public void deleteNotification() {
        // Deleting the token is asynchronous too. The unset request sends the token in
        // requestToken, which is the one saved at onCreateView or fetched later, because the
        // device has already discarded it.
        FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    // 自動初期化を無効にする
                    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                    // ボタン切替POST処理前に先に切り替えておく
                    setNotificationButton(false);
                    // With no known token there is nothing to unregister, so only the local switch
                    // and auto-init change.
                    if (requestToken != null) {
                        // サーバー側に送信、通知拒否の登録
                        requestNotification(false, requestToken);
                    }
                } else if (getContext() != null) {
                    Toast.makeText(NotificationSettingsFragment.this.getContext(), R.string.failed_connect, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the FCM receiver when the view goes away, together with releasing the layout
        // below.
        FCMProxy.unsetReceiver();

        MyApplication.cleanupView(baseLayout);
    }

    /**
     * 通知設定APIのレスポンスを処理します。
     *
     * @param client 応答を受け取った接続クライアント
     */
    @Override
    public void responseNotificationImpl(ConnectClient client) {
        // The activity is captured once, so every runnable posted below uses the same Toast
        // context.
        final Activity activity = getActivity();

        // Each API result restores the switch to match the server outcome: a null or failed set
        // turns the switch back off, and a null or failed unset turns it back on and, as the device
        // token is already deleted, registers a new one. The token is saved only when the server
        // accepts the change.
        switch (client.getType()) {
            case API4_SET_NOTIFICATION:
                // A null response means no parseable reply came back, and it is handled as a
                // connection failure.
                final CommonResponse setResponse = client.getResponseWithJsonic(CommonResponse.class);
                if (setResponse == null) {
                    SettingsV4.getInstance().getNotification().setRetry(false);
                    SettingsV4.getInstance().getNotification().setMessageState(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNotificationButton(false);
                            Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    SettingsV4.getInstance().getNotification().setRetry(false);
                    if (setResponse.isSuccess()) {
                        LogUtil.s("[サーバ成功] トークンを 有効にしました。");
                        SettingsV4.getInstance().getNotification().setMessageState(true);
                        // The saved token is requestToken, the value fetched in applyNotification,
                        // so hasToken becomes true only at this point.
                        SettingsV4.getInstance().getNotification().setToken(requestToken);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNotificationButton(true);
                            }
                        });
                    } else {
                        SettingsV4.getInstance().getNotification().setMessageState(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's own message is shown when there is one; otherwise
                                // the generic connection-failure text is used.
                                if (setResponse.message != null) {
                                    setNotificationButton(false);
                                    Toast.makeText(activity, setResponse.message, Toast.LENGTH_SHORT).show();
                                } else {
                                    setNotificationButton(false);
                                    Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                break;
            case API4_UNSET_NOTIFICATION:
                final CommonResponse unsetResponse = client.getResponseWithJsonic(CommonResponse.class);
                if (unsetResponse == null) {
                    SettingsV4.getInstance().getNotification().setMessageState(true);
                    // The device token was already deleted before the request, so a new one is
                    // fetched and registration starts again.
                    applyNotification();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setNotificationButton(true);
                            Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    SettingsV4.getInstance().getNotification().setRetry(false);
                    if (unsetResponse.isSuccess()) {
                        LogUtil.s("[サーバ成功] トークンを null にしました。");
                        SettingsV4.getInstance().getNotification().setMessageState(false);
                        // Clearing the saved token makes hasToken false, so refresh and
                        // onCreateView will show the switch off from now on.
                        SettingsV4.getInstance().getNotification().setToken(null);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNotificationButton(false);
                            }
                        });
                    } else {
                        SettingsV4.getInstance().getNotification().setMessageState(true);
                        // This re-registers the token for the same reason as the null-response
                        // path: the local token is already gone while the server still has
                        // notifications on.
                        applyNotification();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (unsetResponse.message != null) {
                                    setNotificationButton(true);
                                    Toast.makeText(activity, unsetResponse.message, Toast.LENGTH_SHORT).show();
                                } else {
                                    setNotificationButton(true);
                                    Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
                break;
        }

        try {
            // A single save after either branch stores the retry flag, message state and token; if
            // saving fails, the error is only logged.
            SettingsV4.getInstance().save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the on-screen switch and saves nothing; the saved state changes only in
     * responseNotificationImpl. Before the view is created the adapter is null, so the call does
     * nothing.
     */
    public void setNotificationButton(boolean state) {
        try {
            if (notificationAdapter != null) {
                notificationAdapter.setChecked(ITEM_NOTIFICATION, state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
