/*
 * Edits one of three link settings held in SettingsV4, picked by the "id" argument: 9 is the
 * external app (name and URL scheme), 10 is product search and 11 is web search (site name and
 * destination). onCreateView fills the title and param fields from the stored setting. Tapping
 * either field opens DataInputActivity through its own launcher, and the matching callback writes
 * the returned text back into that field. The action bar's register button, handled in onClick,
 * then clears, rejects or stores the values, saves SettingsV4 and pops this fragment. The connect
 * controller's observer is set in onCreateView, enabled in onResume and disabled in onPause.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.DataInputActivity;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.settings.ExternalApp;
import jp.teldera.app_barcodereader.model.settings.ProductSearch;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.model.settings.WebSearch;

/**
 * 詳細設定
 */
public class AdvancedSettingsFragment extends ConnectFragmentV4 implements View.OnClickListener {

    protected ViewGroup baseLayout; // ベースレイアウト

    /**
     * Selects which setting is edited and is read from the "id" argument. It stays 0 when no
     * arguments are given, and then no switch in this class matches, so the captions, field texts
     * and header caption stay unset.
     */
    protected int screenId;
    protected TextView title;
    protected TextView param;
    protected TextView desc;

    /**
     * Both launchers are registered as field initializers, so registration happens while the
     * fragment is being created, before it is started, as the Activity Result API requires. Each
     * launcher has its own callback, so a result reaches only the field that was tapped.
     */
    private final ActivityResultLauncher<Intent> mTitleInputLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new TitleInputCallback());
    private final ActivityResultLauncher<Intent> mParamInputLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ParamInputCallback());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The red register button in the action bar is wired to this fragment's onClick. When the
        // host isn't a BaseFragmentActivity, no such button is set up and this screen cannot save.
        if (activity instanceof BaseFragmentActivity) {
            BaseFragmentActivity activity1 = (BaseFragmentActivity) activity;
            activity1.setActionBarMenuVisible(View.GONE);
            activity1.setActionBarFunctionButtonVisible(View.VISIBLE);
            activity1.getActionBarFunctionButton().setBackgroundResource(R.mipmap.btn_red);
            activity1.getActionBarFunctionButton().setOnClickListener(this);
            activity1.getActionBarFunctionButton().setText(R.string.reg);
            activity1.getActionBarFunctionButton().setTextColor(Color.WHITE);
        }

        Bundle args = getArguments();
        if (null != args) {
            screenId = args.getInt("id");
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_advanced_settings, container, false);

        TextView titleCaption = baseLayout.findViewById(R.id.title_caption);
        title = baseLayout.findViewById(R.id.title);
        title.setHint(R.string.not_entered);
        title.setOnClickListener(this);

        TextView paramCaption = baseLayout.findViewById(R.id.param_caption);
        param = baseLayout.findViewById(R.id.param);
        param.setOnClickListener(this);
        param.setHint(R.string.not_entered);

        desc = baseLayout.findViewById(R.id.desc);

        switch (screenId) {
            case 9:
                titleCaption.setText(R.string.external_appli_name);
                paramCaption.setText(R.string.url_scheme);
                title.setText(SettingsV4.getInstance().getExternalApp().getTitle());
                param.setText(SettingsV4.getInstance().getExternalApp().getParam());
                desc.setText(R.string.external_appli_desc);
                break;

            case 10:
                titleCaption.setText(R.string.search_site_name);
                paramCaption.setText(R.string.search_destination);
                title.setText(SettingsV4.getInstance().getProductSearch().getTitle());
                param.setText(SettingsV4.getInstance().getProductSearch().getParam());
                desc.setText(R.string.product_search_desc);
                break;

            case 11:
                titleCaption.setText(R.string.search_site_name);
                paramCaption.setText(R.string.search_destination);
                title.setText(SettingsV4.getInstance().getWebSearch().getTitle());
                // The stored web search destination is shown only when isSettings() reports it as
                // set; otherwise the field stays empty and shows the not-entered hint.
                if (SettingsV4.getInstance().getWebSearch().isSettings()) {
                    param.setText(SettingsV4.getInstance().getWebSearch().getParam());
                }
                desc.setText(R.string.web_search_desc);
                break;
        }

        // Routes connect controller events to this fragment; onResume and onPause switch the
        // observer on and off.
        getConnectController().setObserver(this);
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        getConnectController().enableObserver();

        if (getActivity() instanceof BaseFragmentActivity) {
            // Stays 0 for an unknown screen id, and the check below then leaves the current header
            // caption unchanged.
            int captionId = 0; // ヘッダーのキャプション
            switch (screenId) {
                case 9:
                    captionId = R.string.app_cooperation;
                    break;
                case 10:
                    captionId = R.string.product_search;
                    break;
                case 11:
                    captionId = R.string.web_search;
                    break;
            }
            if (captionId > 0) {
                ((BaseFragmentActivity) getActivity()).setActionBarCaption(
                                MyApplication.getResourceString(captionId));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getConnectController().disableObserverWait();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Handles the register button in three ways. When both fields are empty, the setting is
        // reset. When only the param is empty, a prompt is shown and the screen stays open.
        // Otherwise both values are stored. For example, title "Shop" with an empty param on
        // screen 10 shows the enter-search-destination toast, while an empty title with a param
        // set still saves.
        case R.id.actionbar_function_button: {
            String titleStr = title.getText().toString();
            String paramStr = param.getText().toString();

            if (titleStr.isEmpty() && paramStr.isEmpty()) {
                // どれも登録されておらず、登録しようとしているため、クリアを行う
                switch (screenId) {
                    case 9: {
                        // A new default object replaces the stored one, which resets the setting
                        // instead of keeping its old values.
                        SettingsV4.getInstance().setExternalApp(new ExternalApp());
                        break;
                    }
                    case 10: {
                        SettingsV4.getInstance().setProductSearch(new ProductSearch());
                        break;
                    }
                    case 11: {
                        SettingsV4.getInstance().setWebSearch(new WebSearch());
                        break;
                    }
                    default:
                        break;
                }
                // A failing save is only logged here, and the screen is popped anyway, so the
                // cleared value may exist only in memory.
                try {
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getParentFragmentManager().popBackStack();

            } else if (paramStr.isEmpty()) {
                switch (screenId) {
                    case 9: {
                        Toast.makeText(getContext(), R.string.enter_external_appli_url, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 10:
                    case 11: {
                        Toast.makeText(getContext(), R.string.enter_search_destination, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default:
                        break;
                }

            } else {
                // A failure in save() jumps to the catch before popBackStack runs, so the user
                // stays on this screen with the entered values.
                try {
                    switch (screenId) {
                        case 9: {
                            // Each case builds a fresh object from just the two strings, so no
                            // other property of the previous setting carries over.
                            ExternalApp externalApp = new ExternalApp();
                            externalApp.setTitle(titleStr);
                            externalApp.setParam(paramStr);
                            SettingsV4.getInstance().setExternalApp(externalApp);
                            break;
                        }
                        case 10: {
                            ProductSearch productSearch = new ProductSearch();
                            productSearch.setTitle(titleStr);
                            productSearch.setParam(paramStr);
                            SettingsV4.getInstance().setProductSearch(productSearch);
                            break;
                        }
                        case 11: {
                            WebSearch webSearch = new WebSearch();
                            webSearch.setTitle(titleStr);
                            webSearch.setParam(paramStr);
                            SettingsV4.getInstance().setWebSearch(webSearch);
                            break;
                        }
                        default:
                            break;
                    }
                    SettingsV4.getInstance().save();
                    getParentFragmentManager().popBackStack();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }

        case R.id.title: {
            showTitleInputFragment();
            break;
        }

        case R.id.param: {
            showParamInputFragment();
            break;
        }
        }
    }

    private void showTitleInputFragment() {
        // Holds the header resource for the input screen; it stays 0 for an unknown screen id.
        int caption = 0; // 見出し
        switch (screenId) {
            case 9: {
                caption = R.string.external_appli_name;
                break;
            }
            case 10:
            case 11: {
                caption = R.string.search_site_name;
                break;
            }
            default:
                break;
        }

        // The current text is passed as "text" so DataInputActivity opens with it, and the result
        // comes back through TitleInputCallback.
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(DataInputActivity.class));
        intent.putExtra("rid", caption);
        intent.putExtra("text", title.getText().toString());
        intent.setupForCallActivity();
        mTitleInputLauncher.launch(intent);
    }

    private void showParamInputFragment() {
        int caption = 0;
        int example = 0;
        switch (screenId) {
            case 9: {
                caption = R.string.url_scheme;
                example = R.string.example_url_scheme_param;
                break;
            }
            case 10:
            case 11: {
                caption = R.string.search_destination;
                example = R.string.example_search_site_url_param;
                break;
            }
            default:
                break;
        }

        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(DataInputActivity.class));
        intent.putExtra("rid", caption);
        intent.putExtra("text", param.getText().toString());
        // Besides the caption and current text, the param input also gets an example string
        // resource as "hint". Screen 9 gets the URL scheme example, and screens 10 and 11 get the
        // search-site URL example.
        intent.putExtra("hint", example);
        intent.setupForCallActivity();
        mParamInputLauncher.launch(intent);
    }

    /**
     * Copies the "text" extra into the title field only when the input activity returns RESULT_OK
     * with data. A cancel, missing data or missing extra leaves the field unchanged. Nothing is
     * saved until the register button is tapped.
     */
    private class TitleInputCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (null != result && result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (null != intent) {
                    String text = intent.getStringExtra("text");
                    if (null != text) {
                        title.setText(text);
                    }
                }
            }
        }
    }

    /**
     * Applies the same RESULT_OK, data and "text" checks as TitleInputCallback, but writes into
     * the param field. The new value is likewise kept only on screen until the register button
     * saves it.
     */
    private class ParamInputCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (null != result && result.getResultCode() == Activity.RESULT_OK) {
                Intent intent = result.getData();
                if (null != intent) {
                    String text = intent.getStringExtra("text");
                    if (null != text) {
                        param.setText(text);
                    }
                }
            }
        }
    }
}
