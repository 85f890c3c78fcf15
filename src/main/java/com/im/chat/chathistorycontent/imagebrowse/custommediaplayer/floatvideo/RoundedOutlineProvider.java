/*
 * Supplies a view outline that rounds all four corners with the same radius, so views using it can
 * be clipped to that shape. The radius is fixed when the provider is created.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundedOutlineProvider extends ViewOutlineProvider {

    private float[] radii = new float[8];
    private int cornerRadius;

    public RoundedOutlineProvider(int cornerRadius){
        this.cornerRadius = cornerRadius;
    }

    private Path createRoundPath(View view){
        Path path = new Path();
        radii[3] = cornerRadius;
        radii[4] = cornerRadius;
        radii[5] = cornerRadius;
        radii[6] = cornerRadius;
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        RectF rectF = new RectF(rect);
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        return path;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // A view that has not been laid out yet reports right == 0; the outline is then left as it
        // is.
        if (view.getRight() == 0){
            return;
        }
        // Uses the view's own size from the origin, ignoring its position in the parent.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        outline.setRoundRect(rect, cornerRadius);
    }
}
