package com.im.common.ktx

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A lazy-initialized and writable [ReadWriteProperty].
 *
 * @param setter optional setter applied in [setValue]; if it returns a non-null value
 *   we will store that returned value instead. If it returns null the original value will be preserved.
 * @param initializer the lazy initializer for the property
 */
class LazyProperty<T>(private val setter: ((T) -> T?)?, val initializer: () -> T) : ReadWriteProperty<Any?, T> {
    /**
     * A private sentinel rather than null, so an initializer that returns null is not rerun.
     */
    @Volatile
    private var value: Any? = Uninitialized

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        if (value == Uninitialized) {
            synchronized(this) {
                // Rechecked under the lock so concurrent first reads run initializer once.
                if (value == Uninitialized) value = initializer()
            }
        }
        return value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(this) {
            var v = value
            // A null result keeps the incoming value, not the previously stored one.
            if (setter != null) v = setter.invoke(v) ?: v
            this.value = v
        }
    }

    private object Uninitialized
}
