/*
 * Builds the scan mission screen's anchored adaptive AdMob banner product under its own unit ID,
 * set up by the shared base-class helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdmobMediationCreator_scanmission extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_SCANMISSION";   // バナー　単体


  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();

    // Width argument 0. getAnchoredAdaptiveBannerAdSize determines what width results.
    AdSize                adSize      = getAnchoredAdaptiveBannerAdSize(context, 0);
    /*
     * 広告ユニットID定義
     */
    String unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // The same product instance passed to createAdmobBanner is returned.
    return ad;
  }


}
