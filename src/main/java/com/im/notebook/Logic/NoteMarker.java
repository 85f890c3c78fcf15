/*
 * Empty interface with no methods; implementing it adds a type but no behavior.
 */
package com.im.notebook.Logic;

public interface NoteMarker {
}
