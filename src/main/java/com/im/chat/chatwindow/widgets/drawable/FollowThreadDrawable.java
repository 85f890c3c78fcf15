/*
 * Draws a centered pill-shaped follow button for a discussion thread, with a help icon to its
 * right and a divider line below, and turns taps on those two areas into actions. refresh loads
 * the label and icon and must run before draw, which the constructor does. draw lays out the
 * button and the icon and stores their hit areas, which handleTouch then tests, so touches match
 * only what was last drawn. Tapping the button flips the followed state through the discussion
 * manager; tapping the icon opens a help dialog.
 */
package com.im.chat.chatwindow.widgets.drawable;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.discussion.DiscussionManager;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;

public class FollowThreadDrawable extends Drawable
{
    private final BaseUI ui;
    private final MessageItemModel chatItem;
    private String text;
    /**
     * Button area in pixels, set by each draw and read by handleTouch.
     */
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until refresh runs; its bounds are assigned in draw.
     */
    private Drawable helpIcon;

    public FollowThreadDrawable(@NonNull BaseUI ui, @NonNull MessageItemModel chatItem)
    {
        this.ui = ui;
        this.chatItem = chatItem;
        refresh();
    }

    /**
     * Matches the dialog listener's shape; which button was pressed is ignored.
     */
    private static void dismissDialog(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    private void toggleFollow()
    {
        // Requests the opposite of the current followed state; the label stays the same until
        // refresh reads the state again.
        DiscussionManager.getInstance(chatItem.getAccountId()).refreshDiscussion(chatItem.getDialogId(), (int)chatItem.getDiscussion().getThreadId(), !chatItem.isInFollowed());
    }

    /**
     * Returns true for any event inside the button or the help icon, so the caller can claim both
     * the down and the up of a tap, but acts only when up is true.
     */
    public boolean handleTouch (@NonNull MotionEvent motionEvent, boolean up)
    {
        if (rect.contains(motionEvent.getX(), motionEvent.getY()))
        {
            if (up)
                toggleFollow();
            return true;
        }
        // Coordinates are truncated to int because the icon bounds are an integer Rect.
        if (helpIcon.getBounds().contains((int) motionEvent.getX(), (int) motionEvent.getY()))
        {
            if (up)
            {
                // Dismiss-on-click is turned off for the right button, so its listener closes the
                // dialog itself through dismissDialog; the left label is empty.
                CommonDialog dialog = new CommonDialog.Builder(ui)
                        .setMessageRes(R.string.followed_help)
                        .setLeftButtonLabel("")
                        .setRightButtonRes(R.string.closeByPreview)
                        .setRightListener((di, which) -> dismissDialog(di, which))
                        .setRightDismissOnClick(false)
                        .build();
                ui.showDialog(dialog);
            }
            return true;
        }
        return false;
    }

    public void resetPaint()
    {
        // draw calls this first because earlier draws leave the paint in stroke style with a
        // width; without the reset, fills would come out as outlines. Anti-aliasing is set again
        // because reset clears it.
        paint.reset();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(@NonNull Canvas canvas)
    {
        float textWidth, buttonWidth;
        int sizeHeight, y;
        int parentWidth = getBounds().width();
        sizeHeight = BaseLayout.getDp32();
        y = getBounds().top + BaseLayout.getDp16();
        textWidth = Layout.getDesiredWidth(text, textPaint);
        buttonWidth = BaseLayout.getDp16() + textWidth + BaseLayout.getDp16();
        // The cast applies before the shift, so the button is centered in pixels: with bounds 400
        // px wide, a 100 px label and getDp16() at 16, buttonWidth is 132 and x is (400 - 132) >>
        // 1 = 134.
        int x = (int) (parentWidth - buttonWidth) >> 1;
        resetPaint();
        // Three looks: not followed under a custom theme gives a filled button in the conversation
        // color with white text; not followed otherwise gives an outlined button with text in the
        // conversation color; followed gives a filled button with an outline drawn over it.
        if (!chatItem.isInFollowed())
        {
            if (ChatThemeUtils.isCustomTheme(chatItem.getAccountId()))
            {
                paint.setColor(ChatThemeUtils.getConversationColor(chatItem.getAccountId()));
                rect.set(x, y, x + buttonWidth, y + sizeHeight);
                canvas.drawRoundRect(rect, BaseLayout.getDp28(), BaseLayout.getDp28(), paint);
                textPaint.setColor(0xffffffff);
            }
            else
            {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(BaseLayout.getDp1());
                paint.setColor(ContextCompat.getColor(ui, R.color.color_4dcccccc_4d606266));
                rect.set(x, y, x + buttonWidth, y + sizeHeight);
                canvas.drawRoundRect(rect, BaseLayout.getDp28(), BaseLayout.getDp28(), paint);
                textPaint.setColor(ChatThemeUtils.getConversationColor(chatItem.getAccountId()));
            }
        }
        else
        {
            paint.setColor(ContextCompat.getColor(ui, R.color.color_ffffffff_ff333333));
            rect.set(x, y, x + buttonWidth, y + sizeHeight);
            canvas.drawRoundRect(rect, BaseLayout.getDp28(), BaseLayout.getDp28(), paint);

            // add stroke
            paint.setColor(ContextCompat.getColor(ui, R.color.color_4dcccccc_4d606266));
            paint.setStrokeWidth(BaseLayout.getDp1());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rect, BaseLayout.getDp28(), BaseLayout.getDp28(), paint);
            textPaint.setColor(ContextCompat.getColor(ui, R.color.color_ff909399_ffffffff));
        }

        // Subtraction binds tighter than the shift, so this is (height - getDp16()) / 2 and the
        // icon is centered in the whole bounds, not in the button.
        int iconY = getBounds().top + (getBounds().height() - BaseLayout.getDp16() >> 1);
        helpIcon.setBounds(x + (int) buttonWidth + BaseLayout.getDp8(), iconY, x + (int) buttonWidth + BaseLayout.getDp8() + BaseLayout.getDp16(), iconY + BaseLayout.getDp16());
        helpIcon.draw(canvas);

        // The baseline is half of the button's slack over getDp20(), plus the button top, plus
        // getDp16(), which refresh also uses as the text size.
        int textY = (sizeHeight - BaseLayout.getDp20() >> 1) + y + BaseLayout.getDp16();
        // Centering the text on the full width matches the button's center, since the button pads
        // the text by getDp16() on each side.
        canvas.drawText(text, (int) (parentWidth - textWidth) >> 1, textY, textPaint);
        // Stroke width is set again because the custom-theme fill path never sets it; the divider
        // sits getDp16() below the button and is inset getDp16() from each side.
        paint.setStrokeWidth(BaseLayout.getDp1());
        paint.setColor(ContextCompat.getColor(ui, R.color.color_4dcccccc_4d606266));
        canvas.drawLine(BaseLayout.getDp16(), y + sizeHeight + BaseLayout.getDp16(), parentWidth - BaseLayout.getDp16(), y + sizeHeight + BaseLayout.getDp16(), paint);
    }

    public void refresh()
    {
        // Label and icon are read again, so a changed followed state shows on the next draw.
        text = ui.getString(chatItem.isInFollowed() ? R.string.followed : R.string.follow_thread);
        textPaint.setTextSize(BaseLayout.getDp16());
        helpIcon = ContextCompat.getDrawable(ui, R.drawable.help);
    }

    @Override
    public int getOpacity()
    {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i)
    {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter)
    {

    }
}
