/*
 * Builds the banner ad product for the OCR result screen as an anchored adaptive AdMob banner with
 * its own unit ID, set up by the shared base-class helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdmobMediationCreator_ocrResult extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_OCRRESULT";       // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();
    // Passes 0 as the width. Its meaning is left to getAnchoredAdaptiveBannerAdSize.
    AdSize                adSize      = getAnchoredAdaptiveBannerAdSize(context, 0);
    String                unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // The caller gets back the same object createAdmobBanner received.
    return ad;
  }


}
