/*
 * Holds one AdMob interstitial and shows it on request. setInterstitialAd supplies the ad, and
 * isLoaded reports whether one is held. show posts the display onto the given Handler, and destroy
 * drops the reference so isLoaded turns false again.
 */
package jp.teldera.app_barcodereader.ad;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;
import jp.teldera.app_barcodereader.util.LogUtil;

public class AdmobInterstitialProduct  extends VideoAdProduct {

    private InterstitialAd interstitialAd;

    @Override
    public int getAdNetwork(){
        return 1;
    }

    @Override
    public void destroy(){
        interstitialAd = null;
    }

    @Override
    public boolean show(Handler handler, final Activity activity){
        // The delete-ad setting is checked before anything else: when it is set, nothing is posted
        // and false is returned.
        if(SettingsV4.getInstance().getDeleteAdFlag()){
            return false;
        }
        if(handler == null || activity == null || isError()){
            return false;
        }
        // True is returned as soon as the task is posted, even if no ad is held when the task
        // runs; in that case nothing is shown.
        handler.post(()->{
                    if(interstitialAd != null){
                        LogUtil.out("InterstitialAd#show");
                        interstitialAd.show(activity);
                    }
                }
        );
        return true;
    }

    @Override
    public boolean isLoaded(){
        if(interstitialAd != null){
            return true;
        }
        return false;
    }

    protected void setInterstitialAd(InterstitialAd interstitialAd){
        this.interstitialAd = interstitialAd;
    }
}
