/*
 * Builds FrameLayout, LinearLayout and RecyclerView layout params, mostly from dp values.
 * toPixelSize passes negative sizes such as MATCH_PARENT and WRAP_CONTENT through unchanged and
 * converts the rest with dp. Margins are converted from dp everywhere except createWithMargins,
 * which takes raw pixels. The match-parent and wrap-content helpers delegate to the general
 * builders.
 */
package com.im.chat.chatwindow.helper;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrotor.utilities.BaseAndroidUtilities;

public class LayoutParamsFactory {
    /**
     * Same values as ViewGroup.LayoutParams.WRAP_CONTENT and MATCH_PARENT, which toPixelSize
     * passes through.
     */
    public static final int WRAP_CONTENT = -2;
    public static final int MATCH_PARENT = -1;

    private static int toPixelSize(float size) {
        // Negative sizes count as sentinels and are only truncated; others go through dp and are
        // cast down. So -1 stays -1, -1.5f becomes -1, and 48 becomes the int part of dp(48).
        return size < 0f ? (int) size : (int) BaseAndroidUtilities.dp(size);
    }

    public static FrameLayout.LayoutParams wrapContentWithGravity(int gravity) {
        return new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, gravity);
    }

    public static FrameLayout.LayoutParams createSize(int widthDp, float heightDp) {
        // Height is a float, so a fractional dp such as 0.5f can be given; the converted value is
        // truncated.
        return new FrameLayout.LayoutParams(toPixelSize(widthDp), toPixelSize(heightDp));
    }

    public static FrameLayout.LayoutParams createSizeWithMargins(int width, float height,
                                                                 float leftDp, float topDp,
                                                                 float rightDp, float bottomDp) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(toPixelSize(width), toPixelSize(height));
        // Each margin is converted from dp and truncated to int, with no sentinel check.
        lp.setMargins(
                (int) BaseAndroidUtilities.dp(leftDp),
                (int) BaseAndroidUtilities.dp(topDp),
                (int) BaseAndroidUtilities.dp(rightDp),
                (int) BaseAndroidUtilities.dp(bottomDp)
        );
        return lp;
    }

    public static FrameLayout.LayoutParams createSizeGravityWithMargins(int width, float height, int gravity,
                                                                        float leftDp, float topDp, float rightDp, float bottomDp) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(toPixelSize(width), toPixelSize(height), gravity);
        lp.setMargins(
                (int) BaseAndroidUtilities.dp(leftDp),
                (int) BaseAndroidUtilities.dp(topDp),
                (int) BaseAndroidUtilities.dp(rightDp),
                (int) BaseAndroidUtilities.dp(bottomDp)
        );
        return lp;
    }

    public static FrameLayout.LayoutParams createSizeWithGravity(int widthDp, int heightDp, int gravity) {
        // Same as createSize, with gravity added and integer heights.
        return new FrameLayout.LayoutParams(toPixelSize(widthDp), toPixelSize(heightDp), gravity);
    }

    public static FrameLayout.LayoutParams createWithMargins(int width, int height, int gravity,
                                                              int leftPx, int topPx, int rightPx, int bottomPx) {
        // Nothing is converted: sizes and margins are raw pixels or sentinels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, gravity);
        lp.setMargins(leftPx, topPx, rightPx, bottomPx);
        return lp;
    }

    public static LinearLayout.LayoutParams createLinearSizeWithMargins(int width, float height,
                                                                         float leftDp, float topDp,
                                                                         float rightDp, float bottomDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(toPixelSize(width), toPixelSize(height));
        lp.setMargins(
                (int) BaseAndroidUtilities.dp(leftDp),
                (int) BaseAndroidUtilities.dp(topDp),
                (int) BaseAndroidUtilities.dp(rightDp),
                (int) BaseAndroidUtilities.dp(bottomDp)
        );
        return lp;
    }

    public static LinearLayout.LayoutParams createLinearSize(int widthDp, int heightDp) {
        return new LinearLayout.LayoutParams(toPixelSize(widthDp), toPixelSize(heightDp));
    }

    public static LinearLayout.LayoutParams createLinearWeightSize(int widthDp, int heightDp, float weight) {
        // weight lets the child share leftover space in its LinearLayout.
        return new LinearLayout.LayoutParams(toPixelSize(widthDp), toPixelSize(heightDp), weight);
    }

    public static FrameLayout.LayoutParams createMatchParentWithMargins(float leftDp, float topDp,
                                                                         float rightDp, float bottomDp) {
        // MATCH_PARENT survives toPixelSize as -1, so only the margins are converted.
        return createSizeWithMargins(MATCH_PARENT, MATCH_PARENT, leftDp, topDp, rightDp, bottomDp);
    }

    public static FrameLayout.LayoutParams createMatchParentGravityWithMargins(int gravity,
                                                                         float leftDp, float topDp,
                                                                         float rightDp, float bottomDp) {
        return createSizeGravityWithMargins(MATCH_PARENT, MATCH_PARENT, gravity, leftDp, topDp, rightDp, bottomDp);
    }

    public static RecyclerView.LayoutParams createRecyclerLayoutParams(int width, int height,
                                                                       float leftDp, float topDp,
                                                                       float rightDp, float bottomDp) {
        // Width and height are used as given, unlike the Frame and Linear builders, while margins
        // still go through dp.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
        lp.setMargins(
                (int) BaseAndroidUtilities.dp(leftDp),
                (int) BaseAndroidUtilities.dp(topDp),
                (int) BaseAndroidUtilities.dp(rightDp),
                (int) BaseAndroidUtilities.dp(bottomDp)
        );
        return lp;
    }

    public static FrameLayout.LayoutParams createWrapContentWithMargins(float leftDp, float topDp,
                                                                    float rightDp, float bottomDp) {
        // WRAP_CONTENT keeps its -2 value; only the margins are converted from dp.
        return createSizeWithMargins(WRAP_CONTENT, WRAP_CONTENT, leftDp, topDp, rightDp, bottomDp);
    }

    public static FrameLayout.LayoutParams createWrapContentGravityWithMargins(int gravity,
                                                                    float leftDp, float topDp,
                                                                    float rightDp, float bottomDp) {
        return createSizeGravityWithMargins(WRAP_CONTENT, WRAP_CONTENT, gravity, leftDp, topDp, rightDp, bottomDp);
    }
}
