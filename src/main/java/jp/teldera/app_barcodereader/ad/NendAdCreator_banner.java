/*
 * Creates a nend banner for whatever spot id and key were set beforehand, either directly through
 * setNendId or by mapping an AdMob unit id through setUnitId. Both setters return this so they can
 * be chained. Without a usable id, create returns an empty product from
 * AdmobMediationCreator_empty instead.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

/**
 * nendのバナー広告のプロダクトクリエータ（IDはsetNendId/setUnitIdで設定）
 */
public class NendAdCreator_banner extends NendAdCreator {

    /**
     * デフォルト1
     */
    private static final int SPOTID_PLAIN = 841584;
    private static final String APIKEY_PLAIN = "YOUR_NEND_API_KEY_BANNER_PLAIN";

    /**
     * 無料配布
     */
    private static final int SPOTID_FREE = 841595;
    private static final String APIKEY_FREE = "YOUR_NEND_API_KEY_BANNER_FREE";

    /**
     * 現在設定中のnendID,APIKEY
     */
    private int spotId;
    private String apiKey;

    /**
     * spotId starts at 0 and apiKey at null. Calling create before any setter, or after setUnitId
     * with an unknown id, therefore yields the empty product. adId is not used here.
     */
    @Override
    public AdProduct create(Context context, AdEventListener listener, String adId) {
        // nendのIDが設定されていない時は空の広告を返す
        if (spotId > 0 && apiKey != null) {
            NendAdProduct product = new NendAdProduct();
            createNendBanner(context, product, listener, spotId, apiKey);

            return product;
        } else {
            return new AdmobMediationCreator_empty().create(context);
        }
    }

    /**
     * nendのIDとAPIKEYをセットする。
     */
    public NendAdCreator_banner setNendId(int SPOTID, String APIKEY) {
        this.spotId = SPOTID;
        this.apiKey = APIKEY;

        return this;
    }

    /**
     * unitidをセット
     */
    public NendAdCreator_banner setUnitId(String adId) {
        // An id matching neither constant changes nothing and keeps the previous spot and key.
        if ("YOUR_ADMOB_UNIT_ID_PLAIN".equals(adId)) {
            spotId = SPOTID_PLAIN;
            apiKey = APIKEY_PLAIN;
        } else if ("YOUR_ADMOB_UNIT_ID_FREE".equals(adId)) {
            spotId = SPOTID_FREE;
            apiKey = APIKEY_FREE;
        }

        return this;
    }
}
