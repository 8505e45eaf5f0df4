/*
 * Builds the nend ad for the JAN read result screen as either a native or a banner ad, with one
 * switch to the other format. create settles on a format, builds the first ad into a new
 * NendAdProduct through the private helpers, and sets a recreate listener. While the product's
 * recreate count is below 1, that listener builds the other format into the same product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 広告ネットワーク「nend」
 * 読み取り結果ページ（JAN）
 */
public class NendAdCreator_readResultJan extends NendAdCreator {
    /**
     * Banner and native each use their own spot ID and key, and each pair always goes together
     * into the inherited builder.
     */
    private static final int SPOTID_BANNER = 895460;
    private static final String APIKEY_BANNER = "YOUR_NEND_BANNER_API_KEY";
    private static final int SPOTID_NATIVE = 895462;
    private static final String APIKEY_NATIVE = "YOUR_NEND_NATIVE_API_KEY";


    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String format) {
        final NendAdProduct product = new NendAdProduct();

        // A format from the caller wins. Only null falls back to the JAN read result distribution
        // setting in SettingsV4.
        if (format == null) {
            format = getDistributeFormat(SettingsV4.getInstance().getConfig_read_result_jan());
        }

        // Only the exact string "native" picks native. Anything else, including an unknown value,
        // gives a banner.
        if ("native".equals(format)) {
            // ネイティブ広告
            createNative(context, product, listener);

            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    // 再生成だったらバナー生成
                    if (product.getRecreateCount() < 1) {
                        // Example: native first, then a recreate at count 0 adds a banner to the
                        // same product and returns true. At count 1 or more it returns false
                        // without calling hide().
                        createBanner(context, product, listener);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // バナー広告
            createBanner(context, product, listener);

            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    // 再生成だったらネイティブ生成
                    if (product.getRecreateCount() < 1) {
                        createNative(context, product, listener);
                        return true;
                    }
                    // The banner path hides the product after its one native retry has been used.
                    product.hide();
                    return false;
                }
            });
        }

        return product;
    }

    private void createBanner(Context context, NendAdProduct product, AdEventListener listener) {
        //// バナー広告(nend) ////
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);
    }

    /**
     * Native here uses the large layout, R.layout.ad_nend_banner_large.
     */
    private void createNative(Context context, NendAdProduct product, AdEventListener listener) {
        //// ネイティブ広告(nend) ////
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend_banner_large);
    }

}
