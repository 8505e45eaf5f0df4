/*
 * Builds the stamp rally screen's anchored adaptive AdMob banner product. When a settings flag is
 * on, it marks the product as a bottom collapsible banner before the shared base-class helper sets
 * it up.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.model.settings.SettingsV4;

public class AdmobMediationCreator_stamprally extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_STAMPRALLY";            // バナー　単体


  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();
    AdSize                adSize      = getAnchoredAdaptiveBannerAdSize(context, 0);
    String                unitID      = UNITID_BANNER;

    // The collapsible type is assigned before createAdmobBanner runs, so the product already
    // carries it when passed in. When the flag is off, no type is set.
    if(SettingsV4.getInstance().getCollapsibleBannerStamprallyAdFlag()){
      ad.setCollapsibleType("bottom"); // 折りたたみ式バナー（下）
    }

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // Returns the same product, with the collapsible type set or not depending on the flag.
    return ad;
  }


}
