// Stand-in for Fabric's Kit (crash and sign-in services are not rebuilt): a kit that Fabric accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
