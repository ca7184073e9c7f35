// Stand-in for Fabric (not served by any registry): a kit Fabric.with is given; it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
