/*
 * Draws a filled circle in a theme colour with the sync_msg_index bitmap centred on it. Drawing is
 * skipped while the parent's measured height is under 10 px, and refresh asks for a redraw only in
 * that case. The bitmap is decoded lazily the first time the view becomes visible.
 */
package com.im.setting.dataManager.syncmsg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class SyncMsgIndexView extends View {
    private Paint paint;
    private Path circlePath;
    private Bitmap indexBitmap;
    private int color = 0X00000000;
    /**
     * True only when the last onDraw actually drew, that is, when the parent was already laid out.
     */
    private boolean parentReady;

    private float iconSize = ApplicationUtil.getDimension2(R.dimen.dp_14);

    public SyncMsgIndexView(Context context) {
        super(context);
        init(context);
    }

    public SyncMsgIndexView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        circlePath = new Path();
        color = ContextCompat.getColor(context, R.color.color_ffcccccc_ff606266);
    }

    public void refresh() {
        // postInvalidate is safe from any thread, and the call is skipped once a full draw has
        // happened.
        if (!parentReady) {
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View parent = (View) getParent();
        if (parent.getMeasuredHeight() < 10) {
            parentReady = false;
            return;
        }
        parentReady = true;
        circlePath.reset();
        // The radius is half the width, so the circle fills a square view and is clipped
        // vertically if the view is shorter than it is wide.
        circlePath.addCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2,
                Path.Direction.CW);

        paint.setColor(color);
        canvas.drawPath(circlePath, paint);

        // 绘制 bitmap（如果存在）
        if (indexBitmap != null) {
            canvas.save();

            // 计算居中位置
            int left = (getWidth() - indexBitmap.getWidth()) / 2;
            int top = (getHeight() - indexBitmap.getHeight()) / 2;

            canvas.translate(left, top);
            canvas.drawBitmap(indexBitmap, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Decodes only once. Until the view first becomes visible, only the circle is drawn.
        if (visibility == VISIBLE && indexBitmap == null) {
            indexBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.sync_msg_index);
        }
    }
}
