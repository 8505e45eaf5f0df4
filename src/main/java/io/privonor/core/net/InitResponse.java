package io.privonor.core.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The backend's answer to init: the SDK user id, whether the user accepted the terms, the
 * publisher's config, the telemetry config and the catalog bundle to install.
 */
public final class InitResponse {
    @Nullable
    public final String userId;
    @Nullable
    public final Boolean tosAccepted;
    @NonNull
    public final JSONObject config;
    @Nullable
    public final JSONObject telemetryConfig;
    public final int bundleVersion;
    @Nullable
    public final String bundleUrl;
    @Nullable
    public final String bundleChecksum;

    public InitResponse(@NonNull JSONObject json) {
        this.userId = json.has("UserID") ? json.optString("UserID") : null;
        this.tosAccepted = json.has("TosAccepted") ? json.optBoolean("TosAccepted") : null;
        JSONObject config = json.optJSONObject("Config");
        this.config = config == null ? new JSONObject() : config;
        this.telemetryConfig = json.optJSONObject("TelemetryConfig");
        JSONObject bundle = json.optJSONObject("Bundle");
        this.bundleVersion = bundle == null ? 0 : bundle.optInt("Version");
        this.bundleUrl = bundle == null ? null : bundle.optString("Url", null);
        this.bundleChecksum = bundle == null ? null : bundle.optString("Checksum", null);
    }
}
