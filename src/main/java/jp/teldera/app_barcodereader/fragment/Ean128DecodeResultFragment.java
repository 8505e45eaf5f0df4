/*
 * Shows the decoded contents of an EAN barcode icon passed in the fragment arguments. It splits
 * the raw data into a price and a payment deadline, and offers a button to register or edit a
 * reminder. onCreateView reads the arguments, binds the views, fills them through settingUi,
 * records camera scans in the history and posts ad loading to a handler. The button runs judgeWay,
 * which checks the notification app-op and the message setting, then opens either the reminder
 * registration screen or the allow-notification screen. Results for both request codes come back
 * through onActivityResultImpl, and the ad object follows the fragment's resume, pause and
 * destroy-view lifecycle.
 */
package jp.teldera.app_barcodereader.fragment;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.activity.AllowNotificationMiniActivity;
import jp.teldera.app_barcodereader.activity.BaseFragmentActivity;
import jp.teldera.app_barcodereader.activity.Ean128ReminderRegistActivity;
import jp.teldera.app_barcodereader.ad.AdProduct;
import jp.teldera.app_barcodereader.ad.AdProxy;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.model.basic.ActivityInformation;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.basic.IconitStackIntent;
import jp.teldera.app_barcodereader.model.history.EanHistoryManager;
import jp.teldera.app_barcodereader.model.icon.BaseIconV4;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.EanUtil;
import jp.teldera.app_barcodereader.util.LogUtil;

public class Ean128DecodeResultFragment extends BaseFragment{

    private ImageView iconImage;
    private BaseIconV4 icon;
    private String eancode;
    /**
     * Root of the inflated layout. The ad area is looked up in it, and MyApplication.cleanupView
     * releases it in onDestroyView.
     */
    ViewGroup baseLayout;
    private TextView eanCodeText;
    private RelativeLayout priceLayout;
    private TextView priceText;
    private RelativeLayout deadlineLayout;
    private TextView deadlineText;
    private RelativeLayout dateLayout;
    private TextView dateEdit;
    private LinearLayout titleLayout;
    private TextView titleEdit;
    private Button registButton;
    private TextView cautionText;
    private TextView infoText;
    private TextView nodataText;

    private AdProduct ad_product;

    private boolean fromReminder = false;
    /**
     * At most one of these three flags is set, chosen by the "displayType" argument. When none is
     * set, the intents built later send "Reminder".
     */
    private Boolean isCamera = false;
    private Boolean isHistory = false;
    private Boolean isReminder = false;

    /**
     * Names resolved by reflection on AppOpsManager in isNotificationEnabled. The method and the
     * field are looked up by these exact strings.
     */
    private String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Creation parameter retrieval processing
        Bundle args = getArguments();
        // Without arguments, icon stays null and all flags stay false, so the UI fill and the
        // history insert below are skipped.
        if (args != null) {
            fromReminder = args.getBoolean("fromReminder");
            icon = (BaseIconV4) args.getSerializable("icon");

            String viewType = args.getString("displayType");

            // An unrecognised or missing displayType leaves every flag false. The fragment then
            // behaves as if opened from a reminder when it builds intents.
            if (viewType != null) {
                if (viewType.equals("Camera")) {
                    this.isCamera = true;
                } else if (viewType.equals("History")) {
                    this.isHistory = true;
                } else if (viewType.equals("Reminder")) {
                    this.isReminder = true;
                }
            }
        }

        // ActionBar button update
        ((BaseFragmentActivity) getActivity()).setActionBarMenuVisible(View.GONE);
        ((BaseFragmentActivity) getActivity()).setActionBarFunctionButtonVisible(View.GONE);

        // Base screen settings
        baseLayout = (ViewGroup) inflater.inflate(R.layout.fragment_ean128decoderesult, container, false);

        // For control registration
        eanCodeText = baseLayout.findViewById(R.id.eanCode_text);

        priceLayout = baseLayout.findViewById(R.id.price_layout);
        priceText = baseLayout.findViewById(R.id.price_text);

