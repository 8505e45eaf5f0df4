/*
 * Lists saved EAN-128 scans, either as reminders or as plain history, depending on the
 * "displayType" argument read in onCreateView. That method also sets up the host's action-bar Edit
 * button. It loads the list from the EanHistoryManager singleton, shows either the list or the
 * empty-state text, and posts the ad load to run after the view is returned. Tapping a row opens
 * the decode-result screen through mDetailLauncher, and DetailCallback reloads the list when that
 * screen returns. Deleting a row saves the manager, shows a throttled toast, and switches to the
 * empty state once the adapter holds no items.
 */
package jp.teldera.app_barcodereader.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.Ean128DecodeResultActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.ui.adapter.EanHistoryAdapter;
import jp.teldera.app_barcodereader.util.AlarmUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class Ean128HistoryFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup baseLayout;
    private RecyclerView listView;
    private TextView nodataText;
    private EanHistoryAdapter adapter;
    private AdProduct ad_product;
    /**
     * Set when a delete toast is shown and cleared 2000 ms later by a posted runnable, so rapid
     * deletes show at most one toast per two-second window.
     */
    private boolean isToastShow;

    /**
     * Stays false when there are no arguments or when displayType is anything but "Reminder", so
     * those cases show history.
     */
    private boolean isReminder = false;

    /**
     * Created as a field initializer because AndroidX requires result launchers to be registered
     * before the fragment reaches the CREATED state; registering later, for example in
     * onItemClick, would throw.
     */
    private final ActivityResultLauncher<Intent> mDetailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new DetailCallback());


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.s("Ean128HistoryFragment#onCreateView");

        Bundle extras = getArguments();
        if (extras != null) {
            String displayType = extras.getString("displayType");
            if ("Reminder".equals(displayType))
                isReminder = true;
        }

        // setup actionbar
        FragmentActivity f_activity = getActivity();
        // The Edit button is configured only when the host is a BaseFragmentActivity; other hosts
        // get no edit control.
        if (f_activity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) f_activity).setActionBarMenuVisible(View.GONE);
            ((BaseFragmentActivity) f_activity).setActionBarFunctionButtonVisible(View.VISIBLE);
            ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setOnClickListener(this);
            ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setText(R.string.edit);
            ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setTextColor(Color.BLACK);
        }

        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_ean_history, container, false);

        listView = (RecyclerView)baseLayout.findViewById(R.id.listView);
        nodataText = (TextView)baseLayout.findViewById(R.id.nodata);
        List<BaseIconV4> dispList;
        if(isReminder)
            dispList = EanHistoryManager.getInstance().getDispReminder();
        else
            dispList = EanHistoryManager.getInstance().getDispHistory();

        // With an empty list the Edit button is greyed and its listener removed, so edit mode
        // cannot be entered; with items it is black and wired to onClick.
        int size = dispList.size();
        if (size > 0) {
            nodataText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (f_activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setOnClickListener(this);
                ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setTextColor(Color.BLACK);
            }
        } else {
            nodataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (f_activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setOnClickListener(null);
                ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setTextColor(Color.GRAY);
            }
        }
        // The adapter receives dispList and the mode; delete and row-click events come back
        // through EanHistoryListAdapterEventListener.
        this.adapter = new EanHistoryAdapter(isReminder, dispList, new EanHistoryListAdapterEventListener());
        listView.setLayoutManager(new LinearLayoutManager(f_activity));
        listView.setAdapter(adapter);

        // ad
        handler = new Handler();
        // Posting to the main looper defers ad creation until after this method returns;
        // ad_product stays null until then, which is why every lifecycle method null-checks it.
        handler.post(new Runnable() {
            public void run() {
                loadAdDelay();
            }
        });

        return baseLayout;
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.s("Ean128HistoryFragment#onResume");
        FragmentActivity f_activity = getActivity();
        if (f_activity instanceof BaseFragmentActivity) {
            if (isReminder) {
                ((BaseFragmentActivity) f_activity).setTitleBarVisible(View.VISIBLE);
                ((BaseFragmentActivity) f_activity).setActionBarCaption(MyApplication.getResourceString(R.string.ean128_reminder));
            } else {
                ((BaseFragmentActivity) f_activity).setTitleBarVisible(View.VISIBLE);
                ((BaseFragmentActivity) f_activity).setActionBarCaption(MyApplication.getResourceString(R.string.history));
            }
        }

        // onResume can run before the posted loadAdDelay has created the ad, so a null ad_product
        // is skipped here.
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
        LogUtil.s("Ean128HistoryFragment#onPause");

        if (this.ad_product != null) {
            try {
                this.ad_product.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.s("Ean128HistoryFragment#onDestroyView");

        // Nulling after destroy keeps a later onResume or onPause from touching the destroyed ad;
        // the next onCreateView posts a fresh load.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_function_button:
                if (adapter != null) {
                    boolean mode = false;
                    // The toggle is forced to false when the list is empty, so the button always
                    // falls back to Edit. For example, with 3 items and edit mode off, mode
                    // becomes true and the text becomes Done.
                    if (adapter.getItemCount() > 0) {
                        mode = !adapter.getEditMode();
                    }
                    adapter.setEditMode(mode);
                    FragmentActivity f_activity = getActivity();
                    if (f_activity instanceof BaseFragmentActivity) {
                        if (mode)
                            ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setText(R.string.done);
                        else
                            ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setText(R.string.edit);
                    }
                }
                break;
        }
    }

    // load ad
    private void loadAdDelay() {
        try {
            // Picks the reminder or history ad placement by mode; any exception from creation,
            // placement or start is only logged, and the screen keeps working without an ad.
            if (isReminder)
                ad_product = AdProxy.adCreator_eanReminder().create(getActivity());
            else
                ad_product = AdProxy.adCreator_eanHistory().create(getActivity());

            ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            ad_product.start();
        } catch (Exception e) {
            LogUtil.e("Ean128DecodeResultFragment.loadAdDelay", e.toString());
        }
    }

    /**
     * The ActivityResult is ignored. Whatever the detail screen returns, the list for the current
     * mode is re-read from the manager and handed to the adapter.
     */
    private class DetailCallback implements ActivityResultCallback<ActivityResult> {
        @Override
        public void onActivityResult(ActivityResult result) {

            List<BaseIconV4> dispList;
            if(isReminder)
                dispList = EanHistoryManager.getInstance().getDispReminder();
            else
                dispList = EanHistoryManager.getInstance().getDispHistory();
            if (adapter != null) {
                adapter.setList(dispList);
            }
        }
    }

    // 履歴クリックイベント
    private class EanHistoryListAdapterEventListener implements EanHistoryAdapter.EanHistoryEventListener {
        @Override
        public void onItemClick(BaseIconV4 icon) {
            // The detail intent carries the tapped icon and a displayType matching this screen's
            // mode, and it is launched through mDetailLauncher so DetailCallback fires on return.
            IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
            intent.putExtra("icon", icon);
            String displayType = isReminder? "Reminder" : "History";
            intent.putExtra("displayType", displayType);
            intent.setCallActivity(new ActivityInformation(Ean128DecodeResultActivity.class));
            intent.setupForCallActivity();
            mDetailLauncher.launch(intent);
        }

        @Override
        public void onDeleteBtnClick(BaseIconV4 icon) {
            // In reminder mode the entry is kept. Its alarm is cancelled by request code when an
            // activity is attached, and its reminder fields are cleared. In history mode the entry
            // is removed from the manager.
            if(isReminder) {
                // Alarm Off
                FragmentActivity activity = Ean128HistoryFragment.this.getActivity();
                if(activity != null)
                    AlarmUtil.reminderDelete(activity, icon.getReminderRequestCode());

                icon.setImageType(9);
                icon.setReminderTitle(null);
                icon.setRemindDay(null);
                icon.setReminderRequestCode(0);
            } else {
                EanHistoryManager.getInstance().delete(icon);
            }
            // Both branches persist through the same save; a failure is only printed and the
            // deletion is not rolled back.
            try {
                EanHistoryManager.getInstance().save();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!isToastShow) {
                isToastShow = true;
                if (isReminder) {
                    Toast.makeText(Ean128HistoryFragment.this.getActivity(), R.string.ean128_reminder_delete, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(Ean128HistoryFragment.this.getActivity(), R.string.delete_trash_icon, Toast.LENGTH_SHORT).show();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isToastShow = false;
                    }
                }, 2000);
            }

            // While any rows remain, nothing else changes. When the count reaches zero, edit mode
            // is turned off, the empty text replaces the list, and the button becomes a grey,
            // inert Edit, matching the empty state set up in onCreateView.
            if (adapter.getItemCount() > 0) {
                return;
            }

            adapter.setEditMode(false);
            listView.setVisibility(View.GONE);
            nodataText.setVisibility(View.VISIBLE);

            FragmentActivity f_activity = getActivity();
            if (f_activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setText(R.string.edit);
                ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setOnClickListener(null);
                ((BaseFragmentActivity) f_activity).getActionBarFunctionButton().setTextColor(Color.GRAY);
            }
        }
    }
}
