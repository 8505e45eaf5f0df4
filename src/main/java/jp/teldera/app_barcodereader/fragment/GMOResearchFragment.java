package jp.teldera.app_barcodereader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.URLEncoder;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.SolvvyPointUserAttrActivity;
import jp.teldera.app_barcodereader.activity.WebViewActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.connect.gmoresearch.GMOResearchSurveyTask;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.Action;
import jp.teldera.app_barcodereader.model.icon.Params;
import jp.teldera.app_barcodereader.model.json.response.GMOResearchSurveyResponse;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.user.User;
import jp.teldera.app_barcodereader.ui.UIViewGenerator;
import jp.teldera.app_barcodereader.ui.adapter.GMOResearchAdapter;
import jp.teldera.app_barcodereader.util.LogUtil;
import jp.teldera.app_barcodereader.util.SHA1Util;

/**
 * GMOリサーチのアンケート一覧
 * The survey URLs carry the user's encrypted iconit id; the menu opens the user attribute screen
 * and the contact page.
 */
public class GMOResearchFragment extends BaseFragment implements View.OnClickListener {

    /** パネル種別（Androidアプリ） */
    private static final String PANEL_TYPE = "1";
    private static final String URL_UNREGISTER = ConnectConfig.API_HOST + "client/lu/gmoresearch/unregister?panelType=%s&crypt=%s";

    private ViewGroup baseLayout;
    private GMOResearchAdapter adapter;
    private PopupWindow menuPopupWindow;
    private AdProduct ad_product;

    public static String getSurveyListUrl(Context context) {
        return getPanelUrl(ConnectConfig.URL_GMORESEARCH_LIST, User.getInstance().getIconitId());
    }

    public static String getSurveyCountUrl(Context context) {
        return getPanelUrl(ConnectConfig.URL_GMORESEARCH_COUNT, User.getInstance().getIconitId());
    }

    public static String getUnregisterUrl(Context context, String panelId) {
        return getPanelUrl(URL_UNREGISTER, panelId);
    }

    // iconitId未取得の場合はnull
    private static String getPanelUrl(String format, String iconitId) {
        if (iconitId == null || iconitId.isEmpty()) {
            return null;
        }
        try {
            return String.format(format, PANEL_TYPE, URLEncoder.encode(SHA1Util.encryptNoLineFeed(iconitId), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity baseActivity = (BaseFragmentActivity) activity;
            baseActivity.setActionBarFunctionButtonVisible(View.GONE);
            baseActivity.setActionBarMenuVisible(View.VISIBLE);
            baseActivity.getActionBarMenu().setOnClickListener(this);
        }
        menuPopupWindow = UIViewGenerator.createGMOResearchMenu(this);

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_gmoresearch, container, false);
        final TextView nodata = baseLayout.findViewById(R.id.nodata);
        final View progressBar = baseLayout.findViewById(R.id.progressBar);
        RecyclerView listView = baseLayout.findViewById(R.id.data_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GMOResearchAdapter(new GMOResearchAdapter.GMOResearchEventListener() {
            @Override
            public void onActionBtnClick(String surveyUrl) {
                showWebViewActivity(surveyUrl);
            }
        });
        listView.setAdapter(adapter);

        handler = new Handler();
        new GMOResearchSurveyTask(handler, new GMOResearchSurveyTask.Listener() {
            @Override
            public void onPostExecute(GMOResearchSurveyResponse[] response) {
                progressBar.setVisibility(View.GONE);
                adapter.setList(response);
                nodata.setVisibility(response.length == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.GONE);
                nodata.setText(R.string.failed_connect);
                nodata.setVisibility(View.VISIBLE);
            }
        }).execute(getActivity());

        if (!SettingsV4.getInstance().getDeleteAdFlag()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ad_product = AdProxy.adCreator_gmoresearch().create(getActivity());
                        ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
                        ad_product.start();
                    } catch (Exception e) {
                        LogUtil.e("GMOResearchFragment.loadAd", e.toString());
                    }
                }
            });
        }
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setActionBarCaption(MyApplication.getResourceString(R.string.gmomission_name));
        }
        if (ad_product != null) {
            ad_product.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (ad_product != null) {
            ad_product.pause();
        }
        if (menuPopupWindow != null) {
            menuPopupWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (ad_product != null) {
            ad_product.destroy();
            ad_product = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_menu:
                menuPopupWindow.showAsDropDown(getActivity().findViewById(v.getId()));
                break;
            case R.id.edit: {
                menuPopupWindow.dismiss();
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                intent.setCallActivity(new ActivityInformation(SolvvyPointUserAttrActivity.class));
                intent.putExtra("edit", true);
                intent.startActivity();
                break;
            }
            case R.id.contact:
                menuPopupWindow.dismiss();
                showWebViewActivity(ConnectConfig.URL_GMORESEARCH_DETAIL);
                break;
        }
    }

    private void showWebViewActivity(String url) {
        if (url == null) {
            return;
        }
        Params params = new Params();
        params.setData(url);
        Action action = new Action();
        action.setType("webview");
        action.setParams(params);
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(WebViewActivity.class));
        intent.putExtra("action", action);
        intent.startActivity();
    }
}
