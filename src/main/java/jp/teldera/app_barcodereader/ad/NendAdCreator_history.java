/*
 * Creates the history screen ad as either a native or a banner nend ad, and registers a recreate
 * hook that switches once to the other format. The format comes from adId when given, otherwise
 * from the distribute format of the history config. The hook builds the other format into the same
 * product while product.getRecreateCount() is 0 and returns true. From 1 on, it only returns false
 * and leaves the product as it is.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * ヒストリー
 */
public class NendAdCreator_history extends NendAdCreator {

    /**
     * ヒストリーのバナー
     */
    private static final int SPOTID_BANNER = 841594;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_HISTORY_BANNER";

    /**
     * ヒストリーのネイティブ
     */
    private static final int SPOTID_NATIVE = 841586;
    private static final String APIKEY_NATIVE = "YOUR_NEND_API_KEY_HISTORY_NATIVE";

    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String adId) {
        // 広告生成
        final NendAdProduct product = new NendAdProduct();
        // A non-null adId overrides the settings. Any value other than "native" selects the
        // banner.
        if ("native".equals(adId != null ? adId : getDistributeFormat(SettingsV4.getInstance().getConfig_history()))) {// ネイティブ広告の表示が設定された場合
            createNative(context, product, listener);
            // nendのNativeに失敗した場合はもう一回nendのバナーを呼び出す
            product.setListener(new AdProductListener() {

                @Override
                public boolean recreate() {
                    // A count of 0 means this is the first fallback, so a banner takes over from
                    // the native attempt.
                    if (product.getRecreateCount() < 1) {
                        createBanner(context, product, listener);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        } else {// バナー広告の表示が設定された場合
            createBanner(context, product, listener);
            // nendのバナーに失敗した場合はもう一回nendのNativeを呼び出す
            product.setListener(new AdProductListener() {

                @Override
                public boolean recreate() {
                    // The first fallback builds a native ad in place of the banner. Later calls
                    // just return false.
                    if (product.getRecreateCount() < 1) {
                        createNative(context, product, listener);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        return product;
    }

    private void createBanner(Context context, NendAdProduct product, AdEventListener listener) {
        createNendBanner(context, product, listener, SPOTID_BANNER, APIKEY_BANNER);
    }

    private void createNative(Context context, NendAdProduct product, AdEventListener listener) {
        // History native ads use their own layout, R.layout.ad_nend_banner_history.
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend_banner_history);
    }

}
