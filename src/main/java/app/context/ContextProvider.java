/*
 * Contract for an object that exposes its context when it has one and lets callers subscribe to,
 * or unsubscribe from, notice that it is available.
 */
package app.context;

import androidx.activity.contextaware.OnContextAvailableListener;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ContextProvider {
    @Nullable
    Context peekAvailableContext();

    void addOnContextAvailableListener(@NonNull OnContextAvailableListener onContextAvailableListener);

    void removeOnContextAvailableListener(@NonNull OnContextAvailableListener onContextAvailableListener);
}
