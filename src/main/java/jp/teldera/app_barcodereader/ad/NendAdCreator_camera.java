/*
 * Creates the camera screen ad as either a native or a banner nend ad, then registers a recreate
 * hook on the product that switches once to the other format. The format comes from adId when
 * given, otherwise from the distribute format of the camera config. The hook reads
 * product.getRecreateCount(): at 0 it builds the other format into the same product and returns
 * true. From 1 on, it hides the product and returns false.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import jp.teldera.app_barcodereader.R;
import jp.teldera.app_barcodereader.model.settings.SettingsV4;

/**
 * カメラ
 */

public class NendAdCreator_camera extends NendAdCreator {

    /**
     * カメラのバナー
     */
    private static final int SPOTID_BANNER = 841576;
    private static final String APIKEY_BANNER = "YOUR_NEND_API_KEY_CAMERA_BANNER";

    /**
     * カメラのネイティブ
     */
    private static final int SPOTID_NATIVE = 841574;
    private static final String APIKEY_NATIVE = "YOUR_NEND_API_KEY_CAMERA_NATIVE";

    @Override
    public AdProduct create(final Context context, final AdEventListener listener, String adId) {
        // 広告生成
        final NendAdProduct product = new NendAdProduct();
        // A non-null adId always wins over the settings. Any value other than "native", such as
        // "banner", takes the banner path.
        if ("native".equals(adId != null ? adId : getDistributeFormat(SettingsV4.getInstance().getConfig_camera()))) {// ネイティブ広告の表示が設定された場合
            createNative(context, product, listener);
            // nendのNativeに失敗した場合はもう一回nendのバナーを呼び出す
            product.setListener(new AdProductListener() {

                @Override
                public boolean recreate() {
                    // A count of 0 means no fallback has run yet, so a banner is built into the
                    // same product in place of the native attempt.
                    if (product.getRecreateCount() < 1) {
                        createBanner(context, product, listener);
                        return true;
                    } else {
                        // 何もしないと空いたスペースがそのまま残ってしまうので、非表示にする。
                        product.hide();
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
                    // Mirror of the native branch: the first fallback builds a native ad, and any
                    // later call hides the product.
                    if (product.getRecreateCount() < 1) {
                        createNative(context, product, listener);
                        return true;
                    } else {
                        // 何もしないと空いたスペースがそのまま残ってしまうので、非表示にする。
                        product.hide();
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
        // Camera native ads use R.layout.ad_nend_banner with the camera native slot.
        createNendNative(context, product, listener, SPOTID_NATIVE, APIKEY_NATIVE, R.layout.ad_nend_banner);
    }
}
