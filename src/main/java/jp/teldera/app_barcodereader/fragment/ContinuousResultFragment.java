/*
 * Shows up to three scan results passed in the fragment arguments as a list, with an optional ad
 * area below, and opens a detail screen for a tapped result. onCreateView reads the results, hides
 * action bar controls on a BaseFragmentActivity host, and wires the RecyclerView adapter to the
 * inner listener class. It also posts ad loading onto a Handler unless the ad-removal setting is
 * on. The ad object created by that posted call is then resumed, paused and destroyed by the
 * lifecycle callbacks. Each of those callbacks checks for null, because the ad exists only after
 * the posted load has run.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.ContinuousListAdapter;

public class ContinuousResultFragment extends BaseFragment {
    protected ViewGroup baseLayout;
    protected RecyclerView listView;
    private ViewGroup adArea;

    private ContinuousListAdapter adapter;
    private AdProduct ad_product;
    private ArrayList<BaseIconV4> resultList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentActivity a = getActivity();

        if (a instanceof BaseFragmentActivity) {
            BaseFragmentActivity base = (BaseFragmentActivity) a;
            base.setActionBarIconClickable(true);
            base.setActionBarMenuVisible(View.GONE);
            base.setActionBarFunctionButtonVisible(View.GONE);
            base.setActionBarRemoveAllTrashButtonVisible(View.GONE);
            base.setActionbarHelpButtonVisible(View.GONE);
        }

        Bundle data = getArguments();
        resultList = new ArrayList<>();

        if (data != null) {
            // Keys are read in order "icon1", "icon2", "icon3", and the loop stops at the first
            // missing one. With icon1 and icon3 present but no icon2, only one row is shown, and a
            // fourth key is never read.
            for (int i = 1; i <= 3; i++) {
                // A value under this key that is some other Serializable type makes the cast throw
                // ClassCastException.
                BaseIconV4 icon = (BaseIconV4) data.getSerializable("icon" + i);
                if (icon == null) {
                    break;
                }
                resultList.add(icon);
            }
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_continuous_result, container, false);
        listView = (RecyclerView) baseLayout.findViewById(R.id.data_list);
        adArea = (ViewGroup) baseLayout.findViewById(R.id.ad_area);

        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Row taps come back through ContinuousResultAdapterEventListener, which builds the detail
        // screen.
        adapter = new ContinuousListAdapter(resultList,new ContinuousResultAdapterEventListener());
        listView.setAdapter(adapter);

        // handler is not declared in this class, so it is the field inherited from BaseFragment,
        // and the ad callbacks run through it.
        handler = new Handler();
        // 広告削除フラグチェック
        if (SettingsV4.getInstance().getDeleteAdFlag()) {
            // 削除している場合は広告を表示しない
            adArea.setVisibility(View.GONE);
        } else {
            // Posting defers ad creation to a later pass of the main thread's message loop, after
            // this method has returned the inflated layout that contains adArea.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadAdDelay();
                }
            });
        }

        // ログ送信
        LogManager.getInstance().addLogByViewCounts(
                "Show_Continuous_Result", "", true);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity a = getActivity();
        if (a instanceof BaseFragmentActivity) {
            BaseFragmentActivity base = (BaseFragmentActivity) a;
            base.setTitleBarVisible(View.VISIBLE);
            base.setActionBarCaption(MyApplication.getResourceString(R.string.continuous_title));
        }

        // ad_product is still null when ads are disabled or when the posted load has not run yet,
        // so resume is skipped in those cases.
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
        if (ad_product!=null) {
            try {
                ad_product.destroy();
                // The field is cleared only when destroy returns normally. If destroy throws, the
                // old instance is kept.
                ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MyApplication.cleanupView(baseLayout);
    }

    /**
     * 広告再生
     */
    private void loadAdDelay() {
        try {
            // Exceptions from create, intoView or start are printed and swallowed. If intoView or
            // start throws, ad_product still holds the created instance, so the lifecycle
            // callbacks still reach it.
            ad_product = AdProxy.adCreator_continuous().create(getActivity());
            ad_product.intoView(adArea);
            ad_product.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ContinuousResultAdapterEventListener implements ContinuousListAdapter.ContinuousListEventListener {

        @Override
        public void onItemClick(BaseIconV4 icon) {
            // A null row item is ignored and nothing is opened.
            if (icon == null) {
                return;
            }

            // フラグメント生成
            Fragment fragment = new IconDetailNewDecodeResultFragment();

            // データ設定
            Bundle data = new Bundle();
            // The tapped item goes under "icon", with needIconRequest set to true and the source
            // marked as "Camera".
            data.putSerializable("icon", icon);
            data.putBoolean("needIconRequest", true);
            data.putString("from", "Camera");

            // The same bundle serves as the new fragment's arguments and is also handed to
            // replaceFragment along with it.
            fragment.setArguments(data);

            // フラグメント配置
            replaceFragment(fragment, "test", true, data);
        }


    }
}
