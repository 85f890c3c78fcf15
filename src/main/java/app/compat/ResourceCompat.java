/*
 * Static helpers that turn a resource id into a color state list, through ContextCompat, or into a
 * drawable, through the AppCompat resource manager singleton; the class annotation silences the
 * restricted-API lint check for that call.
 */
package app.compat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

@SuppressLint({"RestrictedAPI"})
public final class ResourceCompat {
    // Private constructor: the class only holds static methods.
    private ResourceCompat() {
    }

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context1, @DrawableRes int id) {
        return ResourceManagerInternal.get().getDrawable(context1, id);
    }
}
