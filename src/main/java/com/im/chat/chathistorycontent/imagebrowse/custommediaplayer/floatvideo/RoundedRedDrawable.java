/*
 * Draws a filled red rounded rectangle that is inset by half of a 4dp dimension on each side. The
 * corner radii are either all equal to that dimension or taken from a caller's array of up to
 * eight values, which are read as x/y pairs by Path.addRoundRect.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.itemview.BaseItemDrawable;

public class RoundedRedDrawable extends BaseItemDrawable {

    private Paint paint;
    private float[] radii;
    private RectF rect;
    /**
     * Sets both the inset from the bounds and, for the all-round constructor, every corner radius.
     */
    private int inset= ApplicationUtil.getDimensionInt(R.dimen.dp_4);
    private Path path =new Path();

    public RoundedRedDrawable(boolean isAllRound) {
        radii = new float[8];
        // When false, all radii stay 0 and the corners are square.
        if(isAllRound){
            for(int i=0;i<radii.length;i++){
                radii[i]=inset;
            }
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

        rect = new RectF();
    }

    public RoundedRedDrawable(float[] redii){
        this.radii =new float[8];
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        rect = new RectF();
        // Arrays longer than eight are ignored entirely and leave square corners; a shorter array
        // fills the leading entries and leaves the rest 0.
        if(redii!=null&&redii.length<=this.radii.length) {
            for (int i = 0; i < redii.length; i++) {
                this.radii[i] = redii[i];
            }
        }
    }



    @Override
    public void draw(@NonNull Canvas canvas) {

        Rect bounds = getBounds();
        // Integer division halves the inset: with an inset of 8 and bounds 100×50, the rect spans
        // 4,4 to 96,46. Offsets are measured from 0 and do not use bounds.left or bounds.top.
        rect.set(inset/2, inset/2, bounds.right-inset/2, bounds.bottom-inset/2);

        // The path is reused across draws, so it is reset first; otherwise the shapes from earlier
        // draws would build up in it.
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }

}
