/*
 * Caches ad products by screen type so that each screen's ad is created and started once and then
 * reused. The constructor eagerly creates and starts six types, and any other type is built on its
 * first get. create sends the type to its AdProxy creator, starts the product, and stores it only
 * when it is non-null, so a type that yields no product is tried again on every get. destroy tears
 * down every cached product and empties the cache, after which get builds fresh ones.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import java.util.HashMap;

import jp.teldera.app_barcodereader.DisplayInfo;
import jp.teldera.app_barcodereader.MyApplication;
import jp.teldera.app_barcodereader.util.LogicUtil;

public class AdmobPreloadManager {
    /**
     * Keys for the cache; each constant maps to one AdProxy creator in create.
     */
    public enum UNIT_TYPE{
        READRESULT,
        READRESULT_JANQR,
        HOME,
        POINTACTION,
        READRESULT_SOLVVY,
        APPEXIT,
        RAKUTEN,
        JUMPPAGE,
        CONFIRM,
        WRITE_COMMENT,
        AFTER_COMMENT,
        ENQUETE_INPUT,
        ENQUETE_FINISH,
        SCANMISSION,
        STAMPRALLY_GET,
        VIDEOREWARD_CONFIRM,
        VIDEOREWARD_RESULT,
        MONOTALK_JANDB_INPUT,
        MONOTALK_JANDB_FINISH
    }
    private final HashMap<UNIT_TYPE, AdProduct> adProducts
            = new HashMap<UNIT_TYPE, AdProduct>();

    /**
     * Preloading here starts these ads' requests as soon as the manager exists, before any screen
     * asks for them.
     */
    public AdmobPreloadManager() {
        create(UNIT_TYPE.READRESULT);
        create(UNIT_TYPE.READRESULT_JANQR);
        create(UNIT_TYPE.HOME);
        create(UNIT_TYPE.POINTACTION);
        create(UNIT_TYPE.READRESULT_SOLVVY);
        create(UNIT_TYPE.APPEXIT);
    }

    /**
     * Divides the display height by scaledDensity to get dp; for example, 1920 / 3.0 = 640, which
     * is under 650 and counts as small.
     */
    public static boolean isSmallReadResultJanQr() {
        //画面の高さ(dp)
        DisplayInfo displayInfo = MyApplication.getMyApplication().getDisplayInfo();
        float heightDp = displayInfo.height / displayInfo.scaledDensity;
        return heightDp < 650f;
    }

    public AdProduct get(UNIT_TYPE type) {
        if (type == null) return null;

        AdProduct product = adProducts.get(type);
        if (product != null) {
            return product;
        }

        //ロードされてない場合は作成する
        return create(type);
    }

    private AdProduct create(UNIT_TYPE type) {
        if (type == null) return null;
        Context context = MyApplication.getMyApplication().getApplicationContext();
        try {
            AdProduct product = null;
            switch (type) {
                case READRESULT:
                    product = AdProxy.adCreator_readResult().create(context);
                    break;
                case HOME:
                    product = AdProxy.adCreator_home().create(context);
                    break;
                // Outside Japanese the type yields no product, so get returns null for it; on
                // small screens the general creator replaces the dedicated one.
                case READRESULT_JANQR: {
                    //日本語の場合のみ表示する
                    if (LogicUtil.isJapaneseLang()) {
                        if (isSmallReadResultJanQr()) {
                            product = AdProxy.adCreator_general().create(context);
                        } else {
                            product = AdProxy.adCreator_readResultJanQr().create(context);
                        }
                    }
                    break;
                }
                case POINTACTION:
                    product = AdProxy.adCreator_pointaction().create(context);
                    break;
                case READRESULT_SOLVVY:
                    product = AdProxy.adCreator_readResultSolvvy().create(context);
                    break;
                case APPEXIT:
                    product = AdProxy.adCreator_AppExit().create(context);
                    break;
                case RAKUTEN:
                    product = AdProxy.adCreator_rakuten().create(context);
                    break;
                case JUMPPAGE:
                    product = AdProxy.adCreator_jumppage().create(context);
                    break;
                case CONFIRM:
                    product = AdProxy.adCreator_confirm().create(context);
                    break;
                case WRITE_COMMENT:
                    product = AdProxy.adCreator_writecomment().create(context);
                    break;
                case AFTER_COMMENT:
                    product = AdProxy.adCreator_aftercomment().create(context);
                    break;
                case ENQUETE_INPUT:
                    product = AdProxy.adCreator_enquete1().create(context);
                    break;
                case ENQUETE_FINISH:
                    product = AdProxy.adCreator_enquete2().create(context);
                    break;
                case SCANMISSION:
                    product = AdProxy.adCreator_scanmission().create(context);
                    break;
                case STAMPRALLY_GET:
                    product = AdProxy.adCreator_stamprally_get().create(context);
                    break;
                case VIDEOREWARD_CONFIRM:
                    product = AdProxy.adCreator_videorewardConfirm().create(context);
                    break;
                case VIDEOREWARD_RESULT:
                    product = AdProxy.adCreator_videorewardResult().create(context);
                    break;
                case MONOTALK_JANDB_INPUT:
                    product = AdProxy.adCreator_monotalk_jandb1().create(context);
                    break;
                case MONOTALK_JANDB_FINISH:
                    product = AdProxy.adCreator_monotalk_jandb2().create(context);
                    break;
            }
            // Starting before caching means any product returned from the cache has already had
            // start called.
            if (product != null) {
                product.start();
                adProducts.put(type, product);
                return product;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void destroy() {
        for (AdProduct product : adProducts.values()) {
            if (product != null) {
                // Each destroy is guarded separately, so one failing product does not stop the
                // rest from being destroyed.
                try {
                    product.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing means a later get recreates and restarts products instead of returning
        // destroyed ones.
        adProducts.clear();
    }
}
