/*
 * Shows the EAN-128 menu with three rows: camera scan, reminder list and history list.
 * onCreateView reads the "fromReminder" and "icon" arguments, wires the action-bar help button,
 * and builds the rows through SettingsAdapter with itemListener. It then posts the ad load. When
 * opened from a reminder it forwards straight to the decode-result screen; otherwise it shows the
 * help dialog the first time and stores a flag in SettingsV4 so the dialog is not shown again. Row
 * clicks are routed by item id to the camera or history activity, passing the displayType string
 * that the history screen reads.
 */
package jp.teldera.app_barcodereader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.Ean128CameraActivity;
import jp.teldera.app_barcodereader.activity.Ean128DecodeResultActivity;
import jp.teldera.app_barcodereader.activity.Ean128HistoryActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.EanHelpDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsItem;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.ui.adapter.SettingsAdapter;
import jp.teldera.app_barcodereader.util.LogUtil;

public class Ean128MenuFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup baseLayout;
    private Handler handler;
    private AdProduct ad_product;

    /**
     * These ids go into each SettingsItem and come back as clickedItemId in onItemClick, so they
     * must stay distinct for the switch to route correctly.
     */
    public static final int ITEM_CAMERA = 1;
    public static final int ITEM_REMINDER = 2;
    public static final int ITEM_HISTORY = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseIconV4 ean128;
        boolean fromReminder = false;

        Bundle extras = getArguments();
        if (extras != null) {
            // A missing "fromReminder" key yields false. A missing "icon" yields null, which is
            // then passed on unchanged in the reminder forward.
            fromReminder = extras.getBoolean("fromReminder");
            ean128 = (BaseIconV4) extras.getSerializable("icon");
        } else
            ean128 = null;

        // setup actionbar
        FragmentActivity f_activity = getActivity();
        if (f_activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) getActivity()).setActionBarIconClickable(true);
            ((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity) getActivity()).setActionbarHelpButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity) getActivity()).getActionbarHelpButton().setOnClickListener(this);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_ean_menu, container, false);
        RecyclerView menuList = (RecyclerView)baseLayout.findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SettingsItem> configuredList = new ArrayList<>();
        // The order of the add calls sets the row order: camera, then reminder, then history.
        SettingsItem urlItem = new SettingsItem(ITEM_CAMERA, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.ean_reader, R.string.eanmenu_camera);
        configuredList.add(urlItem);
        SettingsItem reminderItem = new SettingsItem(ITEM_REMINDER, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.ean_reminder, R.string.eanmenu_reminder);
        configuredList.add(reminderItem);
        SettingsItem historyItem = new SettingsItem(ITEM_HISTORY, SettingsItem.LAYOUT_TYPE_LINK, R.mipmap.ean_history, R.string.eanmenu_history);
        configuredList.add(historyItem);

        SettingsAdapter adapter = new SettingsAdapter(configuredList, this.itemListener);
        menuList.setAdapter(adapter);

        // ad
        handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                loadAdDelay();
            }
        });

        // Coming from a reminder, the decode-result activity is started with the icon right away,
        // on top of this menu. The first-run help check is skipped on this path.
        if (fromReminder) {
            IconitStackIntent intent = IconitStackIntent.createIntent(f_activity);
            intent.setCallActivity(new ActivityInformation(Ean128DecodeResultActivity.class));
            intent.putExtra("fromReminder", fromReminder);
            intent.putExtra("icon", ean128);
            intent.startActivity();
        } else {
            // Show help
            if (!SettingsV4.getInstance().getConfig_eanhelp_view()) {
                this.showHelpDialog();
                try {
                    SettingsV4.getInstance().setConfig_eanhelp_view(true);
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return baseLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        baseLayout.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) activity).setTitleBarVisible(View.VISIBLE);
            ((BaseFragmentActivity) activity).setActionBarCaption(MyApplication.getResourceString(R.string.ean128));
        }

        // ad
        if (this.ad_product != null) {
            try {
                this.ad_product.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // ad
        if (this.ad_product != null) {
            try {
                this.ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The help button passes through the same canClick gate as the menu rows.
        if (!this.canClick())
            return;

        switch (v.getId()) {
            case R.id.actionbar_help_button:
                showHelpDialog();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroying and nulling the ad here pairs with the posted load in onCreateView, so each
        // recreated view gets its own ad.
        if (this.ad_product != null) {
            try {
                this.ad_product.destroy();
                this.ad_product = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyApplication.cleanupView(baseLayout);
    }

    ///////////////////////////////////////////////////////
    // Adapterイベントリスナ
    //////////////////////////////////////////////////////
    private final SettingsAdapter.SettingsEventListener itemListener = new SettingsAdapter.SettingsEventListener() {
        @Override
        public void onItemClick(int clickedItemId, boolean status) {
            if (!Ean128MenuFragment.this.canClick())
                return;

            try {
                IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
                switch (clickedItemId) {
                    case ITEM_CAMERA:
                        // Only the camera row records a view-count log entry before launching.
                        LogManager.getInstance().addLogByViewCounts("EAN128_Scan", "", false);
                        intent.setCallActivity(new ActivityInformation(Ean128CameraActivity.class));
                        intent.startActivity();
                        break;
                    case ITEM_REMINDER:
                        intent.setCallActivity(new ActivityInformation(Ean128HistoryActivity.class));
                        // "Reminder" is the exact string Ean128HistoryFragment compares against.
                        // "History", or any other value, makes that screen show the history list.
                        intent.putExtra("displayType","Reminder");
                        intent.startActivity();
                        break;
                    case ITEM_HISTORY:
                        intent.setCallActivity(new ActivityInformation(Ean128HistoryActivity.class));
                        intent.putExtra("displayType","History");
                        intent.startActivity();
                        break;
                }
            } catch (Exception e) {
                // Launch failures are only printed, so a failed row tap leaves the user on this
                // menu.
                e.printStackTrace();
            }

            // clickedDelay is stamped 300 ms ahead after every row tap, including unknown ids and
            // failed launches; a tap at time 1000 stores 1300.
            clickedDelay = System.currentTimeMillis() + 300;
        }
    };

    private void showHelpDialog() {
        EanHelpDialogFragment dialog = new EanHelpDialogFragment();
        // The dialog is shown through the parent fragment manager with an empty tag.
        dialog.show(getParentFragmentManager(), "");
    }

    // 広告ロード
    private void loadAdDelay() {
        try {
            // Any failure while creating, placing or starting the menu ad is logged, and
            // ad_product may stay null, which the lifecycle methods tolerate.
            ad_product = AdProxy.adCreator_eanMenu().create(getActivity());
            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("Ean128MenuFragment.loadAdDelay", e.toString());
        }
    }
}
