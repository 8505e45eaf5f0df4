/* Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here): serves the defaults set from the XML resource, and the values a caller sets with setRemoteValue once a fetch activates them. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {}

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
