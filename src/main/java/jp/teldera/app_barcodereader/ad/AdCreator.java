/*
 * Base for ad creators: subclasses build an AdProduct through the three-argument create, and the
 * static getDistributeFormat helpers turn a weighted "format=ratio&format=ratio" config into one
 * randomly chosen format name.
 */
package jp.teldera.app_barcodereader.ad;

import android.content.Context;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 広告作成基底クラス
 * 広告形式の配分を実装
 */
public abstract class AdCreator {

    /**
     * Shorthand for the three-argument create with unitId null; both shorthands are final, so
     * subclasses implement only the three-argument form.
     */
    public final AdProduct create(Context context, AdEventListener listener) {
        return this.create(context, listener, null);
    }

    public final AdProduct create(Context context) {
        return this.create(context, null, null);
    }

    public abstract AdProduct create(Context context, AdEventListener listener, String unitId);

    // 設定に書かれた形式すべてを候補にして選ぶ（設定が空なら null）
    public static String getDistributeFormat(String config) {
        List<String> formats = new ArrayList<>();
        if (config != null) {
            for (String pair : config.split("&")) {
                int idx = pair.indexOf("=");
                // Only pairs with a non-empty name before '=' count, so "=5" or a bare "banner" is
                // skipped; the name is lowercased to match the lowercasing done by the weighted
                // pick.
                if (idx > 0) formats.add(pair.substring(0, idx).toLowerCase());
            }
        }
        // With every listed name allowed and a null default, a config whose pairs all have
        // unusable ratios also yields null.
        return getDistributeFormat(config, null, formats.toArray(new String[0]));
    }

    // "形式=比率&形式=比率" の設定から比率に応じて形式を選ぶ
    public static String getDistributeFormat(String config, String defaultFormat, String[] formats) {
        // A null or empty config goes straight to defaultFormat.
        if (config != null && config.length() > 0) {
            List<String> distribute = new ArrayList<>();
            String[] pairs = config.split("&");
            for (String pair:pairs) {
                int idx = pair.indexOf("=");
                if (idx > 0) {
                    try {
                        String format = URLDecoder.decode(pair.substring(0, idx), "UTF-8").toLowerCase();
                        String sratio = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                        // Decoded names are lowercased but compared with formats as given, so
                        // candidates must be lowercase; names not in formats add no weight.
                        if (format.length() > 0 && (formats != null) && Arrays.asList(formats).contains(format)) {
                            // A non-numeric ratio throws NumberFormatException, which the catch
                            // below prints before the pair is skipped; zero or negative ratios add
                            // nothing, and repeated names add up, e.g. "banner=1&banner=2" gives
                            // banner weight 3.
                            int ratio = Integer.parseInt(sratio);
                            for (int i = 0; i < ratio; i++) {
                                distribute.add(format);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each format appears once per weight unit, so "line_ad=3&unityads_banner=1" builds a
            // four-entry list and returns line_ad with probability 3/4.
            int size = distribute.size();
            if (size > 0) {
                Collections.shuffle(distribute);
                Random rand = new Random();
                int idx = rand.nextInt(size);
                return distribute.get(idx);
            }
        }
        return defaultFormat;
    }
}
