/* Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here): builds the long link from its parts; with no link-shortening server here, the short link is that long link. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;
        private IosParameters iosParameters;

        Builder() {}

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            androidParameters = parameters;
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            iosParameters = parameters;
            return this;
        }

        /** prefix/?link=...&apn=...&amv=...&ibi=...&isi=...&imv=..., as the real long links are formed. */
        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null || link == null) throw new IllegalArgumentException("link and domain uri prefix are required");
            String prefix = domainUriPrefix.startsWith("http") ? domainUriPrefix : "https://" + domainUriPrefix;
            Uri.Builder b = Uri.parse(prefix).buildUpon().appendPath("").appendQueryParameter("link", link.toString());
            if (androidParameters != null) {
                b.appendQueryParameter("apn", androidParameters.packageName);
                if (androidParameters.minimumVersion > 0) b.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (iosParameters != null) {
                b.appendQueryParameter("ibi", iosParameters.bundleId);
                if (iosParameters.appStoreId != null) b.appendQueryParameter("isi", iosParameters.appStoreId);
                if (iosParameters.minimumVersion != null) b.appendQueryParameter("imv", iosParameters.minimumVersion);
            }
            return new DynamicLink(b.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            try {
                final Uri longLink = buildDynamicLink().getUri();
                return Tasks.forResult(() -> longLink);
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        private AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String packageName;
            private int minimumVersion;

            /** For this app's own package. */
            public Builder() {
                this(android.app.ActivityThread.currentApplication().getPackageName());
            }

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int version) {
                minimumVersion = version;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }

    public static final class IosParameters {
        final String bundleId;
        final String appStoreId;
        final String minimumVersion;

        private IosParameters(String bundleId, String appStoreId, String minimumVersion) {
            this.bundleId = bundleId;
            this.appStoreId = appStoreId;
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private final String bundleId;
            private String appStoreId;
            private String minimumVersion;

            public Builder(String bundleId) {
                this.bundleId = bundleId;
            }

            public Builder setAppStoreId(String id) {
                appStoreId = id;
                return this;
            }

            public Builder setMinimumVersion(String version) {
                minimumVersion = version;
                return this;
            }

            public IosParameters build() {
                return new IosParameters(bundleId, appStoreId, minimumVersion);
            }
        }
    }
}
