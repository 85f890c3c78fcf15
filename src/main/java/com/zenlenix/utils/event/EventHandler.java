/*
 * Base for event callbacks: subclasses implement handle, and the manager reads the enabled flag
 * given at construction.
 */
package com.zenlenix.utils.event;

public abstract class EventHandler {

    boolean enabled;

    public EventHandler(boolean enabled) {
        this.enabled = enabled;
    }

    protected abstract void handle(EventActionManager.Event event);


    public boolean getEnabled() {
        return enabled;
    }
}
