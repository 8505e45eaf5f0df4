package jp.obnotia.sscore.vamp.device;

import androidx.annotation.NonNull;

import jp.obnotia.sscore.vamp.type.Optional;

/**
 * [ja] デバイスの情報です。
 * <p>
 * [en] Device information.
 */
public final class SSCoreDevice {

    public static final class Orientation {
        @NonNull public final String name;

        public Orientation(@NonNull String name) {
            this.name = name;
        }
    }

    // Network
    @NonNull public final String carrier;
    // Locale
    @NonNull public final String locale;
    @NonNull public final String countryCode;
    @NonNull public final String timeZone;
    // Screen (dp) and display (px)
    public final int widthDp;
    public final int heightDp;
    public final int widthPixels;
    public final int heightPixels;
    public final float density;
    @NonNull public final Optional<Orientation> orientation;
    // Build
    @NonNull public final String modelName;
    @NonNull public final String vendorName;
    @NonNull public final String vendorId;
    @NonNull public final String osVersion;
    public final int apiLevel;
    // Carrier
    @NonNull public final String carrierId;
    @NonNull public final String networkName;
    @NonNull public final String networkCountryCode;
    // CPU
    @NonNull public final String abi;
    public final int bit;

    public SSCoreDevice(
            @NonNull String carrier,
            @NonNull String locale,
            @NonNull String countryCode,
            @NonNull String timeZone,
            int widthDp,
            int heightDp,
            int widthPixels, int heightPixels, float density,
            @NonNull Optional<Orientation> orientation,
            @NonNull String modelName,
            @NonNull String vendorName,
            @NonNull String vendorId,
            @NonNull String osVersion,
            int apiLevel,
            @NonNull String carrierId,
            @NonNull String networkName,
            @NonNull String networkCountryCode,
            @NonNull String abi,
            int bit) {
        this.carrier = carrier;
        this.locale = locale;
        this.countryCode = countryCode;
        this.timeZone = timeZone;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.density = density;
        this.orientation = orientation;
        this.modelName = modelName;
        this.vendorName = vendorName;
        this.vendorId = vendorId;
        this.osVersion = osVersion;
        this.apiLevel = apiLevel;
        this.carrierId = carrierId;
        this.networkName = networkName;
        this.networkCountryCode = networkCountryCode;
        this.abi = abi;
        this.bit = bit;
    }
}
