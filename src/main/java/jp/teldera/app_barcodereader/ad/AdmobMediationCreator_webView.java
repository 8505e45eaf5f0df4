/*
 * Creates AdMob mediation ads for the web view screen, using the standard banner size and the
 * default unified native layout. The format comes from the call or, when that is null, from the
 * web view config through getDistributeFormat. A recreate listener switches to the other format
 * and otherwise hides the product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 広告生成クラス
 * Class to generate ads
 */
public class AdmobMediationCreator_webView extends AdmobMediationCreator {

    private static final String UNITID_BANNER = "YOUR_ADMOB_WEBVIEW_BANNER_UNIT_ID";
    private static final String UNITID_NATIVE = "YOUR_ADMOB_WEBVIEW_NATIVE_UNIT_ID";

    /**
     * バナーやネイティブを生成
     * create banner or native
     *
     * @param ctx
     * @param listener
     * @return
     */
    public AdProduct create(final Context ctx, final AdEventListener listener, String format) {

        final AdmobMediationProduct product = new AdmobMediationProduct();

        if (format == null) {
            format = getDistributeFormat(SettingsV4.getInstance().getConfig_webview());
        }

        // Only "native" puts native first; any other value, null included, starts with the
        // standard banner.
        if ("native".equals(format)) {
            createNative(ctx, product, listener);
            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    // While getRecreateCount() is below 1, the other format is requested and true
                    // is returned; after that, the product is hidden and recreate returns false.
                    if (product.getRecreateCount() < 1) {
                        createBanner(ctx, product, listener);
                        return true;
                    } else {
                        product.hide();
                        return false;
                    }
                }
            });
        } else {
            createBanner(ctx, product, listener);
            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    if (product.getRecreateCount() < 1) {
                        createNative(ctx, product, listener);
                        return true;
                    } else {
                        product.hide();
                        return false;
                    }
                }
            });
        }

        return product;
    }

    private void createBanner(final Context context, AdmobMediationProduct product, AdEventListener listener) {
        createAdmobBanner(context, product, listener, UNITID_BANNER, AdSize.BANNER);
    }

    private void createNative(final Context context, AdmobMediationProduct product, AdEventListener listener) {
        createAdmobNative(context, product, listener, UNITID_NATIVE, R.layout.ad_unified_banner);
    }

}
