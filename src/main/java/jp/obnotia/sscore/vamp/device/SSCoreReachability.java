/*
 * Reports network state through the ConnectivityManager of a given Context. Reachability answers
 * whether the active network is connected. NetworkConnectivity.getConnection also classifies that
 * network as WIFI, CELLULAR or UNAVAILABLE. Both log and swallow every exception, turning it into
 * "not reachable" or UNAVAILABLE. The static instance field is the shared object that
 * SSCoreDeviceProvider creates lazily and reuses.
 */
package jp.obnotia.sscore.vamp.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.vamp.logger.SSCoreLogger;
import jp.obnotia.sscore.vamp.type.Optional;

/** @hide */
public final class SSCoreReachability {

    public static Reachable instance;

    @Deprecated
    public interface Reachable {}

    public interface Networkable {
        boolean isReachable();
    }

    /** @hide */
    public static final class Reachability implements Networkable {

        public final Context context;
        public final NetworkConnectivity connectivity = new NetworkConnectivity();

        public Reachability(@NonNull Context context) {
            // The application context is stored instead of the given one, so this object does not
            // keep an Activity alive.
            this.context = context.getApplicationContext();
        }

        @Override
        public final boolean isReachable() {
            final Optional<Context> contextOptional = new Optional<>(context);
            try {
                // Any failure in this chain, including a missing system service or no active
                // network, is caught below and reported as false.
                return new Optional<>(((ConnectivityManager) contextOptional.getOrThrow().getSystemService(
                        Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()).getOrThrow().isConnected();
            } catch (Exception e) {
                SSCoreLogger.RELEASE.errorWithException("Failed to check network connection.", e);
                return false;
            }
        }
    }

    /** @hide */
    public static final class NetworkConnectivity implements Reachable {

        /** @hide */
        @SuppressWarnings("WeakerAccess")
        public NetworkConnectivity() {}

        /**
         * [ja] 引数で受け取ったコンテキストからネットワークの種別を返します。
         * wifi, carrier, unavailable のいずれかの値が返ります。
         *
         * [en] Returns the type of network from the give context.
         * One of wifi, carrier or unavailable is returned.
         */
        public final Connection getConnection (@NonNull Optional<Context> contextOptional) {
            try {
                // A network that is absent or not connected returns UNAVAILABLE before its
                // transport type is looked up.
                if (!new Optional<>(((ConnectivityManager) contextOptional.getOrThrow().getSystemService(
                        Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()).getOrThrow().isConnected()) {
                    return Connection.UNAVAILABLE;
                }
            } catch (Exception e) {
                SSCoreLogger.RELEASE.errorWithException("Failed to check network connection.", e);
                return Connection.UNAVAILABLE;
            }
            try {
                final ConnectivityManager connectivityManager = (ConnectivityManager) contextOptional.getOrThrow()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // The capabilities of the active network decide the type. Wi-Fi transport gives
                // WIFI, and every other transport is reported as CELLULAR.
                final Optional<NetworkCapabilities> networkCapabilitiesOptional = new Optional<>(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork()));
                if (networkCapabilitiesOptional.getOrThrow().hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return Connection.WIFI;
                } else {
                    return Connection.CELLULAR;
                }
            } catch (Exception e) {
                SSCoreLogger.RELEASE.errorWithException("Failed to get network connection type.", e);
                return Connection.UNAVAILABLE;
            }
        }
    }

    public enum Connection {
        /**
         * [ja] 接続されていない状態を表します。
         * <p>
         * [en] The state not connected.
         */
        UNAVAILABLE,

        /**
         * [ja] WIFI 接続を行っている状態を表します。
         * <p>
         * [en] The state making WIFI connection.
         */
        WIFI,

        /**
         * [ja] 携帯電話回線からの接続を行っている状態を表します。
         * <p>
         * [en] The state making connection from a mobile phone line.
         */
        CELLULAR
    }
}
