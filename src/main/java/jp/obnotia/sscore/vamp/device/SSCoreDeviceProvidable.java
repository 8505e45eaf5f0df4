package jp.obnotia.sscore.vamp.device;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.obnotia.sscore.vamp.type.Result;

/**
 * [ja] デバイスの情報を提供するオブジェクトの抽象クラスです。
 * <p>
 * [en] The abstract class of an object that provides device information.
 */
public abstract class SSCoreDeviceProvidable {

    public interface OnDeviceProvidedListener {
        void onDeviceProvided(@NonNull Result<SSCoreDevice, DeviceException> result);
    }

    public static final class DeviceException extends Exception {
    }

    @MainThread
    public abstract void requestDevice(@Nullable OnDeviceProvidedListener listener);
}
