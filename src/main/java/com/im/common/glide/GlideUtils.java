/*
 * Static wrappers over Glide's singleton: cache-directory lookups, test-only init and teardown,
 * and request managers bound to an activity, fragment, view or context.
 */
package com.im.common.glide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static entry points over Glide. The with* methods cast Glide's request manager to
 * GlideRequests.
 */
public final class GlideUtils {
    private GlideUtils() {
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void tearDown() {
        // Releases the singleton, so the next Glide.get builds a new one.
        Glide.tearDown();
    }

    @NonNull
    public static Glide withContext(@NonNull Context context) {
        return Glide.get(context);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // Null when the context has no cache directory.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getNamedPhotoCacheDir(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Replaces any existing singleton with one built from builder.
        Glide.init(context, builder);
    }

    @Deprecated
    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void setGlide(Glide glideInstance) {
        Glide.init(glideInstance);
    }

    @SuppressLint({"VisibleForTests"})
    @VisibleForTesting
    public static void resetForTesting() {
        // Only re-enables hardware bitmaps and leaves the singleton as it is.
        Glide.enableHardwareBitmaps();
    }

    @NonNull
    public static GlideRequests withActivity(@NonNull Activity activity) {
        // If Glide hands back a manager of another class, the cast throws ClassCastException.
        // Loads follow the activity's lifecycle.
        return (GlideRequests) Glide.with(activity);
    }

    @Deprecated
    @NonNull
    public static GlideRequests withFragment(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests withAppContext(@NonNull Context context) {
        // A context that is not an activity gets a manager tied to the application lifecycle, so
        // its loads are not paused or cleared along with any screen.
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests withView(@NonNull View view) {
        // Glide looks for the fragment or activity that holds the view and binds to that
        // lifecycle.
        return (GlideRequests) Glide.with(view);
    }

    @NonNull
    public static GlideRequests withSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests withFragmentActivity(@NonNull FragmentActivity fragmentActivity) {
        return (GlideRequests) Glide.with(fragmentActivity);
    }
}
