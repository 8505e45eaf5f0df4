package io.privonor.core.net;

import io.privonor.internal.SDKInfoProvider;

public final class SdkVersionInfo implements SDKInfoProvider {
    @Override // io.privonor.internal.SDKInfoProvider
    public final String getVersionName() {
        // Both values are fixed constants; changing one does not change the other.
        return "4.3.0";
    }

    @Override // io.privonor.internal.SDKInfoProvider
    public final long getVersionCode() {
        return 40300200L;
    }
}
