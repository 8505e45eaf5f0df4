/*
 * Creates AdGeneration ads for the web view screen, showing native or banner first and installing
 * a recreate listener that switches to the other format. The format comes from the call, then from
 * the constructor, then from the web view config through getDistributeFormat.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import com.socdm.d.adgeneration.ADG;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 広告生成クラス
 * Class to generate ads
 */
public class AdGenerationCreator_webView extends AdGenerationCreator {

    private static final String UNITID_BANNER = "YOUR_ADG_BANNER_LOCATION_ID";
    private static final String UNITID_NATIVE = "YOUR_ADG_NATIVE_LOCATION_ID";
    /**
     * Because this slot ID is non-null, the banner goes through a DTB header-bid request before
     * the ADG loads.
     */
    private static final String SLOTID_BANNER = "YOUR_APS_BANNER_SLOT_ID";

    /**
     * Fallback used when create gets a null format; it may itself be null, which sends the choice
     * on to the config.
     */
    private String format;

    public AdGenerationCreator_webView(String format) {
        this.format = format;
    }

    /**
     * バナーやネイティブを生成
     * create banner or native
     * @param ctx
     * @param listener
     * @return
     */
    public AdProduct create(final Context ctx, final AdEventListener listener, String format) {

        final AdGenerationProduct product = new AdGenerationProduct();

        if (format == null) {
            format = this.format;

            if (format == null) {
                format = getDistributeFormat(SettingsV4.getInstance().getConfig_webview_nend_and_adgen());
            }
        }

        // Both "native" and "adgen_native" put native first; any other value, including null from
        // the config, starts with the banner.
        if ("native".equals(format) || "adgen_native".equals(format)) {
            createNative(ctx, product, listener);
            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    // While getRecreateCount() is below 1, the product is given the other format
                    // and recreate reports true; otherwise the product is hidden and recreate
                    // reports false.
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

    private void createBanner(final Context context, AdGenerationProduct product, AdEventListener listener) {
        createAdGenerationBanner(context, product, listener, UNITID_BANNER, SLOTID_BANNER, ADG.AdFrameSize.SP);
    }

    private void createNative(final Context context, AdGenerationProduct product, AdEventListener listener) {
        createAdGenerationNative(context, product, listener, UNITID_NATIVE, ADG.AdFrameSize.SP, R.layout.ad_generation_banner);
    }

}
