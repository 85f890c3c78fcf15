/*
 * Draws a circular check indicator in one of three styles and keeps its fill color in step with
 * the user's color theme. Style and checked state come from the constructor or XML attributes, and
 * setSelected changes the state and redraws. While attached, the view is registered with
 * SettingManager for the current user, which reaches setContentColor through onColorChanged;
 * detaching unregisters it. Both bitmaps are static, decoded once when the class loads and shared
 * by every instance.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

public class CheckCircleView extends View implements OnColorChangedListener {

    public enum ViewType {
        IMAGE, FILE, SYNC, // 图片缩略图的选中按钮样式、文件item的选中按钮样式、同步成功的icon
    }

    /**
     * If decoding yields null, checked IMAGE and FILE states and the SYNC style draw no filled
     * circle or icon.
     */
    static Bitmap checkBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), R.drawable.circle_tick);
    static Bitmap syncBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), R.drawable.sync_msg_ok);
    private Paint strokePaint;
    private Paint fillPaint;

    /**
     * 样式类型
     */
    private ViewType viewType = ViewType.IMAGE;

    private Rect bounds;
    private boolean checked = false;

    private String fillColor = "#51333333";
    private String themeColor = "#26B36D";
    /**
     * Fill of checked and SYNC circles; starts at the theme color and is replaced by
     * setContentColor.
     */
    private int contentColor = Color.parseColor(themeColor);


    private String strokeColor =  "#FFFFFF";

    // ViewType == FILE strokeColor
    private String fileStrokeColor = "#CCCCCC";

    private int strokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_1);

    public CheckCircleView(Context context, ViewType viewType, boolean isSelected) {
        super(context);
        this.viewType = viewType;
        // With a null attribute set, initAttributes keeps the viewType and checked values given
        // here.
        checked = isSelected;
        initAttributes(context, null);
    }

    public CheckCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CheckCircleView);
            if (typedArray != null) {
                // Only the IMAGE and FILE ordinals are mapped; any other value, SYNC's included,
                // leaves viewType at its IMAGE default, so SYNC can only be chosen through the
                // other constructor.
                int viewTypeValue = typedArray.getInt(R.styleable.CheckCircleView_view_type, ViewType.IMAGE.ordinal());
                if (viewTypeValue == ViewType.IMAGE.ordinal()) {
                    viewType = ViewType.IMAGE;
                } else if (viewTypeValue == ViewType.FILE.ordinal()) {
                    viewType = ViewType.FILE;
                }
                checked = typedArray.getBoolean(R.styleable.CheckCircleView_checked, false);
                typedArray.recycle();
            }
        }
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        bounds = new Rect();
    }

    @Override
    public void onColorChanged(int color) {
        setContentColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow so the registration lasts only while the
        // view is in a window.
        SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed every frame so size and padding changes apply without a size callback.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (viewType == ViewType.IMAGE) {
            if (checked) {
                if (checkBitmap != null) {
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(contentColor);
                    // Radius is half the width by integer division, so non-square bounds give a
                    // circle sized by width alone.
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, fillPaint);
                    int bmpWidth = checkBitmap.getWidth();
                    int bmpHeight = checkBitmap.getHeight();
                    canvas.save();
                    // Offsets from the bounds' top-left corner by half the spare space using integer
                    // division. For example, bounds
                    // 40 wide and a bitmap 24 wide give 8.
                    canvas.translate(bounds.left + (bounds.width() - bmpWidth) / 2, bounds.top + (bounds.height() - bmpHeight) / 2);
                    canvas.drawBitmap(checkBitmap, 0, 0, fillPaint);
                    canvas.restore();
                }
            } else {
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(Color.parseColor(fillColor));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, fillPaint);
            }
            // The white ring is drawn over both states of the IMAGE style.
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);

            strokePaint.setColor(Color.parseColor(strokeColor));
            // Pulls the ring in by half the stroke so it lies inside the fill: bounds 40 wide with
            // a 2px stroke give 20 - 1 = 19.
            float RectFItem = bounds.width() / 2 - strokeWidth / 2f;
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), RectFItem, strokePaint);
        } else if (viewType == ViewType.FILE) {
            if (checked) {
                if (checkBitmap != null) {
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(contentColor);
                    canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, fillPaint);
                    int bmpWidth = checkBitmap.getWidth();
                    int bmpHeight = checkBitmap.getHeight();
                    canvas.save();
                    canvas.translate(bounds.left + (bounds.width() - bmpWidth) / 2, bounds.top + (bounds.height() - bmpHeight) / 2);
                    canvas.drawBitmap(checkBitmap, 0, 0, fillPaint);
                    canvas.restore();
                }
            } else {
                // An unchecked FILE shows only a grey ring, with no fill.
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(strokeWidth);
                strokePaint.setColor(Color.parseColor(fileStrokeColor));
                float RectFItem = bounds.width() / 2 - strokeWidth / 2f;
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), RectFItem, strokePaint);
            }
        } else if (viewType == ViewType.SYNC) {
            // SYNC ignores the checked flag and shows the filled circle with its icon whenever the
            // bitmap exists.
            if (syncBitmap != null) {
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(contentColor);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, fillPaint);
                int bmpWidth = syncBitmap.getWidth();
                int bmpHeight = syncBitmap.getHeight();
                canvas.save();
                canvas.translate(bounds.left + (bounds.width() - bmpWidth) / 2, bounds.top + (bounds.height() - bmpHeight) / 2);
                canvas.drawBitmap(syncBitmap, 0, 0, fillPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Reached from onColorChanged on theme changes; takes a resolved color int, not a resource id.
     */
    public void setContentColor(int contentColor) {
        this.contentColor = contentColor;
        invalidate();
    }

    @UiThread
    @Override
    public void setSelected(boolean selected) {
        this.checked = selected;
        this.invalidate();
    }
}
