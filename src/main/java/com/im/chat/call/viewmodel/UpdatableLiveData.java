/*
 * MutableLiveData holding one mutable object that callers change in place through applyUpdate,
 * which then posts that same object so observers hear of it. The constructor calls setValue, so an
 * instance must be built on the main thread.
 */
package com.im.chat.call.viewmodel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Supplier;
import androidx.lifecycle.MutableLiveData;

public class UpdatableLiveData<T> extends MutableLiveData<T> {
    public UpdatableLiveData(@NonNull Supplier<T> initialValueSupplier) {
        this.setValue(initialValueSupplier.get());
    }

    @Nullable
    @Override
    public T getValue() {
        return super.getValue();
    }

    public void applyUpdate(@NonNull Updater<T> updater) {
        T nextValue = getValue();
        // With no current value the updater never runs. Otherwise the change is visible to
        // getValue at once, before the post reaches observers.
        if (nextValue == null) {
            return;
        }

        updater.apply(nextValue);
        this.postValue(nextValue);
    }

    public interface Updater<T> {
        void apply(@NonNull T item);
    }
}
