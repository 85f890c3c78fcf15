/*
 * Keeps the current context and tells registered listeners each time one is set. A listener added
 * while a context is present is called at once and also stays registered for later setContext
 * calls. The copy-on-write set lets listeners be added or removed during a dispatch without
 * breaking the loop, and it holds each listener only once.
 */
package app.context;

import androidx.activity.contextaware.OnContextAvailableListener;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {
    private volatile Context context;
    private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet();

    public void clearContext() {
        // Registered listeners stay in place; only the stored context is dropped, so getContext
        // returns null until the next setContext.
        this.context = null;
    }

    public void addOnContextAvailableListener(@NonNull OnContextAvailableListener listener) {
        Context current = this.context;
        if (current != null) {
            listener.onContextAvailable(current);
        }

        this.listeners.add(listener);
    }

    public void setContext(@NonNull Context context) {
        this.context = context;
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            OnContextAvailableListener listener = (OnContextAvailableListener)iterator.next();
            listener.onContextAvailable(context);
        }

    }

    @Nullable
    public Context getContext() {
        return this.context;
    }


    public void removeOnContextAvailableListener(@NonNull OnContextAvailableListener listener) {
        this.listeners.remove(listener);
    }

}
