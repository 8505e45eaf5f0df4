package io.privonor.core.net;

import io.privonor.sdk.internal.PrivonorActivity;

public final class ClickCallback implements TrackingLinkCallback {
    public final PrivonorJsInterface provider;

    public ClickCallback(PrivonorJsInterface provider) {
        this.provider = provider;
    }
    @Override
    public final void onError(String errorMessage) {
        // Without an activity the result is dropped silently.
        PrivonorActivity activity = provider.getActivity();
        if (activity == null) {
            return;
        }
        // Errors reach the same page callback as successes, passed in place of a URL.
        activity.runOnUiThread(new TrackingLinkLoadedNotifier(activity, errorMessage));
    }

    @Override
    public final void onSuccess(String redirectUrl) {
        PrivonorActivity activity = provider.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new TrackingLinkLoadedNotifier(activity, redirectUrl));
    }
}
