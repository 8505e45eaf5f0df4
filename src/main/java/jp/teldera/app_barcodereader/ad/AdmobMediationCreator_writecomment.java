/*
 * Builds the comment-writing screen's anchored adaptive AdMob banner product. The width argument
 * is the listarea_width dimension in pixels, and the result is handed to the shared base-class
 * helper.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_writecomment extends  AdmobMediationCreator {
  /*
   * AdUnitID定義
   */
  private static final String    UNITID_BANNER       = "YOUR_AD_UNIT_ID_WRITECOMMENT";       // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad          = new AdmobMediationProduct();
    Resources             res         = context.getResources();
    // A concrete width is passed instead of 0, so the requested width follows the listarea_width
    // resource, converted to whole pixels for the current display.
    AdSize                adSize      = getAnchoredAdaptiveBannerAdSize(context, res.getDimensionPixelSize(R.dimen.listarea_width));
    /*
     * 広告ユニットID定義
     */
    String unitID      = UNITID_BANNER;

    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    // Returns the same product object that was passed to createAdmobBanner.
    return ad;
  }


}
