// Stand-in for Fabric (io.fabric.sdk.android), which Maven Central does not serve.
package io.fabric.sdk.android;

/** A component started by Fabric.with. */
public abstract class Kit {
}
