/*
 * Builds an inline adaptive AdMob banner product with width argument 0 and a height taken from the
 * large_ad_height dimension, then hands it to the shared base-class helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_otoku extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_OTOKU"; // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();
    Resources             res         = context.getResources();
    // Only the height comes from a resource, converted to whole pixels by getDimensionPixelSize.
    // The width argument is 0, and how that is resolved is up to getInlineAdaptiveBannerAdSize.
    AdSize                adSize      = getInlineAdaptiveBannerAdSize(    // バナー。インライン適応型・固定長
            context,
            0,
            res.getDimensionPixelSize(R.dimen.large_ad_height));
    /*
     * 広告ユニットID定義
     */
    String                unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // Returns the same product instance that createAdmobBanner was given.
    return ad;
  }


}
