/*
 * Stand-in for Fabric (not served): see Fabric.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
