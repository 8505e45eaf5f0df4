/*
 * Creates the RakutenADBannerView banner product for one fixed location ID at RAdSize.BANNER,
 * giving the product the banner_ad_height dimension in pixels as the height its area should take.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.co.valvilio.reward.rewardsdk.ui.ads.api.v2.RAdSize;
import jp.teldera.app_barcodereader.R;

public class RakutenAdCreator_rpg extends RakutenAdCreator {
    private static final String UNITID_BANNER = "RpgAnchorBanner_And";

    @Override
    public AdProduct create(Context context, AdEventListener adEventListener, String fortuneCode) {
        RakutenAdProduct adProduct = new RakutenAdProduct();
        int height = context.getResources().getDimensionPixelSize(R.dimen.banner_ad_height);
        // RakutenAdProduct.intoView applies this height through updateHeight whenever it is above
        // 0, before checking the ad-deletion flag.
        adProduct.setIntoHeight(height);
        createRakutenAdBanner(context, adProduct, adEventListener, UNITID_BANNER, RAdSize.BANNER);
        return adProduct;
    }
}
