/* Stand-in for the User Messaging Platform consent SDK (com.google.android.ump, not served here): consent is not required here, so no form is shown and ads may be requested once the info is updated. */
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {}

    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
