/*
 * Builds the nend ad for the read result (history) screen as either a native or a banner ad, with
 * one switch to the other format. create settles on a format, builds the first ad into a new
 * NendAdProduct, and then sets a recreate listener. While the product's recreate count is below 1,
 * that listener builds the other format into the same product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 広告ネットワーク「nend」
 * 読み取り結果ページ（履歴）
 */
public class NendAdCreator_readResult extends NendAdCreator {
    /**
     * Banner and native each have their own spot ID and key, and each pair always travels together
     * into the inherited builder.
     */
    private static final int SPOTID_BANNER = 841581;
    private static final String APIKEY_BANNER = "YOUR_NEND_BANNER_API_KEY";
    private static final int SPOTID_NATIVE = 841579;
    private static final String APIKEY_NATIVE = "YOUR_NEND_NATIVE_API_KEY";


    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String format) {
        final NendAdProduct product = new NendAdProduct();
        // A format from the caller takes priority. A null value falls back to the history
        // distribution setting in SettingsV4.
        if (format == null) {
            format = getDistributeFormat(SettingsV4.getInstance().getConfig_history());
        }

        // Only the exact string "native" gives native. Every other value, including an
        // unrecognised one, gives a banner.
        if ("native".equals(format)) {
            // ネイティブ広告
            createNative(context, product, listener);

            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    // 再生成だったらバナー生成
                    if (product.getRecreateCount() < 1) {
                        // Example: native first, then a recreate at count 0 builds a banner into
                        // the same product and returns true. Any later recreate returns false and
                        // leaves the product visible.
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
                    // The banner path hides the product once its single native retry is used up.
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
     * This screen uses the plain R.layout.ad_nend layout for native, not the larger banner
     * layouts.
     */
    private void createNative(Context context, NendAdProduct product, AdEventListener listener) {
        //// ネイティブ広告(nend) ////
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend);
    }

}
