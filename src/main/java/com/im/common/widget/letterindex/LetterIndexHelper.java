/*
 * Package-private helpers for the letter index: they obtain layout params in the parent's own
 * type, turn an alphabet array into Letter entries with optional filtering and per-position icons,
 * and cache tinted icon bitmaps. The cache keeps one bitmap per drawable id and redraws it when a
 * different color is requested, recycling the previous bitmap. A bitmap returned earlier must not
 * be drawn after a later call for the same icon with another color, or after clear().
 */
package com.im.common.widget.letterindex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*package*/
  class LetterIndexHelper {

    /*package*/
    static ViewGroup.LayoutParams measureLayoutParams(@NonNull ViewGroup parent) {
        // The stub is added so the parent turns the WRAP_CONTENT params into its own LayoutParams
        // type when it needs to; it is removed again before returning, so only the params object
        // outlives this call.
        final View stub = new View(parent.getContext());
        parent.addView(stub, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final ViewGroup.LayoutParams lp = stub.getLayoutParams();
        parent.removeView(stub);
        return lp;
    }

    @NonNull
    /*package*/
    static List<LetterIndexView.Letter> buildLetters(String[] alphabets, @Nullable Collection<String> filterLetters, @Nullable SparseIntArray icons) {
        final List<LetterIndexView.Letter> letters = new ArrayList<>();
        // Output keeps the order of alphabets. Icons are looked up by index in the full array, not
        // in the filtered list: for {"#","A","B"} filtered to {"A","B"}, "A" takes icons.get(1).
        for (int i = 0, N = alphabets.length; i < N; i++) {
            final String alphabet = alphabets[i];
            if (filterLetters == null || filterLetters.contains(alphabet)) {
                // -1 marks a letter with no icon; the renderer draws an icon only when iconRes >
                // 0.
                final int iconId = icons != null ? icons.get(i, -1) : -1;
                letters.add(new LetterIndexView.Letter(alphabet, iconId));
            }
        }
        return letters;
    }

    /**
     * Bitmap 的缓存。
     */
    /*package*/
    static class IconBitmapCache {

        /**
         * One slot per drawable id; key records the id and color the stored bitmap was drawn with.
         */
        private static class CacheEntry {
            Bitmap bitmap;
            long key;
        }

        private final SparseArray<CacheEntry> entries = new SparseArray<>();

        @Nullable
        private static Bitmap createBitmap(Context context, @DrawableRes int iconId, @ColorInt @IntRange(from = -1) int color, @IntRange(from = -1) int width, @IntRange(from = -1) int height) {
            if (context == null) {
                return null;
            }
            final Drawable icon = ContextCompat.getDrawable(context, iconId);
            if (icon == null) {
                return null;
            }
            // -1 for either dimension means the drawable's intrinsic size.
            if (width == -1) {
                width = icon.getIntrinsicWidth();
            }
            if (height == -1) {
                height = icon.getIntrinsicHeight();
            }
            // An opaque drawable needs no alpha channel, so it uses RGB_565 at half the memory of
            // ARGB_8888.
            final Bitmap.Config config = (icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            final Bitmap tinted = Bitmap.createBitmap(width, height, config);
            // -1 leaves the drawable's own colors; as an int it is also opaque white (0xFFFFFFFF),
            // so that color is never applied as a tint.
            if (color != -1) {
                icon.setTint(color);
            }
            final Canvas canvas = new Canvas(tinted);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return tinted;
        }

        @Nullable
/*package*/
        Bitmap getBitmap(Context context, @DrawableRes int iconId, @ColorInt int color) {
            // Always asks for intrinsic size.
            return loadBitmap(context, iconId, color, -1, -1);
        }

        @Nullable
/*package*/
        Bitmap loadBitmap(Context context, @DrawableRes int iconId, @ColorInt int color, @IntRange(from = -1) int width, @IntRange(from = -1) int height) {
            CacheEntry entry = entries.get(iconId);
            if (entry == null) {
                entry = new CacheEntry();
            }
            // Id in the high 32 bits XOR the sign-extended color; for one id, each color gives a
            // distinct key. Size is not part of the key, so a cached bitmap comes back whatever
            // width and height are requested.
            final long newKey = (((long) iconId) << 32) ^ color;
            final Bitmap oldBitmap = entry.bitmap;
            // Rebuild when nothing is cached yet, or when the color differs from the one stored.
            if (oldBitmap == null || entry.key != newKey) {
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
                // createBitmap may return null; the entry is stored with the new key anyway, so
                // the next call with the same color sees a null bitmap and tries again.
                entry.bitmap = createBitmap(context, iconId, color, width, height);
                entry.key = newKey;

                entries.put(iconId, entry);

                return entry.bitmap;
            }

            return oldBitmap;
        }

/*package*/
        void clear() {
            // Recycles each bitmap before emptying the map.
            for (int i = 0; i < entries.size(); i++) {
                final int key = entries.keyAt(i);
                final CacheEntry entry = entries.get(key);
                if (entry != null && entry.bitmap != null) {
                    entry.bitmap.recycle();
                }
            }
            entries.clear();
        }

    }

}
