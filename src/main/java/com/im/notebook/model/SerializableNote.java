/*
 * Marker interface: extends Serializable and declares no members of its own.
 */
package com.im.notebook.model;

import java.io.Serializable;

public interface SerializableNote extends Serializable {
}
