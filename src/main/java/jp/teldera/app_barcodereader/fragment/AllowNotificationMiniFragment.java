/*
 * Shows a small two-button prompt that turns push notifications on, then finishes its host
 * activity once the server's reply arrives. The OK button fetches the current Firebase Messaging
 * token, turns auto-init on and passes the token to requestNotification. The cancel button only
 * finishes the activity. The fragment registers itself with the connect controller in
 * onCreateView, switches that observer on in onResume and off in onPause, and handles the set or
 * unset reply in responseNotificationImpl. requestToken is shared across these steps: it starts as
 * the saved token, is replaced by the fetched one, and the reply handler saves it to SettingsV4 on
 * success.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.teldera.app_barcodereader.FCMProxy;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectClient;
import jp.teldera.app_barcodereader.model.json.response.CommonResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class AllowNotificationMiniFragment extends ConnectFragmentV4 {

        protected ViewGroup baseLayout;
    /**
     * Host activity captured in onCreateView; the button handlers and Firebase callbacks use it to
     * show toasts and to finish.
     */
    protected Activity activity;

    //Notification
    protected String requestToken;

    private Button okBtn, cancelBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_allow_notification_mini, container, false);

        // Notification
        requestToken = SettingsV4.getInstance().getNotification().getToken();

        okBtn = baseLayout.findViewById(R.id.positiveBtn);
        cancelBtn = baseLayout.findViewById(R.id.negativeBtn);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Notification
                applyNotification();

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the host sees the default
                // RESULT_CANCELED, unlike the RESULT_OK set after a server reply.
                activity.finish();

            }
        });

        // Registers this fragment with the connect controller so replies can be reported back to
        // it; onResume and onPause then switch that observer on and off.
        getConnectController().setObserver(this);
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        getConnectController().enableObserver();
    }

    @Override
    public void onPause() {
        super.onPause();

        getConnectController().disableObserverWait();
    }

    public void applyNotification() {
        // The Task listener runs on the main thread, so the Toast is shown directly. On success
        // the fresh token overwrites requestToken before the server call. A null token skips the
        // request, leaving the prompt open with no feedback.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            requestToken = task.getResult();

                            FirebaseMessaging.getInstance().setAutoInitEnabled(true);

                            if (requestToken != null) {
                                requestNotification(true, requestToken);
                            }

                        } else {
                            Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public void deleteNotification() {
        // Deletes the local Firebase token and turns auto-init off, then asks the server to unset
        // using requestToken. That field still holds the token saved before onCreateView, or one
        // fetched since by applyNotification. If it is null, no server request is made.
        FirebaseMessaging.getInstance().deleteToken()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            FirebaseMessaging.getInstance().setAutoInitEnabled(false);

                            if (requestToken != null) {
                                requestNotification(false, requestToken);
                            }

                        } else {
                            Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        FCMProxy.unsetReceiver();

        MyApplication.cleanupView(baseLayout);

    }

    // レスポンス
    @Override
    public void responseNotificationImpl(ConnectClient connectClient) {
        // Local lookup shadows the field; the toasts and the final setResult and finish below use
        // this instance.
        Activity activity = getActivity();

        switch (connectClient.getType()) {
            case API4_SET_NOTIFICATION: {
                // Enable reply: a parsed response clears the retry flag. On success the message
                // state becomes true and requestToken is saved as the active token. On failure the
                // state becomes false and the toast shows the server's message when present,
                // otherwise the generic connect error.
                final CommonResponse response = connectClient.getResponseWithJsonic(CommonResponse.class);

                if (response != null) {
                    SettingsV4.getInstance().getNotification().setRetry(false);

                    if (response.isSuccess()) {
                        LogUtil.s("[\u30b5\u30fc\u30d0\u6210\u529f] \u30c8\u30fc\u30af\u30f3\u3092 \u6709\u52b9\u306b\u3057\u307e\u3057\u305f\u3002");

                        SettingsV4.getInstance().getNotification().setMessageState(true);

                        SettingsV4.getInstance().getNotification().setToken(requestToken);

                    } else {
                        SettingsV4.getInstance().getNotification().setMessageState(false);


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.message != null) {
                                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                } else {
                    // No parsable response is treated as a failure: retry is cleared, the message
                    // state is false and the generic error is shown.
                    SettingsV4.getInstance().getNotification().setRetry(false);
                    SettingsV4.getInstance().getNotification().setMessageState(false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                break;
            }

            // Disable reply mirrors the enable branch with the state inverted. Success sets the
            // message state to false and clears the saved token. A failure, or a reply that does
            // not parse, leaves the state true.
            case API4_UNSET_NOTIFICATION: {
                final CommonResponse response = connectClient.getResponseWithJsonic(CommonResponse.class);

                if (response != null) {
                    SettingsV4.getInstance().getNotification().setRetry(false);

                    if (response.isSuccess()) {
                        LogUtil.s("[\u30b5\u30fc\u30d0\u6210\u529f] \u30c8\u30fc\u30af\u30f3\u3092 null \u306b\u3057\u307e\u3057\u305f\u3002");

                        SettingsV4.getInstance().getNotification().setMessageState(false);

                        SettingsV4.getInstance().getNotification().setToken(null);

                    } else {
                        SettingsV4.getInstance().getNotification().setMessageState(true);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.message != null) {
                                    Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                } else {
                    SettingsV4.getInstance().getNotification().setMessageState(true);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.failed_connect, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                break;
            }

        }

        // Runs after every reply type, including ones not matched above. Settings are persisted,
        // and a save failure is only printed. The activity then finishes with RESULT_OK whether
        // the server call succeeded or not.
        try {
            SettingsV4.getInstance().save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        activity.setResult(Activity.RESULT_OK);
        activity.finish();

    }

}
