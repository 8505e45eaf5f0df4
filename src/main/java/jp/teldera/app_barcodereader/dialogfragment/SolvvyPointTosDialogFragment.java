/*
 * Shows a full-screen, title-less terms-of-service dialog where the user must tick a checkbox
 * before the agree button works. The about and terms buttons each open a page in a stacked
 * WebViewDialogFragment. Agreeing sends PointAgreeTask. An "OK" result logs the agreement, calls
 * the listener's onAgreed and closes this dialog. Any other result, or onError, shows an error
 * dialog whose button closes this dialog. The listener must be set through setListener before the
 * user taps agree, or the success callback is skipped.
 */
package jp.teldera.app_barcodereader.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.connect.point.PointAgreeTask;
import jp.teldera.app_barcodereader.model.json.response.PointAgreeResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class SolvvyPointTosDialogFragment extends DialogFragment {
    private OnClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created on the thread running onCreateDialog, the UI thread, and handed to
        // PointAgreeTask when agree is tapped.
        final Handler handler = new Handler();

        final Dialog dialog = new Dialog(requireActivity());
        // Outside taps do nothing, so the dialog closes only through the back button or the agree
        // flow.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must run before setContentView below, or Android throws because
            // content has already been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            // A transparent window background lets only the layout's own drawing show around the
            // content.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(R.layout.dialog_solvvypoint_tos);

        Button aboutBtn = dialog.findViewById(R.id.about);
        Button tos1Btn = dialog.findViewById(R.id.tos1);
        Button tos2Btn = dialog.findViewById(R.id.tos2);
        Button tos3Btn = dialog.findViewById(R.id.tos3);
        final CheckBox checkbox = dialog.findViewById(R.id.checkbox);
        final Button agreeBtn = dialog.findViewById(R.id.agreeBtn);
        ImageButton backBtn = dialog.findViewById(R.id.backBtn);
        final ProgressBar progressBar = dialog.findViewById(R.id.progressBar);

        // Every new dialog starts unticked with agree disabled, so the request cannot be sent
        // until the checkbox listener below enables the button.
        checkbox.setChecked(false);
        agreeBtn.setEnabled(false);
        progressBar.setVisibility(View.GONE);

        aboutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebView(R.string.about_solvvypoint, ConnectConfig.URL_SOLVVY_POINT);
            }
        });

        tos1Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices reporting Japanese get the JP page, and every other language gets the EN
                // page; the terms buttons below choose their URLs the same way.
                if (LogicUtil.isJapaneseLang()) {
                    showWebView(R.string.tos1, ConnectConfig.URL_TOS_JP);
                } else {
                    showWebView(R.string.tos1, ConnectConfig.URL_TOS_EN);
                }
            }
        });

        tos2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LogicUtil.isJapaneseLang()) {
                    showWebView(R.string.tos2, ConnectConfig.URL_PRIVACY_KOJIN_JP);
                } else {
                    showWebView(R.string.tos2, ConnectConfig.URL_PRIVACY_KOJIN_EN);
                }
            }
        });

        tos3Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LogicUtil.isJapaneseLang()) {
                    showWebView(R.string.tos3, ConnectConfig.URL_PRIVACY_APP_JP);
                } else {
                    showWebView(R.string.tos3, ConnectConfig.URL_PRIVACY_APP_EN);
                }
            }
        });

        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (agreeBtn != null) {
                    agreeBtn.setEnabled(isChecked);
                }
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button and showing the spinner stops a second tap from starting
                // another request while this one runs; both stay that way until the dialog closes.
                agreeBtn.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                PointAgreeTask task = new PointAgreeTask(handler, new PointAgreeTask.Listener() {
                    @Override
                    public void onPostExecute(PointAgreeResponse res) {
                        // Comparing from the literal side means a null result counts as failure
                        // instead of throwing.
                        if ("OK".equals(res.result)) {
                            LogManager.getInstance().addLogByViewCounts("SolvvyPoint_Agreement", "", true);

                            // The listener runs first and the dialog closes after it. dismiss
                            // throws IllegalStateException when the fragment is no longer attached
                            // to a FragmentManager, so it is caught and printed.
                            try {
                                if (listener != null) {
                                    listener.onAgreed();
                                }
                                dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Title id 0 is skipped by showDialog, so only the error message
                            // appears. Tapping its button also closes this dialog.
                            showDialog(0, R.string.fatal_error, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError() {
                        showDialog(0, R.string.fatal_error, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        });
                    }
                });
                task.execute(getContext());
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return dialog;
    }

    /**
     * Title and URL are set on the new fragment before show, because WebViewDialogFragment reads
     * them in its onCreateDialog. Using the parent fragment manager stacks it beside this dialog.
     */
    private void showWebView(int titleResId, String url) {
        WebViewDialogFragment dialog = new WebViewDialogFragment();
        dialog.setTitle(titleResId);
        dialog.setUrl(url);
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * An id of 0 or less leaves that key out of the arguments. The host activity must be the app's
     * FragmentActivity, or the cast throws ClassCastException.
     */
    private void showDialog(int titleResId, int messageResId, DialogInterface.OnClickListener listener) {
        // show dialog
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        if (0 < titleResId) {
            args.putString("title", MyApplication.getResourceString(titleResId));
        }
        if (0 < messageResId) {
            args.putString("message", MyApplication.getResourceString(messageResId));
        }
        dialog.setArguments(args);
        if (listener != null) {
            dialog.setListener(listener);
        }
        DialogUtil.showDialogFragment((FragmentActivity) getActivity(), dialog);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback run after the server answers "OK", just before this dialog dismisses itself.
     */
    public interface OnClickListener {
        void onAgreed();
    }
}
