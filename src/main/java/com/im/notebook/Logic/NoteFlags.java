/*
 * Holds two package-private boolean flags, enabled and dirty, both false until set.
 */
package com.im.notebook.Logic;

public class NoteFlags {
    boolean enabled;

    boolean dirty;
}
