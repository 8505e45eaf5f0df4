package jp.obnotia.sscore.vamp.device;

import androidx.annotation.NonNull;

/**
 * [ja] アプリの情報です。
 * <p>
 * [en] Information about the App.
 */
public final class SSCoreAppInfo {
    @NonNull public final String bundleId;
    @NonNull public final String displayName;
    @NonNull public final String version;
    public final int versionCode;

    public SSCoreAppInfo(@NonNull String bundleId, @NonNull String displayName, @NonNull String version, int versionCode) {
        this.bundleId = bundleId;
        this.displayName = displayName;
        this.version = version;
        this.versionCode = versionCode;
    }
}
