/* Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links, not served here): builds the long link from its parts; with no link-shortening server here, the short link is that long link. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
