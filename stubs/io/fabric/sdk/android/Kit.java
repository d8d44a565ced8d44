// Stand-in for Fabric's Kit (io.fabric.sdk.android), the base of the services Fabric.with starts,
// which no registry serves.
package io.fabric.sdk.android;

public abstract class Kit {
}
