/*
 * Builds an inline adaptive AdMob banner product for read result data under its own unit ID, set
 * up by the shared base-class helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdmobMediationCreator_readResultData extends AdmobMediationCreator {
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_READRESULTDATA";  // バナー

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();

    // Two-argument overload with width 0. The resulting size comes entirely from
    // getInlineAdaptiveBannerAdSize.
    AdSize                adSize      = getInlineAdaptiveBannerAdSize(
            context,
            0);
    /*
     * 広告ユニットID定義
     */
    String unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // Returns the same instance handed to createAdmobBanner.
    return ad;
  }


}
