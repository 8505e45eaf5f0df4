/*
 * Lists app-download missions fetched from a server, lets the user open each app's store page and
 * report a finished mission for points, and shows an ad area. dispDLAppliList runs DLAppliInfoTask
 * and switches between the list and a no-data text. It gives the adapter the installed package
 * names from getInstalledPackages, both when the adapter is created and on every refresh. Row
 * buttons call into DLAppliAdapterEventListener, which runs DLAppliDownloadTask or
 * DLAppliRewardTask; most outcomes end in a dialog whose button reloads the list. The ad object
 * follows a create-on-post, resume, pause and destroy cycle, with a null check at each step.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.dlappli.DLAppliDownloadTask;
import jp.teldera.app_barcodereader.connect.dlappli.DLAppliInfoTask;
import jp.teldera.app_barcodereader.connect.dlappli.DLAppliRewardTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.DLAppliInfoResponse;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.DLAppliAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class DLAppliFragment extends BaseFragment {
    private ViewGroup baseLayout;
    private RecyclerView listView;
    private DLAppliAdapter adapter;
    private ProgressBar progressBar;
    private Button updateBtn;
    private Button pointBtn;
	private Button detailBtn;
    private TextView nodataText;
	private ViewGroup adArea;
	private AdProduct ad_product;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Activity a = getActivity();
        if (a instanceof BaseFragmentActivity) {
            BaseFragmentActivity base = (BaseFragmentActivity) a;
            base.setActionBarMenuVisible(View.GONE);
            base.setActionBarFunctionButtonVisible(View.GONE);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_dlappli, container, false);
        updateBtn = baseLayout.findViewById(R.id.updateBtn);
        nodataText = baseLayout.findViewById(R.id.nodata);
        listView = baseLayout.findViewById(R.id.data_list);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        pointBtn = baseLayout.findViewById(R.id.pointBtn);
        detailBtn = baseLayout.findViewById(R.id.detailBtn);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with only the installed package names. Mission entries arrive later
        // through setList, once the info task returns.
        adapter = new DLAppliAdapter(getInstalledPackages(), new DLAppliAdapterEventListener());
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.VISIBLE);
        dispDLAppliList();

        // The update button reruns the same fetch, which shows the progress bar again until the
        // task calls back.
        updateBtn.setOnClickListener(v -> dispDLAppliList());
        // a is the activity captured in onCreateView. The click returns an Intent with select=1
        // and RESULT_OK to whoever started that activity, then finishes it.
        pointBtn.setOnClickListener(v -> {
            if (a != null) {
                Intent data = new Intent();
                data.putExtra("select", 1);
                a.setResult(Activity.RESULT_OK, data);
                a.finish();
            }
        });
        // The detail button opens a fixed URL through showWebViewActivity, so it stays inside the
        // app's web view screen.
        detailBtn.setOnClickListener(v -> {
			showWebViewActivity(ConnectConfig.URL_DLAPPLI_DETAIL);
        });

        handler = new Handler();
		// 広告エリア初期化
		adArea = baseLayout.findViewById(R.id.ad_area);
		// 広告削除フラグチェック
		if (SettingsV4.getInstance().getDeleteAdFlag()) {
			// 削除している場合は広告を表示しない
			adArea.setVisibility(View.GONE);
		} else {
			// Ad creation is posted to run after onCreateView has returned the layout, in the same
			// way as on the continuous-result screen.
			handler.post(new Runnable() {
				@Override
				public void run() {
					loadAdDelay();
				}
			});
		}

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity a = getActivity();
        if (a instanceof BaseFragmentActivity) {
            BaseFragmentActivity base = (BaseFragmentActivity) a;
            base.setTitleBarVisible(View.VISIBLE);
            base.setActionBarCaption(MyApplication.getResourceString(R.string.dlapplimission_name));
        }

		// ad_product is null when ads are disabled or before the posted load has run.
		if (ad_product!=null) {
			try {
				ad_product.resume();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

    }

    @Override
    public void onPause() {
        super.onPause();
		if (ad_product!=null) {
			try {
				ad_product.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (listView != null) {
            // Detaching the adapter makes the RecyclerView drop its reference to the adapter,
            // which holds the listener and the mission list.
            listView.setAdapter(null);
        }
		if (ad_product != null) {
			try {
				ad_product.destroy();
				// The field is cleared only when destroy returns normally.
				ad_product = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Each call starts a new DLAppliInfoTask, and the listener callbacks come back through
     * handler. Nothing cancels an earlier call, so a repeated tap on update starts a second
     * request. Whichever callback arrives last decides what the list shows.
     */
    private void dispDLAppliList() {
        progressBar.setVisibility(View.VISIBLE);
        DLAppliInfoTask task = new DLAppliInfoTask(handler, new DLAppliInfoTask.Listener() {
            @Override
            public void onPostExecute(DLAppliInfoResponse[] responses) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // A null array and an empty array are treated the same way: the list is hidden
                    // and the no-data text is shown.
                    if (responses != null && responses.length > 0) {
                        nodataText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // The installed package list is rebuilt on each refresh, so apps installed
                        // since the screen opened are reflected.
                        adapter.setList(responses, getInstalledPackages());
                    } else {
                        nodataText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    progressBar.setVisibility(View.GONE);
                    nodataText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // This dialog has no listener, so no automatic reload follows. The user can
                    // retry with the update button.
                    showDialog(R.string.error, R.string.failed_connect, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute(getContext());
    }

    /**
     * Collects the package name of every package that PackageManager reports with flags 0. The
     * result is an empty list, never null, when there is no context, no PackageManager or any
     * exception.
     */
    private List<String> getInstalledPackages() {
        ArrayList<String> installedList = new ArrayList<>();
        try {
            Context context = getContext();
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // Flags 0 requests only the basic PackageInfo fields, and packageName is the
                    // only one read here.
                    List<PackageInfo> plist = pm.getInstalledPackages(0);
                    for (PackageInfo pi : plist) {
                        installedList.add(pi.packageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installedList;
    }

    /**
     * Wraps the URL in an Action of type "webview" and launches WebViewActivity through
     * IconitStackIntent with that action as an extra. A null URL does nothing.
     */
    private void showWebViewActivity(String url) {
        if (url == null) {
            return;
        }
        Params params = new Params();
        params.setData(url);
        Action action = new Action();
        action.setType("webview");
        action.setParams(params);
        Activity parent = getActivity();
        IconitStackIntent intent = IconitStackIntent.createIntent(parent);
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }

    /**
     * Resolves both resource IDs to strings and delegates to the String overload.
     */
    private void showDialog(int titleId ,int messageId, DialogInterface.OnClickListener listener) {
        showDialog(MyApplication.getResourceString(titleId), MyApplication.getResourceString(messageId), listener);
    }

    /**
     * Builds a SimpleDialogFragment with "cancel" set to false. The listener may be null, as the
     * onError path passes. The host must be the app's own FragmentActivity subclass, or the cast
     * throws ClassCastException.
     */
    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.setListener(listener);
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
    }

	/**
	 * 広告再生
	 */
	private void loadAdDelay() {
		try {
			// Uses the dlappli ad creator. Unlike the lifecycle callbacks, a failure here is
			// logged through LogUtil rather than printed.
			ad_product = AdProxy.adCreator_dlappli().create(getActivity());
			ad_product.intoView(adArea);
			ad_product.start();
		} catch (Exception e) {
			LogUtil.e("loadAdDelay", e.toString());
		}
	}

    private class DLAppliAdapterEventListener implements DLAppliAdapter.DLAppliEventListener {

        @Override
        public void onDownloadBtnClick(final DLAppliInfoResponse response) {
            if (response == null) {
                return;
            }
            // DLAppli目的先のGooglePlayを開く
            DLAppliDownloadTask task = new DLAppliDownloadTask(handler, new DLAppliDownloadTask.Listener() {
                @Override
                public void onPostExecute(String result, String errmsg) {
                    try {
                        // 結果判定
                        if (!"OK".equals(result)) {
                            // Any result other than "OK", including null, is thrown into the catch
                            // below. It then ends in the same fatal-error dialog as a failed
                            // activity start, and the built message is never shown.
                            throw new Exception("result=" + result + ", errmsg=" + errmsg);
                        }
                        // downloadページを開く
                        String url;
                        if (response.googleplay != null && !response.googleplay.isEmpty()) {
                            url = response.googleplay;
                        } else {
                            url = "market://details?id=" + response.packageName;
                        }
                        // If no installed app handles the URL, startActivity throws, and the catch
                        // shows the fatal-error dialog.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        showDialog(R.string.error, R.string.fatal_error, (dialog, which) -> {
                            dispDLAppliList();
                        });
                    }
                }
                @Override
                public void onError() {
                    // After a connection failure, dismissing the dialog reloads the mission list
                    // so the rows reflect the server's current state.
                    showDialog(R.string.error, R.string.failed_connect, (dialog, which) -> {
                        dispDLAppliList();
                    });
                }
            });
            // The task receives the context and the mission's appliId. Its callbacks are delivered
            // through handler.
            task.execute(getContext(), response.appliId);
        }

        @Override
        public void onSubmitBtnClick(final DLAppliInfoResponse response) {
            if (response == null) {
                return;
            }
            // The bar stays visible until the reward task calls back. On onError it is not hidden
            // here, and it clears when the reload started from the dialog finishes.
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // The lock on this fragment is held only while the task is built and started. The
            // callbacks run outside this block.
            synchronized (DLAppliFragment.this) {
                // ミッション成功をレポートする
                DLAppliRewardTask task = new DLAppliRewardTask(handler, new DLAppliRewardTask.Listener() {
                    @Override
                    public void onPostExecute(PointActionResponse pointResponse) {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        try {
                            // 結果判定
                            if ("OK".equals(pointResponse.result)) {
                                dispDLAppliList();
                                // ポイントダイアログを表示する (現在のアクティビティのインテントに結果をセット)
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setResult(Activity.RESULT_OK);
                                    PointActionDialogFragment pointDialog = new PointActionDialogFragment();
                                    pointDialog.setActionAndPoints(5, pointResponse.points);
                                    DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), pointDialog);
                                }
                                return;
                            } else if (pointResponse.errcode == 201) {
                                // 同意フラグをリセットする
                                PointMissionManager.setAgreeFlag(false);
                                // Error code 201 clears the stored agreement flag before this
                                // dialog appears. Confirming the dialog finishes the activity
                                // instead of reloading the list.
                                showDialog(R.string.solvvypoint, R.string.fatal_error, (dialog, which) -> {
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                });
                                return;
                            }
                            // ここまで来た場合は何かエラー発生
                            int messageId;
                            // The remaining error codes pick the message: 202 gives
                            // pointmission_error_granted, 204 gives pointmission_error_expired,
                            // and any other code, such as 203, gives fatal_error. Dismissing each
                            // of these dialogs reloads the list.
                            if (pointResponse.errcode == 202) {
                                messageId = R.string.pointmission_error_granted;
                            } else if (pointResponse.errcode == 204) {
                                messageId = R.string.pointmission_error_expired;
                            } else {
                                messageId = R.string.fatal_error;
                            }
                            showDialog(R.string.solvvypoint, messageId, (dialog, which) -> {
                                dispDLAppliList();
                            });
                        } catch (Exception e) {
                            // Any exception in this handler ends here, including a
                            // NullPointerException when pointResponse is null, which is thrown at
                            // the first result check.
                            showDialog(R.string.error, R.string.fatal_error, (dialog, which) -> {
                                dispDLAppliList();
                            });
                        }
                    }
                    @Override
                    public void onError() {
                        // A connection failure shows the connect-error dialog, and dismissing it
                        // reloads the list.
                        showDialog(R.string.error, R.string.failed_connect, (dialog, which) -> {
                            dispDLAppliList();
                        });
                    }
                });
                task.execute(getContext(), response.appliId);
            }
        }

    }
}
