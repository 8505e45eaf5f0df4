package jp.teldera.app_barcodereader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.listener.RakutenRewardApiListener;
import jp.co.valvilio.reward.rewardsdk.api.status.RakutenRewardApiError;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.ad.VideoAdProduct;
import jp.teldera.app_barcodereader.ad.VideoAdProxy;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.connect.point.PointConsumeTask;
import jp.teldera.app_barcodereader.connect.point.PointInfoTask;
import jp.teldera.app_barcodereader.connect.point.PointReturnTask;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.json.response.PointConsumeResponse;
import jp.teldera.app_barcodereader.model.json.response.PointInfoResponse;
import jp.teldera.app_barcodereader.model.json.response.PointReturnResponse;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.pointmission.PointConsumeItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionHoldingItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.PointConsumeListAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.ReviewUtil;

public class PointConsumeFragment extends BaseFragment {

  private PointConsumeListAdapter adapter;

  private ViewGroup baseLayout;

  private TextView pointAmountValue;
  private TextView pointExpireatDate;
  private TextView pointExpireatValue;
  private ProgressBar pointProgressBar;
  private RecyclerView listView;
  private ProgressBar progressBar;
  private TextView rakutenBtn;
  private TextView badgeText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final FragmentActivity activity = getActivity();
    if (activity != null) {
      if (activity instanceof BaseFragmentActivity) {
        BaseFragmentActivity fragment_activity = (BaseFragmentActivity) activity;
        fragment_activity.setActionBarIconClickable(true);
        fragment_activity.setActionBarMenuVisible(View.GONE);
        fragment_activity.setActionBarFunctionButtonVisible(View.GONE);
        fragment_activity.setActionBarRemoveAllTrashButtonVisible(View.GONE);
        fragment_activity.setActionbarHelpButtonVisible(View.GONE);
      }
    }

    baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_pointconsume_rakuten, container, false);

    pointAmountValue = baseLayout.findViewById(R.id.pointmission_amounts_value);
    pointExpireatDate = baseLayout.findViewById(R.id.pointmission_expireat_date);
    pointExpireatValue = baseLayout.findViewById(R.id.pointmission_expireat_value);
    pointProgressBar = baseLayout.findViewById(R.id.pointmission_progress);
    listView = baseLayout.findViewById(R.id.data_list);
    progressBar = baseLayout.findViewById(R.id.progressBar);
    rakutenBtn = baseLayout.findViewById(R.id.rakutenBtn);
    badgeText = baseLayout.findViewById(R.id.badge_mark);

    // 有効期限のヘルプボタン
    ViewGroup helpLayoutbtn = baseLayout.findViewById(R.id.pointmission_expireat_help);
    helpLayoutbtn.setOnClickListener(view -> {
      String title = MyApplication.getResourceString(R.string.pointmission_expireat_help_title);
      String msg = MyApplication.getResourceString(R.string.pointmission_expireat_help_msg);
      showDialog(title, msg, null);
    });

    // +ボタン(ミッション)
    ViewGroup btn1Area = baseLayout.findViewById(R.id.solvvypoint_btn1_area);
    // The mission button is shown only when the settings allow it. The history button below is
    // always shown.
    if (SettingsV4.getInstance().getPointMissionShow()) {
      btn1Area.setVisibility(View.VISIBLE);
      btn1Area.setOnClickListener(v -> {
        LogManager.getInstance().addLogByViewCounts("PointConsume_PointMission", "",
            true);
        if (activity instanceof MainActivity) {
          final MainActivity main_activity = (MainActivity) activity;
          main_activity.updateFragment(R.id.tab_pointmission, true);
        }
      });
      ImageView btn1Icon = baseLayout.findViewById(R.id.solvvypoint_btn1_icon);
      btn1Icon.setImageResource(R.mipmap.pointmission_mission);
      TextView btn1Text = baseLayout.findViewById(R.id.solvvypoint_btn1_text);
      btn1Text.setText(R.string.pointmission_mission);
    } else {
      btn1Area.setVisibility(View.GONE);
    }

    // +ボタン(履歴)
    ViewGroup btn2Area = baseLayout.findViewById(R.id.solvvypoint_btn2_area);
    btn2Area.setVisibility(View.VISIBLE);
    btn2Area.setOnClickListener(v -> {
      LogManager.getInstance().addLogByViewCounts("PointConsume_PointHistory", "",
          true);
      if (activity instanceof MainActivity) {
        final MainActivity main_activity = (MainActivity) activity;
        Bundle bundle = new Bundle();
        // Putting 1 in "select" makes the shared point mission tab open on its history page
        // instead of the mission page.
        bundle.putInt("select", 1);
        main_activity.updateFragment(R.id.tab_pointmission, true, bundle);
      }
    });
    ImageView btn2Icon = baseLayout.findViewById(R.id.solvvypoint_btn2_icon);
    btn2Icon.setImageResource(R.mipmap.pointmission_history);
    TextView btn2Text = baseLayout.findViewById(R.id.solvvypoint_btn2_text);
    btn2Text.setText(R.string.pointmission_history);

    // データリスト
    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    PointConsumeListAdapter.PointConsumeListEventListener adapterEventListener =
        new PointConsumeListAdapterEventListener();
    adapter = new PointConsumeListAdapter(adapterEventListener);
    listView.setAdapter(adapter);

    // The reward portal is opened directly, whether or not the user has agreed to the point terms.
    rakutenBtn.setOnClickListener(v -> RakutenReward.getInstance().openPortal());

    // Handlerの生成
    handler = new Handler();

    // 広告のロードを少し遅らせる
    handler.post(new Runnable() {
      @Override
      public void run() {
        loadAdDelay();
      }
    });

    return baseLayout;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (null != progressBar) {
      progressBar.setVisibility(View.VISIBLE);
    }

    // The list needs the current date before it can show point information, so point info is
    // loaded only after the datetime fetch succeeds. A null date is treated the same as a
    // connection failure.
    DatetimeTask datetimetask = new DatetimeTask(handler, new DatetimeTask.Listener() {
      @Override
      public void onPostExecute(Date result) {
        if (null != progressBar) {
          progressBar.setVisibility(View.GONE);
        }
        if (null == result) {
          onError();
        } else {
          if (adapter != null) {
            adapter.setDate(result);
          }
          displayPointInfo();
        }
      }

      @Override
      public void onError() {
        if (null != progressBar) {
          progressBar.setVisibility(View.GONE);
        }
        // Without a date the screen cannot be used, so dismissing this dialog leaves the screen.
        showDialog(R.string.error, R.string.failed_connect, (dialog, which) -> {
          FragmentActivity activity = getActivity();
          if (activity != null) {
            if (activity instanceof MainActivity) {
              MainActivity main_activity = (MainActivity) activity;
              main_activity.popBackFragmentStack();
            }
          }
        });
      }
    });
    datetimetask.execute();
  }

  @Override
  public void onResume() {
    super.onResume();

    FragmentActivity activity = getActivity();
    if (activity != null) {
      if (activity instanceof BaseFragmentActivity) {
        BaseFragmentActivity fragment_activity = (BaseFragmentActivity) activity;
        fragment_activity.setTitleBarVisible(View.VISIBLE);
        fragment_activity.setActionBarCaption(MyApplication.getResourceString(R.string.pointconsume_title));
      }
    }
    updateRakutenBadge();

    // 広告の再開
    if (ad_product != null) {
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

    // 広告の一時停止
    if (ad_product != null) {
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

    // 広告破棄
    if (ad_product != null) {
      try {
        ad_product.destroy();
        ad_product = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (ad_product_interstitial != null) {
      try {
        ad_product_interstitial.destroy();
        ad_product_interstitial = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Viewの解放
    MyApplication.cleanupView(baseLayout);
  }

  private class PointConsumeListAdapterEventListener implements PointConsumeListAdapter.PointConsumeListEventListener {
    @Override
    public void onActionBtnClick(final PointConsumeItem item, final Date date) {
      FragmentActivity activity = getActivity();

      // Without agreement to the point terms, the terms screen is shown and no confirmation or
      // consume request is made. The button's processing state is not cleared on this path.
      if (!SettingsV4.getInstance().getPointMissionAgree()) {
        if (activity instanceof MainActivity) {
          MainActivity main_activity = (MainActivity) activity;
          main_activity.showSolvvyPointTos(false);
        }
        return;
      }

      ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
      final Bundle args = new Bundle();
      args.putString("title",
          MyApplication.getResourceString(R.string.pointconsume_confirm_title));
      args.putString("message",
          getString(R.string.pointconsume_confirm_msg
              , item.getSolvvyPoints()
              , item.getRakutenPoints()));
      dialog.setArguments(args);
      // Every branch of this listener, including cancel and each outcome of the requests, ends by
      // calling adapter.clearProcessing(). This keeps list buttons from staying locked in the
      // processing state.
      dialog.setListener((dialog1, which) -> {
        if (which == R.string.ok) {
          if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
          }

          // The consume request runs while holding the fragment's monitor, so only one task is
          // created and started at a time; the callbacks run later on the handler and do not hold
          // it.
          synchronized (PointConsumeFragment.this) {
            PointConsumeTask pointconsumetask = new PointConsumeTask(handler, new PointConsumeTask.Listener() {
              @Override
              public void onPostExecute(final PointConsumeResponse result) {
                try {
                  if ("OK".equals(result.result)) {
                    // Before asking the reward service to credit anything, a holding record for
                    // the consumed points and the server's returnId is saved. If the app dies
                    // before either callback finishes, the record stays on disk, so the
                    // consumption is not silently lost.
                    final PointMissionHoldingItem holdingData = PointMissionManager.getInstance().addHoldingData4Return(10000000001L,
                        item.getSolvvyPoints(), result.returnId);
                    PointMissionManager.getInstance().save();

                    updatePoints(result.amounts, result.expireat, result.expireloss);

                    RakutenReward.getInstance().logAction(item.getRakutenMissionId(), new RakutenRewardApiListener() {
                      @Override
                      public void onSuccess() {
                        LogUtil.s("RakutenMission: RakutenRewardApiListener#onSuccess");

                        if (null != progressBar) {
                          progressBar.setVisibility(View.GONE);
                        }
                        if (adapter != null) {
                          adapter.clearProcessing();
                        }
                        try {
                          // The holding record is removed only after the reward service confirms
                          // the action. This keeps it on disk until both sides agree.
                          PointMissionManager.getInstance().removeHoldingData(holdingData); // 楽天側へ反映できたので保留データを削除
                          PointMissionManager.getInstance().setConsumeDate(item.getRakutenMissionId(), date);
                          PointMissionManager.getInstance().save();
                        } catch (Exception e) {
                          e.printStackTrace();
                        }

                        updateRakutenBadge();

                        // At most one of the two is shown here: the review dialog takes priority,
                        // and the interstitial is shown only if it has finished loading.
                        if (ReviewUtil.checkShowReviewDialog()) {
                          ReviewUtil.showOriginalReviewDialog(getActivity());
                        } else {
                          if (null != ad_product_interstitial) {
                            if (ad_product_interstitial.isLoaded()) {
                              ad_product_interstitial.show(handler, activity);
                            }
                          }
                        }

                        // The review-popup counter is incremented after each successful consume,
                        // whether a review dialog or an interstitial was just shown.
                        try {
                          // レビューポップアップ用のカウントを更新
                          long reviewpopupCount = SettingsV4.getInstance().getPointmissionReviewpopupCount();
                          ++reviewpopupCount;
                          SettingsV4.getInstance().setPointmissionReviewpopupCount(reviewpopupCount);
                          SettingsV4.getInstance().save();
                        } catch (Exception ex) {
                          ex.printStackTrace();
                        }
                      }

                      @Override
                      public void onError(final RakutenRewardApiError rewardError) {
                        LogUtil.s("RakutenMission: RakutenRewardApiListener#onError: " + rewardError.name());

                        PointReturnTask task = new PointReturnTask(handler, new PointReturnTask.Listener() {
                          @Override
                          public void onPostExecute(PointReturnResponse result) {
                            if (null != progressBar) {
                              progressBar.setVisibility(View.GONE);
                            }
                            if (adapter != null) {
                              adapter.clearProcessing();
                            }
                            try {
                              // The points display is refreshed from the return response, so the
                              // shown balance matches the server after the refund.
                              if ("OK".equals(result.result)) {
                                PointMissionManager.getInstance().removeHoldingData(holdingData);
                                PointMissionManager.getInstance().save();

                                updatePoints(result.amounts, result.expireat, result.expireloss);

                                // ダイアログ表示
                                String title = MyApplication.getResourceString(0);
                                String message = MyApplication.getResourceString(R.string.pointconsume_return);
                                showDialog(title, message, null);
                              } else {
                                // A non-OK return response is routed to onError, which clears the
                                // progress state and shows an error dialog. In this case the
                                // holding record stays saved.
                                onError();
                              }
                            } catch (Exception e) {
                              e.printStackTrace();
                            }
                          }

                          @Override
                          public void onError() {
                            if (null != progressBar) {
                              progressBar.setVisibility(View.GONE);
                            }
                            if (adapter != null) {
                              adapter.clearProcessing();
                            }
                            try {
                              // ダイアログ表示
                              String title = MyApplication.getResourceString(R.string.error);
                              int message_ref = R.string.fatal_error;
                              // This checks whether a holding record was created. If it was, the
                              // message refers to the pending consumption instead of a generic
                              // fatal error, because the points are still recorded as held
                              // locally.
                              if (null != holdingData) {
                                message_ref = R.string.pointconsume_error;
                              }
                              String message = MyApplication.getResourceString(message_ref);
                              showDialog(title, message, null);
                            } catch (Exception e) {
                              e.printStackTrace();
                            }
                          }
                        });
                        task.execute(result.returnId);
                      }
                    });
                  } else {
                    if (null != progressBar) {
                      progressBar.setVisibility(View.GONE);
                    }
                    if (adapter != null) {
                      adapter.clearProcessing();
                    }
                    // ダイアログ表示
                    int message_ref = R.string.fatal_error;
                    // A 201 error code resets the local agree flag, so the next tap shows the
                    // terms screen instead of sending a consume request. A 202 error code selects
                    // the "already done" message. All other codes fall through to the fatal error
                    // text.
                    if (result.errcode == 201) {
                      // 同意がない
                      PointMissionManager.setAgreeFlag(false);
                    } else if (result.errcode == 202) {
                      message_ref = R.string.pointconsume_done_msg;
                    }
                    String title = MyApplication.getResourceString(R.string.error);
                    String message = MyApplication.getResourceString(message_ref);
                    showDialog(title, message, null);
                  }
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              }

              @Override
              public void onError() {
                if (null != progressBar) {
                  progressBar.setVisibility(View.GONE);
                }
                if (adapter != null) {
                  adapter.clearProcessing();
                }
                String title = MyApplication.getResourceString(R.string.error);
                String message = MyApplication.getResourceString(R.string.failed_connect);
                showDialog(title, message, null);
              }
            });
            pointconsumetask.execute(item.getSolvvyPoints());
          }
        } else {
          if (adapter != null) {
            adapter.clearProcessing();
          }
        }
      });
      dialog.show(getParentFragmentManager(), null);
    }
  }

  /// ポイント情報の表示
  public void displayPointInfo() {
    if (null != pointProgressBar) {
      pointProgressBar.setVisibility(View.VISIBLE);
    }

    PointInfoTask pointinfotask = new PointInfoTask(handler, new PointInfoTask.Listener() {
      @Override
      public void onPostExecute(final PointInfoResponse result) {
        if (null != pointProgressBar) {
          pointProgressBar.setVisibility(View.GONE);
        }
        // 表示の更新
        updatePoints(result.amounts, result.expireat, result.expireloss);
      }

      @Override
      public void onError() {
        if (null != pointProgressBar) {
          pointProgressBar.setVisibility(View.GONE);
        }
        String title = MyApplication.getResourceString(R.string.error);
        String message = MyApplication.getResourceString(R.string.failed_connect);
        showDialog(title, message, (dialog, which) -> {
          FragmentActivity activity = getActivity();
          if (activity != null) {
            if (activity instanceof MainActivity) {
              MainActivity main_activity = (MainActivity) activity;
              main_activity.popBackFragmentStack();
            }
          }
        });
      }
    });
    pointinfotask.execute();
  }

  /// 表示の更新
  public void updatePoints(int amounts, String expireat, int expireloss) {
    try {
      NumberFormat nf = NumberFormat.getNumberInstance();
      pointAmountValue.setText(nf.format(amounts));
      pointExpireatDate.setText(expireat);
      pointExpireatValue.setText(nf.format(expireloss));

      if (adapter != null) {
        adapter.setPoints(amounts);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 楽天ポイントの申請バッジの更新
  private void updateRakutenBadge() {
    if (null != badgeText) {
      int unclaimed = RakutenReward.getInstance().getUser().getUnclaimed();
      if (unclaimed > 0) {
        badgeText.setVisibility(View.VISIBLE);
        badgeText.setText(String.valueOf(unclaimed));
      } else {
        badgeText.setVisibility(View.GONE);
      }
    }
  }


  /**
   * This overload converts resource ids to strings and then delegates to the string version.
   */
  private void showDialog(int title_ref, int message_ref, DialogInterface.OnClickListener listener) {
    String title = MyApplication.getResourceString(title_ref);
    String message = MyApplication.getResourceString(message_ref);
    showDialog(title, message, listener);
  }

  private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
    SimpleDialogFragment dialog = new SimpleDialogFragment();
    Bundle args = new Bundle();
    // Dialogs are shown with "cancel" set to false. Where a listener is passed, it is how the user
    // leaves the screen after a fatal error.
    args.putBoolean("cancel", false);
    args.putString("title", title);
    args.putString("message", message);
    dialog.setArguments(args);
    dialog.setListener(listener);
    DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity) getActivity(), dialog);
  }

  /// 広告関連
  private AdProduct ad_product;
  private VideoAdProduct ad_product_interstitial;

  /// 広告のロードを少し遅らせる
  private void loadAdDelay() {
    // 広告のセットアップ
    try {
      ad_product = AdProxy.adCreator_pointconsume().create(getActivity());
      ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
      ad_product.start();
    } catch (Exception e) {
      LogUtil.e("loadAdDelay", e.toString());
    }

    // インタースティシャル広告のセットアップ
    try {
      ad_product_interstitial = VideoAdProxy.adCreator_pointconsume().create(getActivity());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
