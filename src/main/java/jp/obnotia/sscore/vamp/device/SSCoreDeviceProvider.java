/*
 * Collects a snapshot of the device and hands it to a listener as a Result: connection type,
 * locale, time zone, screen size, orientation, model, OS, SIM and network operator, and CPU ABI.
 * requestDevice posts deliverDevice to the main looper, so the listener is called later on the
 * main thread. Connection type comes from the process-wide SSCoreReachability.instance, which
 * deliverDevice creates on first use. An empty context yields a DeviceException failure; otherwise
 * the result is always a success.
 */
package jp.obnotia.sscore.vamp.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import jp.obnotia.sscore.vamp.type.Optional;
import jp.obnotia.sscore.vamp.type.Result;

/**
 * [ja] デバイスの情報を提供するオブジェクトです。
 * <p>
 * [en] An object that provides device information.
 */
public final class SSCoreDeviceProvider extends SSCoreDeviceProvidable {

    public final Optional<Context> contextOptional;

    /** @hide */
    public SSCoreDeviceProvider(@NonNull Context context) {
        this.contextOptional = Optional.of(context);
    }

    @Override
    @MainThread
    final public void requestDevice(@Nullable OnDeviceProvidedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> deliverDevice(listener));
    }

    @MainThread
    private void deliverDevice(@Nullable SSCoreDeviceProvidable.OnDeviceProvidedListener listener) {
        final Context context;
        if (contextOptional.isEmpty()) {
            if (listener != null) {
                listener.onDeviceProvided(Result.failure(new SSCoreDeviceProvidable.DeviceException()));
            }
            return;
        }

        context = Objects.requireNonNull(contextOptional.get());

        // Shared reachability instance, created on first use
        final SSCoreReachability.Reachable reachability;
        // Locking on the class lets the first caller create the shared instance, and later callers
        // reuse that same object.
        synchronized (SSCoreReachability.class) {
            if (SSCoreReachability.instance == null) {
                SSCoreReachability.instance = new SSCoreReachability.NetworkConnectivity();
            }
            reachability = SSCoreReachability.instance;
        }
        // The cast assumes the shared instance is a NetworkConnectivity, as the block above
        // creates. An UNAVAILABLE connection leaves carrier as an empty string.
        final SSCoreReachability.Connection connection = ((SSCoreReachability.NetworkConnectivity) reachability).getConnection(contextOptional);
        final String carrier;
        switch (connection) {
            case WIFI:
                carrier = "wifi";
                break;
            case CELLULAR:
                carrier = "carrier";
                break;
            default:
                carrier = "";
        }

        // Resources
        final Resources resources = context.getResources();
        final DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        // Screen
        final float     widthPx     = displayMetrics.widthPixels;
        final float     heightPx    = displayMetrics.heightPixels;
        // Pixels are converted to dp and rounded to the nearest integer by adding 0.5 before
        // truncation. For example, 1080 px at density 2.625 gives 411.43, plus 0.5 is 411.93,
        // which truncates to 411.
        final int       widthDp     = (int) ((widthPx / displayMetrics.density) + 0.5f);
        final int       heightDp    = (int) ((heightPx / displayMetrics.density) + 0.5f);

        // Carrier
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        final String mobileNetworkCode = telephonyManager.getSimOperator();
        final String carrierId;
        // An empty SIM operator string means there is no usable SIM, so carrierId stays empty.
        if (mobileNetworkCode.isEmpty()) {
            carrierId = "";
        } else {
            final StringBuilder sb = new StringBuilder();
            sb.append(mobileNetworkCode);
            // A dash is inserted after the first three characters, so "12345" becomes "123-45".
            sb.insert(3, '-');
            carrierId = sb.toString();
        }

        // CPU
        final String[] abis = Build.SUPPORTED_ABIS;
        final String abi;
        // The first entry of SUPPORTED_ABIS is the preferred ABI. The deprecated CPU_ABI is used
        // only when that array is missing or empty.
        if (abis != null && abis.length > 0) {
            abi = abis[0];
        } else {
            abi = Build.CPU_ABI;
        }
        // The device counts as 64-bit only when its chosen ABI appears in SUPPORTED_64_BIT_ABIS;
        // anything else is reported as 32.
        final int bit = Arrays.asList(Build.SUPPORTED_64_BIT_ABIS).contains(abi) ? 64 : 32;

        // Locale
        final String locale         = Locale.getDefault().getLanguage();
        final String countryCode    = Locale.getDefault().toString();
        final String timeZoneId     = TimeZone.getDefault().getID();
        final String timeZone       = timeZoneId == null ? "" : timeZoneId;

        // Display
        final int w     = displayMetrics.widthPixels;
        final int h     = displayMetrics.heightPixels;
        final float d   = displayMetrics.density;

        // Orientation
        final Optional<SSCoreDevice.Orientation> orientationOptional;
        // Only portrait and landscape produce an Orientation; any other configuration value leaves
        // the Optional empty.
        switch (resources.getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientationOptional = new Optional<>(new SSCoreDevice.Orientation("portrait"));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationOptional = new Optional<>(new SSCoreDevice.Orientation("landscape"));
                break;
            default:
                orientationOptional = Optional.empty();
                break;
        }

        // Build fields and operator strings that are null become empty strings, so SSCoreDevice
        // never receives null text.
        final String    modelName           = Build.MODEL != null ? Build.MODEL : "";
        final String    vendorName          = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        final String    vendorId            = Build.BRAND != null ? Build.BRAND : "";
        final String    osVersion           = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
        final int       apiLevel            = Build.VERSION.SDK_INT;
        final String    operatorName        = telephonyManager.getNetworkOperatorName();
        final String    networkName         = operatorName != null ? operatorName : "";
        final String    countryIso          = telephonyManager.getNetworkCountryIso();
        final String    networkCountryCode  = countryIso != null ? countryIso : "";

        final SSCoreDevice device = new SSCoreDevice(
                carrier,
                locale,
                countryCode,
                timeZone,
                widthDp,
                heightDp,
                w, h, d,
                orientationOptional,
                modelName,
                vendorName,
                vendorId,
                osVersion,
                apiLevel,
                carrierId,
                networkName,
                networkCountryCode,
                abi == null ? "" : abi,
                bit);

        if (listener != null) {
            listener.onDeviceProvided(Result.success(device));
        }
    }
}
