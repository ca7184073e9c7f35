// Stand-in for the Appodeal ad SDK (not served by any registry): a native ad; the stand-in never
// loads one.
package com.appodeal.ads;

public interface NativeAd {
}
