/*
 * Builds FrameLayout, LinearLayout and Toolbar layout parameters from sizes and margins given in
 * dp, converting them to pixels through BaseAndroidUtilities.dp. Every size except those in
 * createToolBar goes through getSize. That lets the negative constants WRAP_CONTENT and
 * MATCH_PARENT be mixed with positive dp sizes in the same call.
 */
package com.lorrotor.utilities;

import android.os.Build;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LayoutHelper {
    /**
     * These equal Android's ViewGroup.LayoutParams.WRAP_CONTENT and MATCH_PARENT, which is why
     * getSize must leave negatives unconverted.
     */
    public static final int WRAP_CONTENT = -2;
    public static final int MATCH_PARENT = -1;

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static FrameLayout.LayoutParams createFrame(float width, float height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    /**
     * Weight is passed straight to the constructor and all four margins are converted from dp.
     * Gravity is set on the params afterwards because this constructor takes no gravity argument.
     */
    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight, int gravity, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(getSize(width), getSize(height), weight);
        l.setMargins(BaseAndroidUtilities.dp(left), BaseAndroidUtilities.dp(top), BaseAndroidUtilities.dp(right), BaseAndroidUtilities.dp(bottom));
        l.gravity = gravity;
        return l;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height) {
        return new LinearLayout.LayoutParams(getSize(width), getSize(height));
    }

    // Negative sizes are layout constants (MATCH_PARENT / WRAP_CONTENT) and are passed through unconverted.
    private static int getSize(float size) {
        // Example: getSize(-2) yields -2 (WRAP_CONTENT) untouched, while getSize(48) yields
        // dp(48); the cast to int drops any fraction.
        return (int) (size < 0 ? size : BaseAndroidUtilities.dp(size));
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float left, float top, float right, float bottom) {
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(getSize(width), getSize(height));
        l.setMargins(BaseAndroidUtilities.dp(left), BaseAndroidUtilities.dp(top), BaseAndroidUtilities.dp(right), BaseAndroidUtilities.dp(bottom));
        return l;
    }

    public static FrameLayout.LayoutParams createFrame(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float left, float top, float right, float bottom) {
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        l.setMargins(BaseAndroidUtilities.dp(left), BaseAndroidUtilities.dp(top), BaseAndroidUtilities.dp(right), BaseAndroidUtilities.dp(bottom));
        return l;
    }

    /**
     * Shorthand for a FrameLayout param that sizes to its content on both axes, with no gravity or
     * margins.
     */
    public static FrameLayout.LayoutParams createWrapFrame() {
        return createFrame(WRAP_CONTENT, WRAP_CONTENT);
    }

    public static FrameLayout.LayoutParams createMatchFrame() {
        return createFrame(MATCH_PARENT, MATCH_PARENT);
    }

    /**
     * Unlike the other builders, width and height reach Toolbar.LayoutParams as given, so they are
     * taken as pixels or layout constants, not dp.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Toolbar.LayoutParams createToolBar(int width, int height, int gravity) {
        return new Toolbar.LayoutParams(width, height, gravity);
    }
}
