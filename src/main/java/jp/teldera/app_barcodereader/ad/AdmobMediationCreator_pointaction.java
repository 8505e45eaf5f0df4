/*
 * Builds an inline adaptive AdMob banner product sized by two dimension resources, width
 * listarea_width and height large_ad_height, then hands it to the shared base-class helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_pointaction extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_POINTACTION";    // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();
    Resources             res         = context.getResources();
    // Both values pass through getDimensionPixelSize, so each is a whole pixel count for the
    // current display. This screen shares large_ad_height with other creators, so changing that
    // resource resizes their banners too.
    AdSize                adSize      = getInlineAdaptiveBannerAdSize(    // バナー。インライン適応型・固定長
            context,
            res.getDimensionPixelSize(R.dimen.listarea_width),
            res.getDimensionPixelSize(R.dimen.large_ad_height));
    /*
     * 広告ユニットID定義
     */
    String                unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // Returns the object that was passed to createAdmobBanner.
    return ad;
  }


}
