/*
 * Abstract base activity that only logs its lifecycle steps through LogUtil.s. Subclasses must
 * supply getUnitId, while onAdLoad and unuseAppCmClient are empty hooks they may override. Saved
 * state passes to the superclass unchanged.
 */
package jp.teldera.app_barcodereader.activity;

import android.os.Bundle;

import jp.teldera.app_barcodereader.util.LogUtil;

public abstract class BaseAppCMActivity extends BaseFragmentActivity {

    public abstract String getUnitId();
	
	public void onAdLoad(){
		
	}

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        LogUtil.s("AppCM::onCreate");

    }

    protected void onResume() {
        super.onResume();
        LogUtil.s("AppCM::onResume");

    }

    public void unuseAppCmClient() {
    }


    protected void onRestart() {
        super.onRestart();

        LogUtil.s("AppCM::onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.s("AppCM::onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.s("AppCM::onPause");
    }


    @Override
    protected void onSaveInstanceState(Bundle p_outState) {
        super.onSaveInstanceState(p_outState);
    }

}
