/*
 * Hosts CongestionMapFragment and walks the user through what it needs: coarse-location permission
 * first, then the device's location service. onCreate starts this chain. The permission result and
 * the returns from the location and application settings screens each check the next step, and
 * they call reload on the fragment once both needs are met. A SettingsV4 flag records that
 * permission was asked. Together with the rationale check, it detects a permanent denial, so the
 * explanation dialog is not shown again. Back first lets the fragment navigate back and finishes
 * only when the fragment declines.
 */
package jp.teldera.app_barcodereader.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;

import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.dialogfragment.ConfirmationDialogFragment;
import jp.teldera.app_barcodereader.fragment.CongestionMapFragment;
import jp.teldera.app_barcodereader.model.basic.CommonType;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class CongestionMapActivity extends BaseFragmentActivity{

    /**
     * Fetched lazily by haveLocationSettings on API 28 and above, then reused.
     */
    LocationManager locationManager;
    /**
     * Kept so that back handling and the reload calls reach the same fragment that replaceFragment
     * installed.
     */
    CongestionMapFragment congestionMapFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_basic);
        createTitleBarImpl(this);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });
        setActionBarIconClickable(true);
        // The title-bar icon finishes at once, skipping the fragment goBack that the system back
        // path tries first.
        getActionBarIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        congestionMapFragment = new CongestionMapFragment();
        replaceFragment(congestionMapFragment, null, false, null);

        requireCongestionMapPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setActionBarCaption(MyApplication.getResourceString(R.string.home_item_congestionmap));
    }

    private void onBack(){
        // trying to use fragment back
        if(congestionMapFragment != null){
            // goBack returns true when the fragment has handled the back press itself.
            if(congestionMapFragment.goBack()){
                return;
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            // Coming back from the location settings screen always reloads, whether or not the
            // user turned location on.
            case CommonType.REQUEST_LOCATION_SETTINGS:
                if(congestionMapFragment != null)
                {
                    congestionMapFragment.reload();
                }
                break;

            // Coming back from application settings, the code goes on only if permission is now
            // granted. The function button is hidden when either beaconbank flag is set, and then
            // the location service is checked as in onCreate.
            case CommonType.REQUEST_APPLICATION_SETTINGS:
                if(this.haveBackGroundLocationPermission()){

                    if(SettingsV4.getInstance().getBeaconbankNever() || SettingsV4.getInstance().getBeaconbankAllow()){
                        setActionBarFunctionButtonVisible(View.GONE);
                    }

                    if(!haveLocationSettings()){
                        requireLocationSettings();
                    }
                    else {
                        if(congestionMapFragment != null)
                        {
                            congestionMapFragment.reload();
                        }
                    }
                }
                break;

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CommonType.REQUEST_PERMISSION_LOCATION: {

                //Locationの権限を確認済みとして記憶更新
                try {
                    // The flag is recorded before the result is read, so isLocationPermissionNever
                    // can tell a first request from a refused one. A failed save is only logged.
                    SettingsV4.getInstance().setPermissionLocationAsked(true);
                    SettingsV4.getInstance().save();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty grantResults, as from an interrupted request, or a denial leads to
                // nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //端末の設定からLocationService を取る
                    if (this.haveLocationSettings()){
                        if(congestionMapFragment != null)
                        {
                            congestionMapFragment.reload();
                        }
                    }
                    else
                        requireLocationSettings();
                }
                break;
            }
        }
    }

    /**
     * 位置情報のパーミッションが許可済みであるかどうかのチェック（パーミッションテーブルの）
     */
    public boolean haveBackGroundLocationPermission(){
        // Only ACCESS_COARSE_LOCATION is checked.
        int granted = PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 渋滞マップの利用に必要なLocation設定を見て、パーミッション許可ダイアログ等を出す
     */
    private void requireCongestionMapPermission(){
        // With permission granted and location on, nothing is needed here. Without permission and
        // with a permanent refusal, nothing is shown either.
        if(this.haveBackGroundLocationPermission()){
            if(!haveLocationSettings()){
                requireLocationSettings();
                return;
            }
        }
        else {
            if(!isLocationPermissionNever()){

                // 渋滞マップの説明ダイアログ
                ConfirmationDialogFragment dialogFragment = new ConfirmationDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("message", MyApplication.getResourceString(R.string.permission_use_congestion_map));
                dialogFragment.setArguments(bundle);
                dialogFragment.setListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface p_dialogInterface, int p_i) {
                        // The dialog reports the OK choice as the R.string.ok id, so any other
                        // choice requests nothing.
                        if(p_i == R.string.ok) {
                            // OKをクリックさせた後にのみすぐに出す
                            requireLoctionPermission(CommonType.REQUEST_PERMISSION_LOCATION);
                        }
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), null);
            }
        }
    }

    /***
     * Locationのパーミッションをリクエストします
     */
    private void requireLoctionPermission(int p_code){
        // The empty array only sets the type for toArray. The request lists just the permissions
        // still missing and is skipped when none are.
        String[] permission = new String[0];
        ArrayList<String> strArray = new ArrayList<String>();

        if(PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            strArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if(strArray.size() > 0){
            ActivityCompat.requestPermissions(this, strArray.toArray(permission), p_code);
        }
    }

    /**
     * 端末の位置情報サービスが有効かどうか
     * @return
     */
    private boolean haveLocationSettings()
    {
        // On API 28 and above, LocationManager.isLocationEnabled decides. Older versions read
        // Settings.Secure.LOCATION_MODE, where 0 means off, and a missing setting leaves mode at
        // 0, so it also counts as off.
        if(Build.VERSION.SDK_INT >= 28){
            if(locationManager == null) locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isLocationEnabled();
        }

        int mode = 0;
        try {
            mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
        }

        return mode != 0;
    }
    
    private void requireLocationSettings()
    {
        // The result comes back to onActivityResult under REQUEST_LOCATION_SETTINGS, which reloads
        // the fragment. The location_off toast appears over the settings screen.
        Intent i = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        startActivityForResult(i, CommonType.REQUEST_LOCATION_SETTINGS);
        Toast.makeText(getApplicationContext(), R.string.location_off, Toast.LENGTH_LONG).show();
    }

    private boolean isLocationPermissionNever(){
        // A permanent denial is assumed only after one request has been made, because only then
        // does a false rationale mean the user refused for good. Before any request the rationale
        // is also false, so without the flag a first-time user would count as refusing.
        if(SettingsV4.getInstance().getPermissionLocationAsked()){
            return !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return false;
    }

}
