/*
 * Shows the point history page inside PointMissionFragment's pager. onResume asks the parent
 * whether history needs reloading; if so, PointHistoryTask fetches it and the page fills a
 * RecyclerView or shows a no-data label. A successful load clears the parent's updateHistory flag
 * and, if the parent's point header is still stale, asks it to refresh. A failure leaves the flag
 * set, so the next resume tries again.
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

import java.util.Arrays;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.FragmentActivity;
import jp.teldera.app_barcodereader.connect.point.PointHistoryTask;
import jp.teldera.app_barcodereader.dialogfragment.SimpleDialogFragment;
import jp.teldera.app_barcodereader.model.json.response.PointHistoryResponse;
import jp.teldera.app_barcodereader.ui.adapter.PointMissionHistoryAdapter;
import jp.teldera.app_barcodereader.util.DialogUtil;

/**
 * スコン ポイント履歴一覧
 */
public class PointMissionHistoryFragment extends BaseFragment {
    // ビュー
    private ViewGroup baseLayout;
    private TextView nodataText;
    private RecyclerView listView;
    private ProgressBar progressBar;
    // データ
    private PointMissionHistoryAdapter adapter;

    public PointMissionHistoryFragment() {
        // 引数なしの新しいインスタンスを生成すること。
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // レイアウトの適用
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_pointmission_list, container, false);

        nodataText = baseLayout.findViewById(R.id.nodata);
        listView = baseLayout.findViewById(R.id.data_list);
        progressBar = baseLayout.findViewById(R.id.progressBar);

        // リストビューの調整
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // リストのアダプター作成
        adapter = new PointMissionHistoryAdapter();
        // The adapter starts empty and is filled only when a fetch returns items.
        listView.setAdapter(adapter);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment must be hosted as a child, which the parent's pager adapter does; otherwise
        // requireParentFragment throws. With a parent that is not a PointMissionFragment, nothing
        // loads.
        final Fragment fragment = requireParentFragment();
        if (fragment instanceof PointMissionFragment) {
            final PointMissionFragment pointMissionFragment = (PointMissionFragment) fragment;
            // When the flag is false the load is skipped, so swiping back keeps the list already
            // shown without a new request.
            if (pointMissionFragment.doUpdateHistory()) {
                dispPointMissionHistory();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * Shows the spinner, requests the history, then switches between list and no-data views on the
     * result.
     */
    private void dispPointMissionHistory() {
        // プログレスバーの表示
        progressBar.setVisibility(View.VISIBLE);

        // ポイント履歴取得
        new PointHistoryTask(handler, new PointHistoryTask.Listener() {
            @Override
            public void onPostExecute(final PointHistoryResponse[] list) {
                try {
                    // プログレスバーの非表示
                    progressBar.setVisibility(View.GONE);
                    // 取得したリスト情報を表示する
                    if ((list != null) && (list.length > 0)) {
                        // A null or empty array shows the no-data text instead. Otherwise the
                        // array is wrapped by Arrays.asList and handed to the adapter.
                        nodataText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        adapter.setList(Arrays.asList(list));
                    } else {
                        nodataText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // 更新済み
                    final Fragment fragment = requireParentFragment();
                    // The flag is cleared even for an empty result, since the request itself
                    // succeeded. The header refresh is chained here, so the points load after the
                    // history.
                    if (fragment instanceof PointMissionFragment) {
                        final PointMissionFragment pointMissionFragment = (PointMissionFragment) fragment;
                        pointMissionFragment.setUpdateHistory(false);
                        if (pointMissionFragment.doUpdatePoints()) {
                            pointMissionFragment.displayPointInfo();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                try {
                    // プログレスバーの非表示
                    progressBar.setVisibility(View.GONE);
                    // On error, the no-data text replaces the list and a connection-error dialog
                    // appears. The parent's flag is left set.
                    nodataText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    // エラー表示
                    showDialog(R.string.error, R.string.failed_connect, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    private void showDialog(final int titleId, final int messageId, final DialogInterface.OnClickListener listener) {
        final String title = MyApplication.getResourceString(titleId);
        final String message = MyApplication.getResourceString(messageId);
        showDialog(title, message, listener);
    }

    /**
     * Same dialog builder as the parent's, with "cancel" set to false; the cast needs the host to
     * be the app's own FragmentActivity.
     */
    private void showDialog(final String title, final String message, final DialogInterface.OnClickListener listener) {
        final SimpleDialogFragment dialogFragment = new SimpleDialogFragment();
        final Bundle bundle = new Bundle();
        bundle.putBoolean("cancel", false);
        bundle.putString("title", title);
        bundle.putString("message", message);
        dialogFragment.setArguments(bundle);
        dialogFragment.setListener(listener);
        DialogUtil.showDialogFragment((FragmentActivity) getActivity(), dialogFragment);
    }
}
