/* Stand-in for the User Messaging Platform consent SDK (com.google.android.ump, not served here): consent is not required here, so no form is shown and ads may be requested once the info is updated. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return StandIn.perProcess(UserMessagingPlatform.class, ConsentInformation::new);
    }

    /** No form is required, so it is "dismissed" at once without an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        StandIn.post(() -> listener.onConsentFormDismissed(null));
    }

    /** There are no privacy options to show: the form answers with an error, as the real SDK does then. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        StandIn.post(() -> listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required.")));
    }
}
