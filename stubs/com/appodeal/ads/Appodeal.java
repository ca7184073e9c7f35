// Stand-in for the Appodeal ad SDK (not served by any registry): an ad service that never loads
// anything, so every call does nothing, isLoaded is always false and no ad is ever shown.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class Appodeal {

    public static final int INTERSTITIAL = 3;
    public static final int SKIPPABLE_VIDEO = 2;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 8;
    public static final int NATIVE = 16;

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int viewId) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static int getAvailableNativeAdsCount() {
        return 0;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return Collections.emptyList();
    }
}
