/*
 * Builds an inline adaptive AdMob banner product for the news area. Its width comes from
 * listarea_width and its height from rectangle_ad_height, and the result is handed to the shared
 * base-class helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_news extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_NEWS";    // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();
    Resources             res         = context.getResources();
    // This overload takes a height as well as a width. Both are read as whole pixels through
    // getDimensionPixelSize, so changing either dimension resource changes the requested size.
    AdSize                adSize      = getInlineAdaptiveBannerAdSize(    // バナー。インライン適応型・固定長
            context,
            res.getDimensionPixelSize(R.dimen.listarea_width),
            res.getDimensionPixelSize(R.dimen.rectangle_ad_height));
    /*
     * 広告ユニットID定義
     */
    String                unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // The same product object given to createAdmobBanner is returned.
    return ad;
  }

}
