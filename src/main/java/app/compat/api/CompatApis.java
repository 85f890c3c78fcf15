/*
 * Thin static wrappers around framework calls, grouped into nested classes that each carry the
 * minimum API level their calls need. Callers must check the device SDK level before touching a
 * nested class. @DoNotInline keeps each framework call in its own small method rather than in the
 * caller's body. The outer class is limited to library scope and cannot be instantiated.
 */
package app.compat.api;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public final class CompatApis {
    private CompatApis() {
    }

    @RequiresApi(15)
    public static class ResourcesApi15 {
        private ResourcesApi15() {
        }

        @DoNotInline
        public static void getValueForDensity(@NonNull Resources res, int id, int density, @NonNull TypedValue outValue, boolean resolveRefs) {
            res.getValueForDensity(id, density, outValue, resolveRefs);
        }
    }

    @RequiresApi(18)
    public static class ObjectAnimatorApi18 {
        private ObjectAnimatorApi18() {
        }

        @DoNotInline
        public static void setAutoCancel(@NonNull ObjectAnimator object, boolean cancel) {
            object.setAutoCancel(cancel);
        }
    }

    @RequiresApi(21)
    public static class DrawableApi21 {
        private DrawableApi21() {
        }

        @DoNotInline
        @NonNull
        public static Drawable createFromXmlInner(@NonNull Resources r, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs, @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
            // Builds a drawable from the XML element the parser is already positioned on, applying
            // the theme when one is given; parse and read errors surface as the two checked
            // exceptions.
            return Drawable.createFromXmlInner(r, parser, attrs, theme);
        }

        @DoNotInline
        public static int getChangingConfigurations(@NonNull TypedArray a) {
            return a.getChangingConfigurations();
        }

        @DoNotInline
        public static void inflate(@NonNull Drawable drawable, @NonNull Resources r, @NonNull XmlPullParser parser, @NonNull AttributeSet attrs, @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
            // Inflates an existing drawable in place from XML, with the same theme and exception
            // rules as createFromXmlInner.
            drawable.inflate(r, parser, attrs, theme);
        }
    }
}
