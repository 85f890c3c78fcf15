/*
 * Holds one drawn stroke: its ordered points plus the color, width and brush it is rendered with.
 * The points are fixed at construction, and the appearance is set afterwards through setBrush or
 * setColor.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import java.util.Arrays;
import java.util.Vector;

public class Stroke {
    private int color;
    private float width;
    private Vector<StrokePoint> points = new Vector<>();
    private Brush brush;

    /**
     * A public field that no method here reads or writes.
     */
    public double alpha;

    /**
     * Until setBrush is called, the color and width are 0 and the brush is null.
     */
    public Stroke(StrokePoint strokePoint) {
        points.add(strokePoint);
    }

    public Stroke(StrokePoint[] pts) {
        this.points.addAll(Arrays.asList(pts));
    }

    public float getWidth() {
        return width;
    }

    public Brush getBrush() {
        return brush;
    }

    public int getColor() {
        return color;
    }

    public int getPointCount() {
        return points != null ? points.size() : 0;
    }

    /**
     * Returns a new array on each call, so changing the array does not change the stroke's points.
     */
    public StrokePoint[] getPoints() {
        StrokePoint[] ans = new StrokePoint[points.size()];
        points.toArray(ans);
        return ans;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBrush(int color, float strokeWidth, Brush brush) {
        this.color = color;
        this.width = strokeWidth;
        this.brush = brush;
    }
}
