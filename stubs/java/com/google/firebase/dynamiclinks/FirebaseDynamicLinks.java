/* Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here): builds the long link from its parts; with no link-shortening server here, the short link is that long link. */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
