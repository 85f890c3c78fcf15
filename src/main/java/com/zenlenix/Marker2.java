/*
 * An empty interface that declares no methods for implementers.
 */
package com.zenlenix;

public interface Marker2 {
}
