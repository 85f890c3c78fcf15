/*
 * Holds one referent either weakly or strongly, as chosen by a ReferenceType value at
 * construction. The referent's toString is kept as a description that stays available after a weak
 * referent has been collected.
 */
package com.im.common.media.file.fileupdownload.listener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public class ILifeCycleListener<T> {
    private final int referenceType;
    private final String description;
    private WeakReference<T> weakReference;
    private T strongReference;

    public ILifeCycleListener(T referent, int referenceType) {
        this.referenceType = referenceType;
        // Taken eagerly, before any weak reference can be cleared; a null referent throws
        // NullPointerException here.
        this.description = referent.toString();
        switch (referenceType) {
            case ReferenceType.WEAK: {
                this.weakReference = new WeakReference<>(referent);
                break;
            }
            case ReferenceType.STRONG: {
                this.strongReference = referent;
                break;
            }
            // Any other type stores neither reference, so getReferent then returns null.
            default:
                break;
        }
    }

    public T getReferent() {
        switch (referenceType) {
            case ReferenceType.WEAK: {
                if (weakReference != null) {
                    // Returns null once the referent has been garbage collected.
                    return weakReference.get();
                }
                // no weak reference: fall through to the strong one
            }
            case ReferenceType.STRONG:
            default: {
                return strongReference;
            }
        }
    }

    public String getDescription() {
        return description;
    }


    public boolean isStrong() {
        return referenceType == ReferenceType.STRONG;
    }


    /**
     * Source retention only: the constants are plain ints at run time and nothing checks the value
     * passed to the constructor.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReferenceType {
        int STRONG = 1;
        int WEAK = 2;
    }

}
