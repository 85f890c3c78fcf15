package com.im.common.widget.subscaleview;

/**
 * How an image is shown inside its view: the shown size, the scale it is drawn at, the view's
 * translation and the offset of the image inside the view. The browse views fill it in and the
 * open/close transition reads it.
 */
public class ScaleState {
    public float scale;
    public float scaleX;
    public float scaleY;
    public int width;
    public int height;
    public float translationX;
    public float translationY;
    public float offsetX;
    public float offsetY;
}
