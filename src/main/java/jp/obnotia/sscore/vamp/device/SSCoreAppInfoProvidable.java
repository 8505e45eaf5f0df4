package jp.obnotia.sscore.vamp.device;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.vamp.type.Result;

/**
 * [ja] アプリの情報を提供するオブジェクトの抽象クラスです。
 * <p>
 * [en] The abstract class of an object that provides information about the App.
 */
public abstract class SSCoreAppInfoProvidable {

    public interface OnAppInfoProvidedListener {
        void onAppInfoProvided(@NonNull Result<SSCoreAppInfo, AppInfoException> result);
    }

    public static final class AppInfoException extends Exception {
        public AppInfoException(String message) {
            super(message);
        }
    }

    @MainThread
    public abstract void requestAppInfo(@Nullable OnAppInfoProvidedListener listener);
}
