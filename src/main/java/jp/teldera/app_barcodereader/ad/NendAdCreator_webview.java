/*
 * Builds the nend ad for the web view as either a native or a banner ad, with one switch to the
 * other format. The format comes from three places in order: the create argument, the constructor
 * value, then the web view distribution setting. create builds the first ad into a new
 * NendAdProduct and sets a recreate listener. While the recreate count is below 1, that listener
 * builds the other format; after that it hides the product.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * 広告ネットワーク「nend」
 * Ｗｅｂビュー
 */
public class NendAdCreator_webview extends NendAdCreator {
    /**
     * Banner and native each have their own spot ID and key, and each pair is always passed
     * together.
     */
    private static final int SPOTID_BANNER = 843561;
    private static final String APIKEY_BANNER = "YOUR_NEND_BANNER_API_KEY";
    private static final int SPOTID_NATIVE = 843199;
    private static final String APIKEY_NATIVE = "YOUR_NEND_NATIVE_API_KEY";


    /**
     * 外部指定フォーマット
     */
    private String format;
    /**
     * コンストラクタ
     * @param format ネイティブ広告を使う場合:"native" / "nendnative" / "nend_native" それ以外はバナー広告
     */
    NendAdCreator_webview(String format) {
        this.format = format;
    }

    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String format) {
        final NendAdProduct product = new NendAdProduct();
        // Example: a constructor value of "nend_native" and a create argument of null give native.
        // A create argument of "banner" gives a banner instead, because the argument is checked
        // first.
        if (format == null) {
            format = this.format;
        }
        // This settings lookup runs only when both the argument and the constructor value are
        // null.
        if (format == null) {
            format = getDistributeFormat(SettingsV4.getInstance().getConfig_webview());
        }

        // Three spellings select native. Any other string gives a banner.
        if ("native".equals(format) || "nendnative".equals(format) || "nend_native".equals(format)) {
            // ネイティブ広告
            createNative(context, product, listener);

            product.setListener(new AdProductListener() {
                @Override
                public boolean recreate() {
                    // 再生成だったらバナー生成
                    if (product.getRecreateCount() < 1) {
                        // The first recreate, at count 0, swaps to a banner in the same product
                        // and returns true.
                        createBanner(context, product, listener);
                        return true;
                    }
                    // Unlike several other screens, the native path here also hides the product
                    // once its retry is used.
                    product.hide();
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
     * Web view native ads use the R.layout.ad_nend_banner layout.
     */
    private void createNative(Context context, NendAdProduct product, AdEventListener listener) {
        //// ネイティブ広告(nend) ////
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend_banner);
    }
}
