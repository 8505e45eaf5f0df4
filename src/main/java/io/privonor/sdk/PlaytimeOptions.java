package io.privonor.sdk;

import androidx.annotation.NonNull;

/**
 * What a publisher passes to initialise Playtime for a user: its user id, the SDK hash of its app,
 * attribution params, extensions and profile. The setters return the options for chaining.
 */
public final class PlaytimeOptions {
    private String userId;
    private String sdkHash;
    private PlaytimeParams params;
    private PlaytimeExtensions extensions;
    private PlaytimeUserProfile userProfile;
    private String wrapper;

    public PlaytimeOptions setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PlaytimeOptions setSDKHash(String sdkHash) {
        this.sdkHash = sdkHash;
        return this;
    }

    public PlaytimeOptions setParams(PlaytimeParams params) {
        this.params = params;
        return this;
    }

    public PlaytimeOptions setExtensions(PlaytimeExtensions extensions) {
        this.extensions = extensions;
        return this;
    }

    public PlaytimeOptions setUserProfile(PlaytimeUserProfile userProfile) {
        this.userProfile = userProfile;
        return this;
    }

    public PlaytimeOptions setWrapper(String wrapper) {
        this.wrapper = wrapper;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getSdkHash() {
        return sdkHash;
    }

    public PlaytimeParams getParams() {
        return params;
    }

    public PlaytimeExtensions getExtensions() {
        return extensions;
    }

    public PlaytimeUserProfile getUserProfile() {
        return userProfile;
    }

    public String getWrapper() {
        return wrapper;
    }

    @NonNull
    @Override
    public String toString() {
        return "PlaytimeOptions{userId=" + userId + ", params=" + params + ", wrapper=" + wrapper + "}";
    }
}
