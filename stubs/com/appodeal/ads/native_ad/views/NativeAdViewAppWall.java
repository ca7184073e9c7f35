// Stand-in for the Appodeal ad SDK (not served by any registry): the view a native ad is shown in;
// as no ad is ever loaded it stays an empty frame.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appodeal.ads.NativeAd;

public class NativeAdViewAppWall extends FrameLayout {

    public NativeAdViewAppWall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
    }
}
