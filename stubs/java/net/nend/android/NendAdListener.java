/* Stand-in for the nend SDK (net.nend.android, not served here): only the members the app calls. */
package net.nend.android;

public interface NendAdListener {
    void onReceiveAd(NendAdView nendAdView);

    void onFailedToReceiveAd(NendAdView nendAdView);

    void onClick(NendAdView nendAdView);

    void onDismissScreen(NendAdView nendAdView);
}
