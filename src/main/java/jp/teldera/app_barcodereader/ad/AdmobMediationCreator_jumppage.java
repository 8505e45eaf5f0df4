/*
 * Builds an inline adaptive AdMob banner product whose width comes from the listarea_width
 * dimension resource, then hands it to the shared base-class helper for setup.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_jumppage extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_JUMPPAGE"; // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();
    Resources             res         = context.getResources();
    // getDimensionPixelSize converts the dimension resource to whole pixels for the current
    // display. The requested banner width therefore follows that resource in each device
    // configuration.
    AdSize                adSize      = getInlineAdaptiveBannerAdSize(    // バナー。インライン適応型
            context,
            res.getDimensionPixelSize(R.dimen.listarea_width));
    /*
     * 広告ユニットID定義
     */
    String                unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // The caller gets back the same product object that createAdmobBanner received.
    return ad;
  }

}
