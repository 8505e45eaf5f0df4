/*
 * Shows the user's held point-mission items in a list and lets them redeem, return or merge each
 * item through a network task. When the parent PointMissionFragment reports that the holding list
 * is stale, onResume fetches a date with DatetimeTask and refreshList builds the list from
 * PointMissionManager for that date. Tapping an item's action button reaches the inner adapter
 * listener, which checks the agreement setting and then starts PointActionTask, PointReturnTask or
 * PointMergeTask depending on the item's cycle and action. On an "OK" result, every handler
 * removes the item from PointMissionManager, saves, refreshes the list, passes new point totals to
 * the parent and shows a dialog. The shared progress bar is made visible before a task starts and
 * hidden again in its callbacks.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.activity.MainActivity;
import jp.teldera.app_barcodereader.connect.datetime.DatetimeTask;
import jp.teldera.app_barcodereader.connect.point.PointActionTask;
import jp.teldera.app_barcodereader.connect.point.PointMergeTask;
import jp.teldera.app_barcodereader.connect.point.PointReturnTask;
import jp.teldera.app_barcodereader.dialogfragment.PointActionDialogFragment;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.json.response.PointActionResponse;
import jp.teldera.app_barcodereader.model.json.response.PointMergeResponse;
import jp.teldera.app_barcodereader.model.json.response.PointReturnResponse;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionHoldingItem;
import jp.teldera.app_barcodereader.model.pointmission.PointMissionManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.ui.adapter.PointMissionHoldingAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;

public class PointMissionHoldingFragment extends BaseFragment {
    /**
     * Kept so onDestroyView can hand the whole inflated tree to MyApplication.cleanupView.
     */
    private ViewGroup baseLayout;
    private RecyclerView listView;
    private PointMissionHoldingAdapter adapter;
    /**
     * Shown in place of listView when there is nothing to list or loading failed; the two views
     * are always given opposite visibility.
     */
    private TextView nodataText;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        baseLayout = (ViewGroup) inflator.inflate(R.layout.fragment_pointmission_list, container, false);
        nodataText = baseLayout.findViewById(R.id.nodata);
        listView = baseLayout.findViewById(R.id.data_list);
        progressBar = baseLayout.findViewById(R.id.progressBar);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this.getActivity());
        listView.setLayoutManager(layoutManager);
        // The adapter reports button taps to an inner listener, so the taps come back into this
        // fragment's fields and tasks.
        adapter = new PointMissionHoldingAdapter(new PointMissionHoldingAdapterEventListener());
        listView.setAdapter(adapter);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        {
            // requireParentFragment throws IllegalStateException when there is no parent, so this
            // fragment must be hosted as a child fragment.
            Fragment fragment = this.requireParentFragment();
            if (fragment instanceof PointMissionFragment) {
                // The list reloads only when the parent flags it. The flag is cleared only after a
                // successful load, so after a failed load the next resume tries again.
                if (((PointMissionFragment)fragment).doUpdateHolding()) {
                    this.dispPointMissionHolding();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }

    private void dispPointMissionHolding() {
        // Stays visible until DatetimeTask calls back through onPostExecute or onError.
        progressBar.setVisibility(View.VISIBLE);

        DatetimeTask.Listener listener = new DatetimeTask.Listener() {
            @Override
            public void onPostExecute(Date date) {
                try {
                    progressBar.setVisibility(View.GONE);
                    // The date returned by the task is passed to getHoldingList, so the
                    // server-side date decides which held items are listed.
                    PointMissionHoldingFragment.this.refreshList(date);
                    Fragment fragment = PointMissionHoldingFragment.this.requireParentFragment();
                    if (fragment instanceof PointMissionFragment) {
                        ((PointMissionFragment)fragment).setUpdateHolding(false);
                        // If the parent also has pending point changes, its point display is
                        // refreshed once the list has been rebuilt.
                        if (((PointMissionFragment) fragment).doUpdatePoints()) {
                            ((PointMissionFragment)fragment).displayPointInfo();
                        }
                    }
                }
                catch(Exception e) {
                    // Printed rather than rethrown. This includes the IllegalStateException from
                    // requireParentFragment when the fragment has been detached before the task
                    // finishes.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    progressBar.setVisibility(View.GONE);
                    // A failed date fetch leaves the user with the empty-state text and an error
                    // dialog, not a stale list.
                    nodataText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    showDialog(R.string.error, R.string.failed_connect, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The fragment's handler is passed along with the listener, and the task delivers its
        // result through that listener.
        new DatetimeTask(this.handler, listener).execute();
    }

    /**
     * Called with the fetched date on load, and with null after any action that changed the held
     * items.
     */
    private void refreshList(Date ctime) {
        try {
            List<PointMissionHoldingItem> holdingList = PointMissionManager.getInstance().getHoldingList(ctime);
            // A null list and an empty list are treated the same way: the no-data text is shown
            // and the adapter keeps whatever it held before.
            if (holdingList == null || holdingList.isEmpty()) {
                this.nodataText.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                return;
            }

            this.nodataText.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            // The adapter receives the complete new list each time, not just the changed items.
            this.adapter.setList(holdingList);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves both resource ids to strings and then delegates to the String overload.
     */
    private void showDialog(int title, int messageId, DialogInterface.OnClickListener listener) {
        String titleStr = MyApplication.getResourceString(title);
        String message = MyApplication.getResourceString(messageId);
        this.showDialog(titleStr, message, listener);
    }

    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        SimpleDialogFragment dlg = new SimpleDialogFragment();
        Bundle args = new Bundle();
        // The "cancel" argument is always false for dialogs from this fragment.
        args.putBoolean("cancel", false);
        args.putString("title", title);
        args.putString("message", message);
        dlg.setArguments(args);
        dlg.setListener(listener);
        // The cast requires the host activity to be the app's own FragmentActivity, not just the
        // AndroidX class.
        DialogUtil.showDialogFragment((jp.teldera.app_barcodereader.activity.FragmentActivity)this.getActivity(), dlg);
    }

    /**
     * A non-static inner class, so it can read progressBar and handler and call refreshList and
     * showDialog on the enclosing fragment.
     */
    private class PointMissionHoldingAdapterEventListener implements PointMissionHoldingAdapter.PointMissionHoldingEventListener {
        @Override
        public void onActionBtnClick(PointMissionHoldingItem item) {
            androidx.fragment.app.FragmentActivity activity = getActivity();

            // Without stored agreement, no task starts and the progress bar is never shown. Only
            // MainActivity hosts can show the terms screen; any other host just returns.
            if (!SettingsV4.getInstance().getPointMissionAgree()) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).showSolvvyPointTos(false);
                }
                return;
            }

            // Built up front but used only for the "cd" and "nc" cycles. It captures the tapped
            // item so its result handlers know which entry to update.
            final PointActionTask.Listener pointActionListener = new PointActionTask.Listener() {
                @Override
                public void onPostExecute(PointActionResponse result) {
                    // Guarded because the callback can arrive after the views have been released.
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    try {
                        // Comparing from the constant makes a null result string fall through to
                        // the errcode checks instead of throwing.
                        if ("OK".equals(result.result)) {
                            // Both changes are made in memory first and written by a single save.
                            // The list is then rebuilt from the manager's updated state.
                            PointMissionManager.getInstance().updateMissionStatus(item.getAction(), result.status, result.count, result.next);
                            PointMissionManager.getInstance().removeHoldingData(item);
                            PointMissionManager.getInstance().save();
                            PointMissionHoldingFragment.this.refreshList(null);

                            // The parent is told its history is stale and is given the new totals,
                            // expiry date and expiring amount from the response.
                            Fragment fragment = PointMissionHoldingFragment.this.requireParentFragment();
                            if (fragment instanceof PointMissionFragment) {
                                ((PointMissionFragment)fragment).setUpdateHistory(true);
                                ((PointMissionFragment)fragment).updatePoints(result.amounts, result.expireat, result.expireloss);
                            }

                            // The point dialog uses the item's action and the points from the
                            // response, and it is shown only on success.
                            PointActionDialogFragment pointDlg = new PointActionDialogFragment();
                            pointDlg.setActionAndPoints(item.getAction(), result.points);
                            DialogUtil.showDialogFragment((FragmentActivity) PointMissionHoldingFragment.this.getActivity(), pointDlg);
                        }
                        else if (result.errcode == 201) {
                            PointMissionManager.setAgreeFlag(false);
                            androidx.fragment.app.FragmentActivity activity = getActivity();
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).showSolvvyPointTos(false);
                            }
                        }
                        else if (result.errcode == 202) {
                            // Unlike the success path, the mission status here is forced to "DONE"
                            // with count 0 and no next value, and no new totals reach the parent.
                            PointMissionManager.getInstance().updateMissionStatus(item.getAction(), "DONE", 0, null);
                            PointMissionManager.getInstance().removeHoldingData(item);
                            PointMissionManager.getInstance().save();
                            PointMissionHoldingFragment.this.refreshList(null);
                            showDialog(R.string.solvvypoint, R.string.pointmission_error_granted, null);
                        }
                        else if (result.errcode == 204) {
                            // The item is dropped without any change to mission status.
                            PointMissionManager.getInstance().removeHoldingData(item);
                            PointMissionManager.getInstance().save();
                            PointMissionHoldingFragment.this.refreshList(null);
                            showDialog(R.string.solvvypoint, R.string.pointmission_error_expired, null);
                        }
                        else {
                            // 失敗
                            showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                        }
                    }
                    catch(Exception e) {
                        // Exceptions thrown in the handler, including one from a null response
                        // object, are printed and do not crash the app.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    // A network failure changes no stored data, so the item stays in the list.
                    showDialog(R.string.error, R.string.failed_connect, null);
                }
            };

            // ポイント移行
            final PointMergeTask.Listener pointMergeListener = new PointMergeTask.Listener() {
                @Override
                public void onPostExecute(PointMergeResponse result) {
                    // Handles the result of PointMergeTask, which is started only for the special
                    // action number below.
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    try {
                        if ("OK".equals(result.result)) {
                            PointMissionManager.getInstance().removeHoldingData(item);
                            PointMissionManager.getInstance().save();
                            PointMissionHoldingFragment.this.refreshList(null);

                            Fragment fragment = PointMissionHoldingFragment.this.requireParentFragment();
                            if (fragment instanceof PointMissionFragment) {
                                ((PointMissionFragment)fragment).setUpdateHistory(true);
                                ((PointMissionFragment)fragment).updatePoints(result.amounts, result.expireat, result.expireloss);
                            }

                            // For example, amounts 1500 and points 1000 give diff 500, which goes
                            // into the success message. A diff of 0 or less shows the no-points
                            // message instead.
                            int diff = result.amounts - result.points;
                            if (diff > 0) {
                                String message = getString(R.string.pointmerge_success, diff);
                                showDialog(null, message, null);
                            }
                            else {
                                // Title id 0 asks for a dialog with a message resource and a title
                                // resolved from id 0.
                                showDialog(0, R.string.pointmerge_nopoint, null);
                            }
                        }
                        else if (result.errcode == 201) {
                            // リアコンに移行すべきソルビィポイントなし
                            PointMissionManager.getInstance().removeHoldingData(item);
                            // For a merge, errcode 201 removes the item and shows the no-points
                            // message. For an action or a return, the same code clears the
                            // agreement flag and keeps the item.
                            PointMissionManager.getInstance().save();
                            PointMissionHoldingFragment.this.refreshList(null);
                            showDialog(0, R.string.pointmerge_nopoint, null);
                        }
                        else {
                            // 失敗
                            showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                    showDialog(R.string.error, R.string.failed_connect, null);
                }
            };

            // Shown once for whichever task is started below. The matching callback hides it
            // again.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);

            // The lock is held only while a task is created and started. Its callbacks run later,
            // outside this block.
            synchronized(PointMissionHoldingFragment.this) {
                // The "cd" and "nc" cycles both use the action task, which sends the item's action
                // and its stored timestamp, read as epoch milliseconds.
                if ("cd".equals(item.getCycle()) || "nc".equals(item.getCycle())) {
                    new PointActionTask(handler, pointActionListener).execute(
                            PointMissionHoldingFragment.this.getContext(),
                            item.getAction(),
                            new Date(item.getTimestamp())
                    );
                }
                else if ("return".equals(item.getCycle())) {
                    // The return task's listener is created inline because only this branch uses
                    // it. It is keyed by the item's return id instead of its action.
                    new PointReturnTask(handler, new PointReturnTask.Listener() {
                        @Override
                        public void onPostExecute(PointReturnResponse result) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            try {
                                // A successful return removes the item and updates totals like the
                                // other paths, but the mission status is left untouched.
                                if ("OK".equals(result.result)) {
                                    PointMissionManager.getInstance().removeHoldingData(item);
                                    PointMissionManager.getInstance().save();
                                    PointMissionHoldingFragment.this.refreshList(null);

                                    Fragment fragment = PointMissionHoldingFragment.this.requireParentFragment();
                                    if (fragment instanceof PointMissionFragment) {
                                        ((PointMissionFragment)fragment).setUpdateHistory(true);
                                        ((PointMissionFragment)fragment).updatePoints(result.amounts, result.expireat, result.expireloss);
                                    }

                                    // The success message is formatted with the points value from
                                    // the response.
                                    String message = getString(R.string.pointreturn_success, result.points);
                                    showDialog(null, message, null);
                                }
                                else if (result.errcode == 201) {
                                    // Errcode 201 is handled the same way as for an action: the
                                    // agreement flag is cleared, the terms are shown again and the
                                    // item is kept.
                                    PointMissionManager.setAgreeFlag(false);
                                    androidx.fragment.app.FragmentActivity activity = getActivity();
                                    if (activity instanceof MainActivity) {
                                        ((MainActivity) activity).showSolvvyPointTos(false);
                                    }
                                }
                                else if (result.errcode == 204) {
                                    // Removes the item and shows the same message as an action
                                    // that returns 204.
                                    PointMissionManager.getInstance().removeHoldingData(item);
                                    PointMissionManager.getInstance().save();
                                    PointMissionHoldingFragment.this.refreshList(null);
                                    showDialog(R.string.solvvypoint, R.string.pointmission_error_expired, null);
                                }
                                else if (result.errcode == 202) {
                                    // 既に返品済みの場合
                                    PointMissionManager.getInstance().removeHoldingData(item);
                                    // The item is removed from the holding list and saved, and the
                                    // user sees a specific message instead of the generic failure.
                                    PointMissionManager.getInstance().save();
                                    PointMissionHoldingFragment.this.refreshList(null);
                                    showDialog(R.string.solvvypoint, R.string.pointmission_error_returned, null);
                                }
                                else {
                                    // 失敗
                                    showDialog(R.string.solvvypoint, R.string.fatal_error, null);
                                }
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            // Shows the same connection-failure dialog as the other tasks, and the
                            // item stays in the list.
                            showDialog(R.string.error, R.string.failed_connect, null);
                        }
                    }).execute(item.getReturnId());
                }
                else {
                    // アクション番号 20000000001 はポイント移行
                    if (item.getAction() == 20000000001L) {
                        // Sends the current user's id together with the item's old id. An item
                        // matching no cycle and not carrying this action number starts no task.
                        new PointMergeTask(handler, pointMergeListener).execute(
                                User.getInstance().getIconitId(),
                                item.getOldId()
                        );
                    }
                }
            }
        }
    }
}
