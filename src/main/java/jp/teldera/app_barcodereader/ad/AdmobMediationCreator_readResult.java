/*
 * Builds the read result screen's banner ad product as an inline adaptive AdMob banner, using the
 * two-argument size overload, set up by the shared base-class helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public class AdmobMediationCreator_readResult extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_READRESULT";       // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();

    // Only a width of 0 is supplied. How width and height are derived from it is decided by
    // getInlineAdaptiveBannerAdSize.
    AdSize                adSize      = getInlineAdaptiveBannerAdSize(    // バナー。インライン適応型
            context,
            0);
    /*
     * 広告ユニットID定義
     */
    String                unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // The caller gets back the product object that createAdmobBanner received.
    return ad;
  }


}
