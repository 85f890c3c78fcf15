package com.lorrotor.utilities;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Frosted backgrounds blur through a native library that the JVM can't load: here the pixels stay as they are. */
@Implements(ImageUtilities.class)
public class NoNativeBlur {
    @Implementation
    protected static void stackBlurBitmap(Bitmap bitmap, int radius) {
    }
}
