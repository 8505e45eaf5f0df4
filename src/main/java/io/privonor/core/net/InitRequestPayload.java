/*
 * Gathers device, locale, app and SDK details and serializes them with toJson into the JSON body
 * of an init request. The final fields are all filled in the constructor. The mutable fields for
 * user data, acceptance, the app list and extensions are set afterwards by the caller. They are
 * written only when hasProvidedUserData or hasAcceptance is true, or, for extensions, when
 * extensions is non-null. The language and timezone are not stored in any field; they are read
 * each time toJson runs.
 */
package io.privonor.core.net;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeExtensions;
import io.privonor.sdk.internal.DateParser;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class InitRequestPayload extends BaseModel {
    public final String sdkHash;
    public final int sdkVersion;
    public final String sdkVersionName;
    public final String appId;
    public final String productName;
    public final String deviceName;
    public final boolean isRooted;
    public final String osVersion;
    public final int apiLevel;
    public final String deviceType;
    public final String displayResolution;
    public final String country;
    public final String localeCode;
    public final String platform;
    public final String deviceIdHash;
    public final boolean usageAllowed;
    public String deviceId;
    public final String externalUserId;
    public final boolean includeApps;

    public String gender;
    public String dayOfBirth;
    /**
     * Stays false until set, which keeps gender and dayOfBirth out of the JSON even when they hold
     * values.
     */
    public boolean hasProvidedUserData = false;
    public String acceptanceDate;
    public int acceptanceVersion;
    public boolean accepted;
    /**
     * Gates the acceptance fields, Apps and FullAppList in toJson.
     */
    public boolean hasAcceptance = false;
    public String apps;
    public boolean fullAppList;

    public PlaytimeExtensions extensions = null;

    public InitRequestPayload(@NonNull Context context, @NonNull String sdkHash, @NonNull String displayResolution, @NonNull String deviceIdHash, @NonNull String deviceId, @Nullable String externalUserId, boolean includeApps) {
        this.sdkHash = sdkHash;
        this.sdkVersion = Playtime.getVersion();
        this.sdkVersionName = Playtime.getVersionName();
        this.appId = context.getPackageName();
        this.productName = Build.PRODUCT;
        this.deviceName = Build.DEVICE;
        this.isRooted = DateParser.isRooted();
        // This is the JVM's os.version property; the Android API level is stored separately in
        // apiLevel.
        this.osVersion = System.getProperty("os.version");
        this.apiLevel = Build.VERSION.SDK_INT;
        this.deviceType = DateParser.getDeviceType(context);
        this.displayResolution = displayResolution;
        String country = DateParser.getCountry(context);
        // A country lookup that yields "unknown" is replaced by the fallback lookup.
        this.country = ("unknown".equals(country)) ? DateParser.getFallbackCountry(context) : country;
        this.localeCode = Locale.getDefault().toString();
        this.platform = "android";
        this.deviceIdHash = deviceIdHash;
        this.usageAllowed = DateParser.isUsageAllowed(context);
        this.deviceId = deviceId;
        // A blank external user ID is stored as null, so it is sent the same way as a missing one.
        if (BlankChecker.isBlank(externalUserId)) {
            BlankChecker.isBlank((String) null);
            externalUserId = null;
        }
        this.externalUserId = externalUserId;
        this.includeApps = includeApps;
    }

    @NonNull
    @SuppressWarnings("SpellCheckingInspection")
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("SDKHash", sdkHash);
        json.put("SDKVersion", sdkVersion);
        json.put("SDKVersionName", sdkVersionName);
        json.put("AppID", appId);
        json.put("ProductName", productName);
        json.put("DeviceName", deviceName);
        json.put("IsRooted", isRooted);
        json.put("OsVersion", osVersion);
        json.put("ApiLevel", apiLevel);
        json.put("DeviceType", deviceType);
        json.put("DisplayResolution", displayResolution);
        json.put("Country", country);
        json.put("LocaleCode", localeCode);
        json.put("Platform", platform);
        json.put("DeviceIDHash", deviceIdHash);
        json.put("UsageAllowed", usageAllowed);
        json.put("DeviceID", deviceId);
        // org.json removes a key when put with a null value, so a null externalUserId or osVersion
        // leaves that key out.
        json.put("ExternalUserID", externalUserId);
        json.put("Timezone", DateParser.getTimezone());

        String lang = Locale.getDefault().getLanguage();
        if (lang == null) {
            lang = "en";
        } else {
            // Only the listed language codes are sent, and any other code falls back to "en"; for
            // example "nl" becomes "en". "in" is the code Java has long used for Indonesian.
            switch (lang) {
                case "de":
                case "en":
                case "es":
                case "fr":
                case "in":
                case "it":
                case "ja":
                case "ko":
                case "pl":
                case "pt":
                case "tr":
                    break;
                default:
                    lang = "en";
                    break;
            }
        }
        json.put("Language", lang);
        if (hasProvidedUserData) {
            json.put("ProvidedGender", gender);
            json.put("ProvidedDayOfBirth", dayOfBirth);
        }
        if (hasAcceptance) {
            json.put("AcceptanceDate", acceptanceDate);
            json.put("AcceptanceVersion", acceptanceVersion);
            json.put("Accepted", accepted);
            // Apps is written only inside the acceptance block, and only when includeApps is true
            // and apps is not blank; FullAppList is written whenever hasAcceptance is true.
            if (includeApps && !BlankChecker.isBlank(apps)) {
                json.put("Apps", apps);
            }
            json.put("FullAppList", fullAppList);
        }
        // The field is read once so the null check and the toJson call use the same reference.
        PlaytimeExtensions currentExtensions = extensions;
        if (currentExtensions != null) {
            json.put("Extension", currentExtensions.toJson());
        }
        return json;
    }
}