        deadlineLayout = baseLayout.findViewById(R.id.paymentDeadline_layout);
        deadlineText = baseLayout.findViewById(R.id.paymentDeadline_text);
        cautionText = baseLayout.findViewById(R.id.caution);

        infoText = baseLayout.findViewById(R.id.reminderInfo_text);

        titleLayout = baseLayout.findViewById(R.id.reminderTitle_layout);
        titleEdit = baseLayout.findViewById(R.id.reminderTitle_edit);

        dateLayout = baseLayout.findViewById(R.id.reminderDate_layout);
        dateEdit = baseLayout.findViewById(R.id.reminderDate_edit);

        registButton = baseLayout.findViewById(R.id.reminder_regist_button);

        nodataText = baseLayout.findViewById(R.id.nodata);

        // The single action button always goes through judgeWay, whether it is registering a new
        // reminder or editing an existing one.
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                judgeWay();
            }
        });

        // UI setting
        if(icon != null) {
            // Runs on the icon before settingUi reads it and before addHistory stores it, so both
            // see the same state.
            icon.applyDetailTime();
            settingUi();
            // Only camera scans are stored. Opening an entry from history or from a reminder does
            // not add a duplicate.
            addHistory(icon);
        }

        // Load ads
        handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                loadAdDelay();
            }
        };
        // The runnable is posted to the main looper, so ad creation runs after onCreateView
        // returns rather than while the view is being built.
        handler.post(r);

        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // ad_product is null until loadAdDelay has created it, so resume and pause before then do
        // nothing. Ad errors are printed and never passed on.
        if (this.ad_product != null) {
            try {
                this.ad_product.resume();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.ad_product != null) {
            try {
                this.ad_product.pause();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The field is cleared after destroy so later lifecycle calls skip it. If destroy throws,
        // the field keeps its value.
        if (this.ad_product != null) {
           try {
               this.ad_product.destroy();
               this.ad_product = null;
           } catch(Exception e) {
               e.printStackTrace();
           }
        }

        MyApplication.cleanupView(baseLayout);
    }

    @Override
    public void onActivityResultImpl(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Returning from the registration screen: the icon is found again by its index id in
            // the display history, so the UI shows the stored entry. If no id matches, the current
            // icon is kept.
            case CommonType.REQUEST_EAN:
                // Initialize the UI in re-regist or edit
                int id = icon.getIndexId();
                ArrayList<BaseIconV4> dispHistory = EanHistoryManager.getInstance().getDispHistory();
                for(int i=0;i<dispHistory.size();i++){
                    if(dispHistory.get(i).getIndexId() == id){
                        icon = dispHistory.get(i);
                        break;
                    }
                }
                settingUi();
                break;
            // Reached after the allow-notification screen. It builds the same intent as
            // goReminderRegist, so a change to one must be made in both.
            case CommonType.REQUEST_ALLOWNOTICE:
                // Re-attempt the route after getting permission to allow notifications
                if (resultCode == Activity.RESULT_OK){
                    IconitStackIntent callerIntent = IconitStackIntent.createIntent(getActivity());
                    callerIntent.putExtra("icon", icon);
                    if(isCamera) {
                        callerIntent.putExtra("displayType", "Camera");
                    } else if(isHistory) {
                        callerIntent.putExtra("displayType", "History");
                    } else {
                        callerIntent.putExtra("displayType", "Reminder");
                    }
                    callerIntent.setClass(getActivity(), Ean128ReminderRegistActivity.class);
                    callerIntent.startActivityForResult(CommonType.REQUEST_EAN);
                }
                break;
        }
    }

    /**
     * Icons whose source type is not "EAN" leave every view as inflated.
     */
    private void settingUi(){
        // Only EAN sources are handled
        if(icon.getSource().getType().equals("EAN")){
            eancode = icon.getSource().getRawData();
            Map<String, String> map = new HashMap<>();
            map = EanUtil.splitEancode(eancode);
            // The "no data" layout is used when splitting fails or when both price and deadline
            // are "0". For example, a code that yields price "0" and deadline "0" shows only the
            // raw code and the no-data text.
            if((map == null) || (map.get(EanUtil.PRICE).equals("0") && map.get(EanUtil.DEADLINE).equals("0"))){
                eanCodeText.setText(eancode);
                priceLayout.setVisibility(View.GONE);
                deadlineLayout.setVisibility(View.GONE);
                cautionText.setVisibility(View.GONE);
                infoText.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                dateLayout.setVisibility(View.GONE);
                registButton.setVisibility(View.GONE);
                nodataText.setVisibility(View.VISIBLE);
            } else {
                eanCodeText.setText(eancode);
                // The price is formatted from its own field. The deadline is rebuilt from separate
                // year, month and day fields, not from DEADLINE.
                priceText.setText(EanUtil.changeCurrencyFormat(map.get(EanUtil.PRICE)));
                deadlineText.setText(EanUtil.changeDateFormat(map.get(EanUtil.DEADLINE_YEAR), map.get(EanUtil.DEADLINE_MONTH), map.get(EanUtil.DEADLINE_DAY), true));

                // A reminder counts as existing only when both its title and its remind day are
                // non-null. In that case its values are shown and the button is labelled for
                // editing.
                if ((icon.getReminderTitle() != null) && (icon.getRemindDay() != null)){
                    infoText.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.VISIBLE);
                    nodataText.setVisibility(View.GONE);
                    titleEdit.setText(icon.getReminderTitle());
                    // The time shown is the fixed string " AM10:00" appended to the formatted
                    // remind day, not a value read from the icon.
                    dateEdit.setText(EanUtil.changeDateFormat(icon.getRemindDay(), true) + " AM10:00");
                    registButton.setText(MyApplication.getResourceString(R.string.ean128_reminder_edit));
                } else {
                    // With no reminder yet, the title and date rows are hidden and the no-data
                    // text is shown next to the register label.
                    infoText.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    dateLayout.setVisibility(View.GONE);
                    nodataText.setVisibility(View.VISIBLE);
                    registButton.setText(MyApplication.getResourceString(R.string.ean128_reminder_regist));
                }
            }
        }
    }

    /**
     * The new index id is the first display-history entry's id plus one, or 0 for an empty
     * history. For example, if the first entry has id 7, the scanned icon gets 8 before it is
     * added.
     */
    private void addHistory(BaseIconV4 _icon) {
        if(isCamera) {
            ArrayList<BaseIconV4> dispHistory = EanHistoryManager.getInstance().getDispHistory();
            if (dispHistory.size() != 0) {
                int indexId = dispHistory.get(0).getIndexId() + 1;
                _icon.setIndexId(indexId);
            } else {
                _icon.setIndexId(0);
            }
            EanHistoryManager.getInstance().add(_icon);
        }
    }

    /**
     * If create succeeds but intoView or start throws, ad_product stays assigned and the lifecycle
     * methods still call it. All failures are only logged.
     */
    private void loadAdDelay() {
        try {
            this.ad_product = AdProxy.adCreator_eanResult().create(getActivity());
            this.ad_product.intoView(baseLayout.findViewById(R.id.ad_area));
            this.ad_product.start();
        } catch (Exception e) {
            LogUtil.e("Ean128DecodeResultFragment.loadAdDelay",e.toString());
        }
    }

    /**
     * Order of checks: system notification permission, then the message-notification setting, then
     * the reminder limit. Editing an existing reminder skips the limit.
     */
    private void judgeWay(){
        //Regist after checking the number of registrations
        int size = EanHistoryManager.getInstance().getDispReminder().size();

        // When the app-op check fails or cannot be read, no screen is opened and the settings
        // dialog is shown instead.
        if (isNotificationEnabled(getActivity())) {
            boolean isUseMessage = SettingsV4.getInstance().getNotification().isEnableMessageState();
            if(isUseMessage == true) {
                if ((icon.getReminderTitle() != null) && (icon.getRemindDay() != null)) {
                    goReminderRegist();
                } else if (size >= 10) {
                    Toast.makeText(getActivity(), R.string.ean128_reminder_max_regist, Toast.LENGTH_LONG).show();
                } else {
                    goReminderRegist();
                }
            } else {
                // With message notifications off, both new and existing reminders go to the
                // allow-notification screen first, unless the limit stops a new one.
                if ((icon.getReminderTitle() != null) && (icon.getRemindDay() != null)) {
                    goAllowNotice();
                } else if (size >= 10) {
                    Toast.makeText(getActivity(), R.string.ean128_reminder_max_regist, Toast.LENGTH_LONG).show();
                } else {
                    // Message notifications are off, so go to the screen asking to allow them
                    goAllowNotice();
                }
            }
        } else {
            showNoticeSettingDialog();
        }
    }

    /**
     * The icon and the current display type are passed along so the registration screen knows its
     * origin. Its result returns under REQUEST_EAN.
     */
    private void goReminderRegist(){
        IconitStackIntent callerIntent = IconitStackIntent.createIntent(getActivity());
        callerIntent.putExtra("icon", icon);
        if(isCamera) {
            callerIntent.putExtra("displayType", "Camera");
        } else if(isHistory) {
            callerIntent.putExtra("displayType", "History");
        } else {
            callerIntent.putExtra("displayType", "Reminder");
        }
        callerIntent.setClass(getActivity(), Ean128ReminderRegistActivity.class);
        callerIntent.startActivityForResult(CommonType.REQUEST_EAN);
    }

    /**
     * Its result returns under REQUEST_ALLOWNOTICE. Only RESULT_OK then continues to the
     * registration screen.
     */
    private void goAllowNotice(){
        IconitStackIntent intent = IconitStackIntent.createIntent(getActivity());
        intent.setCallActivity(new ActivityInformation(AllowNotificationMiniActivity.class));
        intent.startActivityForResult(CommonType.REQUEST_ALLOWNOTICE);
    }

    /**
     * Uses reflection to call AppOpsManager.checkOpNoThrow with the value of its
     * OP_POST_NOTIFICATION constant, this app's uid and its package name. Any reflection failure
     * returns false, which judgeWay treats as notifications being off.
     */
    public boolean isNotificationEnabled(Context context) {
        AppOpsManager appOpsMgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        int result = 0;
        try {
            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod
                    = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field field    = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the object passed to get is ignored and the constant's int
            // value is read.
            int    opPostNotificationValue = (Integer) field.get(Integer.class);
            result = (Integer) checkOpNoThrowMethod.invoke(appOpsMgr,
                    opPostNotificationValue, uid, pkg);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        // Only MODE_ALLOWED counts as enabled. Every other mode returns false.
        return result == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The positive button is labelled with R.string.settings and passed to the dialog as an
     * argument. The dialog is built with no tag.
     */
    private void showNoticeSettingDialog() {
        final int BTN_POSITIVE = R.string.settings;
        ConfirmationDialogFragment dialog = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", MyApplication.getResourceString(R.string.notice_use_message_title));
        args.putString("message",MyApplication.getResourceString(R.string.notice_use_message_tosetting));
        args.putInt("positive",BTN_POSITIVE);
        dialog.setArguments(args);
        dialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == R.string.ok) {
                    Activity mParentActivity = getActivity();
                    // The null check covers a fragment that is no longer attached when the dialog
                    // button is pressed.
                    if(mParentActivity != null) {
                        Intent checkIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Targets this app's own details page in system settings, where its
                        // notification permission can be changed.
                        checkIntent.setData(Uri.fromParts("package", mParentActivity.getPackageName(), null));

                        startActivity(checkIntent);

                        // Called right after the settings screen is started, so the app does not
                        // stay on this screen behind the settings page.
                        MyApplication.terminate();
                    }
                }
            }
        });
        // Shown through the parent fragment manager, so it is attached to the same manager as this
        // fragment.
        dialog.show(getParentFragmentManager(), null);
    }
}
