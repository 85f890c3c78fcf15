/*
 * Edit text that paints its own blinking cursor while empty, reaching TextView internals by
 * reflection. initCursor caches the hidden members and swaps the native cursor resource for the
 * app's drawable; onDraw then asks shouldDrawCursor, sizes the drawable to the first line and
 * paints it at the content origin. The reflected Field and Method handles are static and shared by
 * every instance, while the editor object is held per instance.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenlenix.utils.LogUtils;
import com.im.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CursorEditText extends TextWatcherEditText {
    private Drawable cursorDrawable;

    private static Field showCursorField;
    private static Method cursorOffsetMethod;
    private static Field cursorResField;
    private Object editor;

    public CursorEditText(Context context) {
        super(context);

        initCursor();
    }

    public CursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        initCursor();
    }

    public CursorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initCursor();
    }

    private void initCursor() {

        // Replace the native cursor drawable through TextView's hidden fields

        try {
            Field f = TextView.class.getDeclaredField("mEditor");
            f.setAccessible(true);
            // If this lookup fails, editor stays null and shouldDrawCursor always returns false,
            // so no custom cursor is drawn.
            editor = f.get(this);

            if (showCursorField == null) {
                showCursorField = editor.getClass().getDeclaredField("mShowCursor");
                showCursorField.setAccessible(true);
            }

            if (cursorOffsetMethod == null) {
                cursorOffsetMethod = TextView.class.getDeclaredMethod("getVerticalOffset", boolean.class);
                cursorOffsetMethod.setAccessible(true);
            }

            if (cursorResField == null){
                cursorResField = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorResField.setAccessible(true);
            }

            cursorResField.set(this, R.drawable.shape_edittext_cursor);

        } catch (Exception e) {
            LogUtils.logException(e);
        }

        cursorDrawable = getResources().getDrawable(R.drawable.shape_edittext_cursor);
    }

    private boolean shouldDrawCursor() {
        boolean ret = false;
        try {
            long showCursorTime = showCursorField.getLong(editor);
            long res = SystemClock.uptimeMillis() - showCursorTime;
            // Blinks on a one-second cycle measured from the editor's last cursor reset: reset at
            // 10000 ms and now 10300 gives 300 < 500, so it is shown; now 10730 gives 730, so it
            // is hidden. It also needs empty text, focus and a visible cursor, and any reflection
            // failure leaves false.
            ret = (res % 1000) < 500 && getText().length() == 0 && isFocused() && isCursorVisible();
        } catch (Exception e) {

        }
        return ret;
    }

    private void updateCursorBounds() {
        Layout layout = getLayout();
        if (layout == null || cursorDrawable == null) {
            return;
        }

        int line = 0;
        int top = layout.getLineTop(line);
        int bottom = layout.getLineBottom(line);


        int dr_height = bottom - top;
        int dr_width = cursorDrawable.getIntrinsicWidth();
        cursorDrawable.setBounds(0, 0, dr_width, dr_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (shouldDrawCursor()) {
            updateCursorBounds();

            canvas.save();
            int cursorOffsetVertical = 0;
            try {
                Method method = cursorOffsetMethod;
                if (method != null) {
                    cursorOffsetVertical = (int) method.invoke(this, true);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            // Moves to the content origin: left padding horizontally, and TextView's vertical
            // offset plus the top padding vertically; if the reflected call failed, the offset
            // stays 0.
            canvas.translate(getPaddingLeft(), cursorOffsetVertical + getExtendedPaddingTop());

            cursorDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
