/*
 * Builds the nend ad for the OCR result screen as either a native or a banner ad, and arranges a
 * single switch to the other format. create settles on a format, builds the first ad into a new
 * NendAdProduct through the private helpers, and then sets a recreate listener on that product.
 * While the product's recreate count is below 1, the listener builds the other format into the
 * same product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 広告ネットワーク「nend」
 * OCR結果ページ
 */
public class NendAdCreator_ocrResult extends NendAdCreator {
    /**
     * Banner and native each have their own spot ID and key, and each pair is always passed
     * together to the inherited builder.
     */
    private static final int SPOTID_BANNER = 921655;
    private static final String APIKEY_BANNER = "YOUR_NEND_BANNER_API_KEY";
    private static final int SPOTID_NATIVE = 921656;
    private static final String APIKEY_NATIVE = "YOUR_NEND_NATIVE_API_KEY";


    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String format) {
        final NendAdProduct product = new NendAdProduct();
        // A format from the caller takes priority. Only when it is null does the OCR result
        // distribution setting from SettingsV4 decide.
        if (format == null) {
            format = getDistributeFormat(SettingsV4.getInstance().getConfig_ocr_result());
        }

        // Only the exact string "native" selects native. Any other value, including an unknown
        // one, gives a banner.
        if ("native".equals(format)) {
            // ネイティブ広告
            createNative(context, product, listener);

            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    // 再生成だったらバナー生成
                    if (product.getRecreateCount() < 1) {
                        // Example: native is built first, then a recreate at count 0 adds a banner
                        // to the same product and returns true. At count 1 or more the listener
                        // returns false and does not call hide().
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
                    // The banner path hides the product once its one native retry has been used.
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
     * On this screen native ads use the large layout, R.layout.ad_nend_banner_large.
     */
    private void createNative(Context context, NendAdProduct product, AdEventListener listener) {
        //// ネイティブ広告(nend) ////
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend_banner_large);
    }

}
