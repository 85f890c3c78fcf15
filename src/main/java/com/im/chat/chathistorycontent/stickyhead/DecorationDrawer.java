/*
 * Static helpers that draw a Drawable as a strip beside a child view on a Canvas, outside the
 * view's margins. Each one computes a rectangle from the view's left, top, right and bottom plus
 * its MarginLayoutParams, writes it with setBounds and then draws. A drawable shared between calls
 * therefore carries the bounds of the last call. Variants differ in side, in how far the strip
 * runs past the view's corners, and in thickness.
 */
package com.im.chat.chathistorycontent.stickyhead;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class DecorationDrawer {
    public static void drawBelowWide(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        // Example: a view with left 100, right 300 and bottom 200, all margins 10, and a drawable
        // 4 wide and 2 high gives bounds 86, 210, 314, 212. The strip reaches past both margins by
        // the drawable's width to cover the corners.
        int left = view.getLeft() - params.leftMargin - drawable.getIntrinsicWidth();
        int right = view.getRight() + params.rightMargin + drawable.getIntrinsicWidth();
        int top = view.getBottom() + params.bottomMargin;
        int bottom = top + drawable.getIntrinsicHeight();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawBelowView(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        // Spans exactly the width of the margin box, with no corner overhang; thickness is the
        // intrinsic height.
        int left = view.getLeft() - params.leftMargin;
        int right = view.getRight() + params.rightMargin;
        int top = view.getBottom() + params.bottomMargin;
        int bottom = top + drawable.getIntrinsicHeight();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    /**
     * @param c        画布
     * @param drawable Drawable
     * @param view     view
     * @param params   ViewGroup.MarginLayoutParams
     */
    public static void drawBelowViewCopy(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        // Computes the same bounds as drawBelowView.
        int left = view.getLeft() - params.leftMargin;
        int right = view.getRight() + params.rightMargin;
        int top = view.getBottom() + params.bottomMargin;
        int bottom = top + drawable.getIntrinsicHeight();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawBelowHalfWide(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        // The overhang uses half the intrinsic height, not the width. Integer division floors it,
        // so a height of 5 adds 2 on each side.
        int left = view.getLeft() - params.leftMargin - drawable.getIntrinsicHeight() / 2;
        int right = view.getRight() + params.rightMargin + drawable.getIntrinsicHeight() / 2;
        int top = view.getBottom() + params.bottomMargin;
        int bottom = top + drawable.getIntrinsicHeight();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawLeftTall(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        // Vertical mirror of drawBelowWide: a strip of intrinsic width ending at the left margin
        // edge, extended above and below by the intrinsic height to cover the corners.
        int top = view.getTop() - params.topMargin - drawable.getIntrinsicHeight();
        int bottom = view.getBottom() + params.bottomMargin + drawable.getIntrinsicHeight();
        int left = view.getLeft() - params.leftMargin - drawable.getIntrinsicWidth();
        int right = left + drawable.getIntrinsicWidth();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawLeftOfView(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        // Covers only the height of the margin box, with no corner overhang.
        int top = view.getTop() - params.topMargin;
        int bottom = view.getBottom() + params.bottomMargin;
        int left = view.getLeft() - params.leftMargin - drawable.getIntrinsicWidth();
        int right = left + drawable.getIntrinsicWidth();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawLeftHalf(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        int top = view.getTop() - params.topMargin;
        int bottom = view.getBottom() + params.bottomMargin;
        // Strip thickness is half the intrinsic height, floored. For example, height 5 gives a
        // strip 2 wide whose right edge sits at the left margin edge.
        int left = view.getLeft() - params.leftMargin - drawable.getIntrinsicHeight() / 2;
        int right = left + drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawRightTall(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        // Starts at the right margin edge and extends vertically past the view by the intrinsic
        // height on both ends.
        int top = view.getTop() - params.topMargin - drawable.getIntrinsicHeight();
        int bottom = view.getBottom() + params.bottomMargin + drawable.getIntrinsicHeight();
        int left = view.getRight() + params.rightMargin;
        int right = left + drawable.getIntrinsicWidth();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawRightOfView(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        int top = view.getTop() - params.topMargin;
        int bottom = view.getBottom() + params.bottomMargin;
        // A strip of intrinsic width starting at the right margin edge and spanning the height of
        // the margin box.
        int left = view.getRight() + params.rightMargin;
        int right = left + drawable.getIntrinsicWidth();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawRightHalf(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        int top = view.getTop() - params.topMargin;
        int bottom = view.getBottom() + params.bottomMargin;
        int left = view.getRight() + params.rightMargin;
        // Thickness is half the intrinsic height, floored, as in drawLeftHalf.
        int right = left + drawable.getIntrinsicHeight() / 2;
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawAboveWide(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        int left = view.getLeft() - params.leftMargin - drawable.getIntrinsicWidth();
        int right = view.getRight() + params.rightMargin + drawable.getIntrinsicWidth();
        // The bottom lands on the top margin edge, so the strip sits directly above the margin box
        // and overhangs left and right by the intrinsic width.
        int top = view.getTop() - params.topMargin - drawable.getIntrinsicHeight();
        int bottom = top + drawable.getIntrinsicHeight();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawAboveView(
            Canvas c,
            Drawable drawable,
            View view,
            ViewGroup.MarginLayoutParams params) {
        int left = view.getLeft() - params.leftMargin;
        int right = view.getRight() + params.rightMargin;
        // The strip thickness here is the intrinsic height, as in the below variants.
        int top = view.getTop() - params.topMargin - drawable.getIntrinsicHeight();
        int bottom = top + drawable.getIntrinsicHeight();
        drawable.setBounds(left, top, right, bottom);
        drawable.draw(c);
    }

    public static void drawAboveTall(
            Canvas c,
            Drawable d,
            View view,
            ViewGroup.MarginLayoutParams params) {
        int left = view.getLeft() - params.leftMargin;
        int right = view.getRight() + params.rightMargin;
        // The strip ends at the top margin edge, and its thickness is intrinsic width plus
        // intrinsic height. For a 4 by 2 drawable and a top margin edge of 90, it spans 84 to 90.
        int bottom = view.getTop() - params.topMargin;
        int top = bottom - (d.getIntrinsicWidth() + d.getIntrinsicHeight());
        d.setBounds(left, top, right, bottom);
        d.draw(c);
    }
}
