// Stand-in for the Appodeal ad SDK (not served by any registry): the interstitial callbacks the
// app implements; the stand-in never loads an ad, so none of them is ever called.
package com.appodeal.ads;

public interface InterstitialCallbacks {
    void onInterstitialLoaded(boolean isPrecache);

    void onInterstitialFailedToLoad();

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialClosed();

    void onInterstitialExpired();
}
