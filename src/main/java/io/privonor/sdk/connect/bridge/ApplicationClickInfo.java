package io.privonor.sdk.connect.bridge;

import io.privonor.utils.Time;

/**
 * When the user last clicked a Rewards Connect app's campaign; stored per package name.
 */
public final class ApplicationClickInfo {
    public final Time clickTime;

    public ApplicationClickInfo(Time clickTime) {
        this.clickTime = clickTime;
    }
}
