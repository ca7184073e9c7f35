// Stand-in for Fabric (not served by any registry): with() starts nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Returns nothing, unlike the real Fabric.with, which returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
