/*
 * Draws the date label of a message as text on a translucent rounded pill, centred horizontally
 * over the top view. setDateText builds the text layout and fixes the view's size, which measure
 * returns unchanged, while layout adds no height. setTextAlpha, together with draw, drives a fade:
 * any alpha strictly between 0 and 255 drops by 15 on each draw and schedules another redraw of
 * the anchor view.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.components.ScalarView;

public class ModelTimeView extends MessageInnerView {
    private Layout dateLayout;
    /**
     * Alpha of the text, with the background drawn at half of it. Values strictly between 0 and
     * 255 keep the fade running.
     */
    private int textAlpha = 255;
    private View anchorView;

    private ModelTimeView(@NonNull ViewBinder helper, String dateStr, int accountId) {
        super(helper, accountId);
        setDateText(dateStr);
    }

    @Nullable
    public static ModelTimeView create(@NonNull ViewBinder helper) {
        // Encrypted messages and quick-reply views get no date label.
        if (helper.isTargetType(ViewBinder.InnerType.ENCRYPT) || helper.isForQuickReply()) {
            return null;
        }
        return new ModelTimeView(helper, helper.getFormatDate(), helper.getAccountId());
    }

    @Override
    public boolean supportsOriginType(@NonNull UiMode.OriginType originType) {
        return false;
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.TIME;
    }

    @NonNull
    @Override
    protected InnerRenderer<ModelTimeView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        return InternalMode.COMMON;
    }

    public void refreshDate() {
        // Rebuilds the label only when it still reads as today but the timestamp, or the schedule
        // time for scheduled messages, is no longer today. A label built before midnight is an
        // example.
        if (!DateUtils.isToday(binder.isForScheduled() ? binder.getScheduleTime() : binder.getTime()) &&
                TextUtils.equals(binder.getFormatDate(), getLocalizedString(R.string.date_today))) {
            binder.setFormatDate(binder.formatDate());
            setDateText(binder.getFormatDate());
        }
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public String getChatDialogId() {
        return binder.getDialogId();
    }

    public long getMessageTime() {
        return binder.getTime();
    }

    public void setDateText(@NonNull String dateStr) {
        // Returns early for unchanged text, so repeated calls with the same date do not rebuild
        // the layout or resize.
        if (null != dateLayout && TextUtils.equals(dateLayout.getText(), dateStr)) {
            return;
        }
        // The width budget is the screen height minus 60dp (four 15dp margins), and the text is
        // built with a second width argument of 2.
        int textWidth = ChatViewUtilities.getScreenHeight() - BaseLayout.getDp15() * 4;
        dateLayout = new TextLayoutBuilder()
                .setTextSize(BaseLayout.getSp12())
                .setText(dateStr)
                .setIncludeFontPadding(false)
                .setTextColor(-1)
                .setWidth(textWidth, 2)
                .build();
        // Width is the text width plus 8dp on each side, and height is 19dp. A 40px text at
        // density 1 gives a 56 by 19 pill.
        setSize(dateLayout.getWidth() + (BaseLayout.getDp8() << 1), BaseLayout.getDp17() + BaseLayout.getDp2());
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
        // Redraws the anchor so the new alpha shows; with no anchor the change appears on the next
        // draw.
        if (null != anchorView) {
            anchorView.invalidate();
        }
    }

    public void setAnchorView(@Nullable View anchorView) {
        this.anchorView = anchorView;
    }

    private enum InternalMode implements InnerRenderer<ModelTimeView> {
        COMMON;

        @Override
        public int layout(@NonNull ModelTimeView view, @NonNull UiMode.LayoutMode mode, int baseline) {
            return 0;
        }

        @Override
        public int paddingTop(@NonNull ModelTimeView view, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public int paddingBottom(@NonNull ModelTimeView view, @NonNull UiMode.LayoutMode mode) {
            return 0;
        }

        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelTimeView view, @NonNull UiMode.LayoutMode mode) {
            // Nothing is drawn until a top view exists to centre against.
            if (null == view.getTopView()) {
                return;
            }
            // Subtraction binds tighter than the shift, so x is half the free space. A 400px top
            // view with a 56px pill gives 172. Draw returns when the pill does not fit.
            int x = view.getTopView().getMeasuredWidth() - view.width() >> 1;
            if (x <= 0) {
                return;
            }
            view.offset(x, view.offsetY());

            canvas.save();
            canvas.translate(view.offsetX(), view.offsetY());
            ScalarView.resetPaint();
            ScalarView.getPaint().setAntiAlias(true);
            ScalarView.getPaint().setColor(ChatThemeUtils.getTransparentColor());
            // The background uses half the text alpha, truncated, so 255 gives 127.
            ScalarView.getPaint().setAlpha((int) (view.textAlpha * 0.5));
            int r = BaseLayout.getDp8() + BaseLayout.getDp2();
            canvas.drawRoundRect(0, 0, view.width(), view.height(), r, r, ScalarView.getPaint());

            canvas.save();
            // Vertically centres the text inside the pill, and the 8dp shift matches the side
            // padding added in setDateText.
            int textY = (view.height() - view.dateLayout.getHeight()) >> 1;
            canvas.translate(BaseLayout.getDp8(), textY);
            view.dateLayout.getPaint().setAlpha(view.textAlpha);
            view.dateLayout.draw(canvas);
            canvas.restore();

            // Fade out step by step while partially transparent
            if (view.textAlpha < 255 && view.textAlpha > 0) {
                // Starting from 100, the alpha runs 85, 70, 55, 40, 25, 10, 0, reaching 0 after
                // seven draws roughly 40ms apart. At 0 the fade stops and no further redraw is
                // requested.
                view.textAlpha = Math.max(0, view.textAlpha - 15);
                if (null != view.anchorView) {
                    view.anchorView.postInvalidateDelayed(40L);
                }
            }
            canvas.restore();
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelTimeView view, @NonNull UiMode.LayoutMode mode) {
            return Pair.create(view.width(), view.height());
        }
    }
}
