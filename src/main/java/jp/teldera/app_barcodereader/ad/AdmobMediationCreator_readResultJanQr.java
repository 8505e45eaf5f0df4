/*
 * Builds an inline adaptive AdMob banner product sized from the app-wide display info. The product
 * also records the chosen height before the shared base-class helper sets it up.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.DisplayInfo;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.R;

public class AdmobMediationCreator_readResultJanQr extends  AdmobMediationCreator {
  /**
   * 広告ユニットＩＤ
   */
  private static final String UNITID_BANNER       = "YOUR_AD_UNIT_ID_READRESULT";       // バナー　単体

  @Override
  public AdProduct create(Context context, AdEventListener listener, String keyword) {
    AdmobMediationProduct ad = new AdmobMediationProduct();
    DisplayInfo           info = MyApplication.getMyApplication().getDisplayInfo();
    // Width is the display width minus twice the truncated scaledDensity. Example: width 1080 and
    // scaledDensity 2.75 give (int)2.75 = 2, so 1080 - 4 = 1076.
    int                   width  = info.width - (2 * (int)info.scaledDensity);
    // Height is the larger of a quarter of the display height and the readresult_ad_height
    // dimension. Example: 2400 / 4 = 600 against a 250-pixel dimension gives 600.
    int                   height = Math.max(info.height / 4, context.getResources().getDimensionPixelSize(R.dimen.readresult_ad_height));
    AdSize                adSize = getInlineAdaptiveBannerAdSize(context, width, height);
    // Stores the same height used for adSize on the product, before the product is passed to
    // createAdmobBanner.
    ad.setIntoHeight(height);
    /*
     * 広告ユニットID定義
     */
    String unitID = UNITID_BANNER;
    /*
     * 共通：ADMOB
     */
    createAdmobBanner(context, ad, listener, unitID, adSize);
    return ad;
  }

}
