/*
 * Asks the server whether this installed version must be updated before startup continues. The
 * prompt area stays hidden while ForceVerupCheckTask runs. Its result stores any positive reward
 * count, and when force is 1 it shows the prompt and records the notice flag. Any other outcome,
 * including an error, moves on through goNext. The prompt's button opens the store listing for
 * this package and then calls MyApplication.terminate.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BootActivity;
import jp.teldera.app_barcodereader.connect.point.ForceVerupCheckTask;
import jp.teldera.app_barcodereader.model.json.response.ForceVerupCheckResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class ForceVerupFragment extends BaseFragment {
    ViewGroup baseLayout;
    ViewGroup actionArea;
    TextView msg1Text;
    TextView msg2Text;
    Button actionBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Layoutのルート
        baseLayout = (ViewGroup)inflater.inflate(R.layout.fragment_forceverup, container, false);

        actionArea = baseLayout.findViewById(R.id.action_area);
        msg1Text = baseLayout.findViewById(R.id.text);
        msg2Text = baseLayout.findViewById(R.id.text2);
        actionBtn = baseLayout.findViewById(R.id.action_btn);

        // Hidden until the check returns force == 1, so the update button never appears before the
        // result.
        actionArea.setVisibility(View.GONE);
        // Starts the store intent and calls MyApplication.terminate right after, without waiting
        // for any result from the store.
        actionBtn.setOnClickListener(v->{
            Uri uri = Uri.parse("market://details?id=jp.teldera.app_barcodereader");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);

            // アプリ終了
            MyApplication.terminate();
        });

        return baseLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Started in onViewCreated so the view fields used by the listener are already bound when
        // the result arrives.
        new ForceVerupCheckTask(handler, new ForceVerupCheckTask.Listener() {
            @Override
            public void onPostExecute(ForceVerupCheckResponse resObj) {
                try {
                    // A null response or any result other than "OK" is handled like a failed
                    // request, so a failed check never blocks startup.
                    if(resObj == null || !"OK".equals(resObj.result)) {
                        onError();
                        return;
                    }

                    // Only a positive reward count is stored; 0 or a negative value leaves the
                    // saved value unchanged.
                    if(resObj.rewards > 0) {
                        // ポイント数更新
                        SettingsV4.getInstance().setForceVerupRewards(resObj.rewards);
                    }

                    // Only force == 1 shows the prompt; 0 or any other value continues. msg2Text
                    // is shown only when the point mission was agreed to and points > 0.
                    if (resObj.force == 1) {
                        // 強制更新の案内を表示
                        SettingsV4.getInstance().setForceVerupNotice(true);
                        actionArea.setVisibility(View.VISIBLE);

                        if (SettingsV4.getInstance().getPointMissionAgree() && resObj.points > 0) {
                            msg2Text.setVisibility(View.VISIBLE);
                        } else {
                            msg2Text.setVisibility(View.GONE);
                        }
                    } else {
                        // メイン画面へ遷移
                        handler.post(() -> {
                            goNext();
                        });
                    }

                    // The save runs on both branches. A failure is printed and does not change the
                    // navigation already chosen.
                    try {
                        SettingsV4.getInstance().save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch(Exception e) {
                    // An exception also leads to goNext through onError, even if the prompt was
                    // already made visible.
                    e.printStackTrace();
                    onError();
                }
            }

            @Override
            public void onError() {
                // メイン画面へ遷移
                handler.post(() -> {
                    goNext();
                });
            }
        }).execute(getContext());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Layoutのルート
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Only a BootActivity host is advanced; under any other host this does nothing.
     */
    private void goNext() {
        FragmentActivity activity = getActivity();
        if(activity instanceof BootActivity) {
            ((BootActivity)activity).nextForceVerup();
        }
    }
}
