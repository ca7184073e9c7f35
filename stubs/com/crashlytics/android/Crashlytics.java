// Stand-in for Crashlytics (not served by any registry): a crash-report kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Has none of the real kit's static methods, such as logException.
 */
public class Crashlytics extends Kit {
}
