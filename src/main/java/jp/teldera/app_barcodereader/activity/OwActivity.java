/*
 * Shows one of up to three ad fragments, labelled courses A, B and C, picked with radio buttons;
 * the saved settings decide which buttons appear and which one starts checked. onCreate saves the
 * device ANDROID_ID as the user id when none is stored yet, shows it as debug text outside
 * production, and registers the radio listener before checking a button. Checking a button fires
 * that listener, which logs the view and swaps in the fragment for that course. The fragments are
 * cached in fields, so switching back to a course reuses its instance. Back presses go to the
 * visible fragment first, while the title-bar icon closes the screen at once.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import java.util.ArrayList;
import java.util.List;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.connect.ConnectConfig;
import jp.teldera.app_barcodereader.fragment.AppDriverFragment;
import jp.teldera.app_barcodereader.fragment.CyberAgentSuperWallFragment;
import jp.teldera.app_barcodereader.fragment.GreeAdsRewardFragment;
import jp.teldera.app_barcodereader.model.log.LogManager;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class OwActivity extends BaseFragmentActivity {
    /**
     * Course codes are tested with equalsIgnoreCase against the stored default but matched with
     * contains and equals, which are case-sensitive. A stored "b" passes the first test and fails
     * contains, so the first enabled course is chosen.
     */
    private static final String COURSE_APPDRIVER = "A";
    private static final String COURSE_GREE_ADSREWARD = "B";
    private static final String COURSE_CYBERAGENT_SUPERWALL = "C";

    /**
     * Each fragment is created the first time its button is checked and kept afterwards, so its
     * state survives switching between courses.
     */
    private AppDriverFragment appDriverFragment;
    private GreeAdsRewardFragment greeAdsRewardFragment;
    private CyberAgentSuperWallFragment cyberAgentSuperWallFragment;

    private Handler handler;

    RadioGroup radioGroup;
    RadioButton appDriverBtn;
    RadioButton greeAdsRewardBtn;
    RadioButton cyberAgentSuperWallBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ow);

        createTitleBarImpl(this);

        // The callback is registered enabled, so every back press goes through onBack instead of
        // the default finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });

        setActionBarIconClickable(true);
        // Unlike back, the icon does not ask the fragment to go back first.
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // saveStr is read before the write below, so on first launch the debug text shows
        // "saved:null" even though the id has just been stored.
        String saveStr = SettingsV4.getInstance().getOwUserId();
        if(saveStr == null){
            try {
                SettingsV4.getInstance().setOwUserId(androidId);
                SettingsV4.getInstance().save();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        TextView textView = (TextView)this.findViewById(R.id.androidId);
        if(ConnectConfig.isProductuon()){
            textView.setVisibility(View.GONE);
        }else{
            textView.setText(String.format("androidId:%s\nsaved:%s", androidId, saveStr));
            textView.setVisibility(View.VISIBLE);
        }

        radioGroup = (RadioGroup)this.findViewById(R.id.radio);
        appDriverBtn = (RadioButton)this.findViewById(R.id.appdriver_btn);
        greeAdsRewardBtn = (RadioButton)this.findViewById(R.id.greeadsreward_btn);
        cyberAgentSuperWallBtn = (RadioButton)findViewById(R.id.cyberagentsuperwall_btn);

        // The group stays hidden unless more than one course is enabled, because with a single
        // course there is nothing to choose.
        radioGroup.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Exceptions are caught and printed, so a failing log call or fragment swap leaves
                // the screen open without changing fragments.
                try {
                    if (i == R.id.appdriver_btn) {
                        LogManager.getInstance().addLogByViewCounts("OW_AppDriver", "", true);
                        if (null == appDriverFragment) {
                            appDriverFragment = new AppDriverFragment();
                        }
                        replaceFragment(appDriverFragment, null, false, null);
                    } else if (i == R.id.greeadsreward_btn) {
                        LogManager.getInstance().addLogByViewCounts("OW_GreeAdsReward", "", true);
                        if (null == greeAdsRewardFragment) {
                            greeAdsRewardFragment = new GreeAdsRewardFragment();
                        }
                        replaceFragment(greeAdsRewardFragment, null, false, null);
                    } else if (i == R.id.cyberagentsuperwall_btn) {
                        LogManager.getInstance().addLogByViewCounts("OW_CyberAgentSuperWall", "", true);
                        if (null == cyberAgentSuperWallFragment) {
                            cyberAgentSuperWallFragment = new CyberAgentSuperWallFragment();
                        }
                        replaceFragment(cyberAgentSuperWallFragment, null, false, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // The order A, B, C matches the constants, so with a single enabled course, get(0) picks
        // that one. With none enabled, no button is checked and no offer wall is shown.
        String selectCource = null;
        List<String> showCourse = new ArrayList<>();
        if(SettingsV4.getInstance().getAppDriverShow()){
            showCourse.add(COURSE_APPDRIVER);
            appDriverBtn.setVisibility(View.VISIBLE);
        }else{
            appDriverBtn.setVisibility(View.GONE);
        }
        if(SettingsV4.getInstance().getGreeAdsRewardShow()){
            showCourse.add(COURSE_GREE_ADSREWARD);
            greeAdsRewardBtn.setVisibility(View.VISIBLE);
        }else{
            greeAdsRewardBtn.setVisibility(View.GONE);
        }
        if(SettingsV4.getInstance().getCyberAgentSuperWallShow()){
            showCourse.add(COURSE_CYBERAGENT_SUPERWALL);
            cyberAgentSuperWallBtn.setVisibility(View.VISIBLE);
        }else{
            cyberAgentSuperWallBtn.setVisibility(View.GONE);
        }
        // With several enabled courses, a stored default of B or C is honoured when that course is
        // enabled, and anything else falls back to the first enabled course. Checking a button
        // below fires the listener, which loads the first fragment.
        if(showCourse.size()>1){
            String defaultCourse = SettingsV4.getInstance().getOwDefaultCourse();
            // With A and C enabled, a default of "C" selects C. A default of "A" or "B" selects A,
            // because A is handled only by the get(0) fallback and B is not in showCourse.
            if((COURSE_GREE_ADSREWARD.equalsIgnoreCase(defaultCourse) || COURSE_CYBERAGENT_SUPERWALL.equalsIgnoreCase(defaultCourse)) && showCourse.contains(defaultCourse)){
                selectCource = defaultCourse;
            }else{
                selectCource = showCourse.get(0);
            }
            radioGroup.setVisibility(View.VISIBLE);
        }else if(showCourse.size()==1){
            selectCource = showCourse.get(0);
        }
        // If no course is enabled, selectCource stays null, no button is checked and the listener
        // never runs.
        if(COURSE_APPDRIVER.equals(selectCource)){
            appDriverBtn.setChecked(true);
        }else if(COURSE_GREE_ADSREWARD.equals(selectCource)){
            greeAdsRewardBtn.setChecked(true);
        }else if(COURSE_CYBERAGENT_SUPERWALL.equals(selectCource)){
            cyberAgentSuperWallBtn.setChecked(true);
        }
    }

    public void onBack(){
        try {
            // If nothing is checked the id is -1, no branch matches and the activity finishes.
            int id = radioGroup.getCheckedRadioButtonId();
            if (id == R.id.appdriver_btn) {
                // goBack returning true means the fragment handled the press, so the activity
                // stays open. False, a null fragment or an exception all end in finish().
                if (null != appDriverFragment && appDriverFragment.goBack()) {
                    return;
                }
            } else if (id == R.id.greeadsreward_btn) {
                if (null != greeAdsRewardFragment && greeAdsRewardFragment.goBack()) {
                    return;
                }
            } else if (id == R.id.cyberagentsuperwall_btn) {
                if (null != cyberAgentSuperWallFragment && cyberAgentSuperWallFragment.goBack()) {
                    return;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finish();
    }

}
