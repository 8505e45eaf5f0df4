/*
 * Caches the SDK wrapper name in a static reference, and reads PRIVONOR_SDK_WRAPPER_NAME from
 * config storage again whenever the cached value is null or empty.
 */
package io.privonor.core.net;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicReference;

public abstract class SdkWrapper {
    public static final AtomicReference<String> wrapperName = new AtomicReference<>();

    public static String getWrapperName() {
        if (TextUtils.isEmpty(wrapperName.get())) {
            wrapperName.set(ServiceLocator.configStore.getValue().get("PRIVONOR_SDK_WRAPPER_NAME", String.class, null));
        }
        return wrapperName.get();
    }
}
