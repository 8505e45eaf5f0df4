/*
 * Gathers the host app's package name, label, version name and version code from PackageManager
 * and hands them to a listener as a Result. requestAppInfo only posts deliverAppInfo to the main
 * looper, so the listener runs later on the main thread even when the request is made there. A
 * missing context or a failed package lookup becomes a failure Result. With a null listener the
 * lookup still runs, but nothing is delivered.
 */
package jp.obnotia.sscore.vamp.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.vamp.type.Optional;
import jp.obnotia.sscore.vamp.type.Result;

/**
 * [ja] アプリの情報を提供するオブジェクトです。
 * <p>
 * [en] An object that provides information about the App.
 */
public final class SSCoreAppInfoProvider extends SSCoreAppInfoProvidable {

    public final Optional<Context> contextOptional;

    /** @hide */
    public SSCoreAppInfoProvider(@NonNull Context context) {
        this.contextOptional = Optional.of(context);
    }

    @Override
    @MainThread
    final public void requestAppInfo(@Nullable OnAppInfoProvidedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posting instead of calling directly keeps delivery asynchronous in every case, so the
        // callback never runs before requestAppInfo returns.
        handler.post(() -> deliverAppInfo(listener));
    }

    @MainThread
    private void deliverAppInfo(@Nullable SSCoreAppInfoProvidable.OnAppInfoProvidedListener listener) {
        final String bundleId;
        final String displayName;
        final PackageManager manager;
        final String version;
        final int versionCode;
        if (contextOptional.isEmpty()) {
            if (listener == null) {
                return;
            }
            listener.onAppInfoProvided(Result.failure(new AppInfoException("The AppInfo instance isn't created because the context is null.")));
            return;
        }

        final Context context = contextOptional.get();
        manager = context.getPackageManager();

        final PackageInfo info;
        try {
            // Flags 0 asks only for the basic PackageInfo, which is enough for versionName and
            // versionCode. A NameNotFoundException is reported through the listener rather than
            // thrown to the caller.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onAppInfoProvided(Result.failure(new AppInfoException(e.toString())));
            }
            return;
        }
        final String packageName = context.getPackageName();
        // Null strings are replaced with empty strings, so SSCoreAppInfo always receives non-null
        // text fields.
        bundleId = packageName == null ? "" : packageName;
        displayName = manager.getApplicationLabel(context.getApplicationInfo()).toString();
        version = info.versionName == null ? "" : info.versionName;
        versionCode = info.versionCode;

        final SSCoreAppInfo appInfo = new SSCoreAppInfo(bundleId, displayName, version, versionCode);
        if (listener == null) {
            return;
        }
        listener.onAppInfoProvided(Result.success(appInfo));
    }
}
