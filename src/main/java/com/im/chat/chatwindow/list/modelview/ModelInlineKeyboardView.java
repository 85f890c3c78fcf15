/*
 * Renders a message's inline keyboard as a grid of rounded buttons drawn straight onto a canvas,
 * and turns taps on them into link visits or button-callback requests. The constructor turns the
 * binder's button rows into KeyboardButton objects once. The NORMAL renderer then measures the
 * grid, places each button at absolute coordinates along the bottom of the top view, and draws it
 * with corner radii that depend on its place in the grid. containsTouch hit-tests the same
 * laid-out rectangles, and a callback press shows a spinner until the request finishes. Binding
 * registers for emoji updates and unbinding removes that registration.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.network.tcp.ReqManager;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.LinkHandler;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.lorrotor.components.RadialLoadProgress;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ModelInlineKeyboardView extends MessageInnerView implements EmojiUpdateListener {
    /**
     * Built once in the constructor; layout writes each button's x and y, and drawing, hit-testing
     * and corner selection all read this same list.
     */
    private List<List<KeyboardButton>> buttonRows;

    public ModelInlineKeyboardView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        List<List<ImContentData.LocalInlineKeyboardButton>> buttons = binder.getInlineKeyboardRows();
        Objects.requireNonNull(buttons);
        buttonRows = createButtonRows(binder, buttons);
    }

    @NonNull
    private List<List<KeyboardButton>> createButtonRows(@NonNull ViewBinder binder, @NonNull List<List<ImContentData.LocalInlineKeyboardButton>> data) {
        final int max = getLayoutMode().dpMax(binder.isForLink());
        List<List<KeyboardButton>> buttonRows = new ArrayList<>();
        // At most 10 rows and 6 buttons per row; buttons in a row share the available width equally
        for (int i = 0, actualRows = Math.min(data.size(), 10); i < actualRows; i++) {
            List<ImContentData.LocalInlineKeyboardButton> row = data.get(i);
            List<KeyboardButton> buttons = new ArrayList<>();
            buttonRows.add(buttons);
            int actualCols = Math.min(6, row.size());
            // Each button gets an equal share of the width left after the dp2 gaps between
            // neighbours: with max 300px, three buttons and a 2px gap, (300 - 4) / 3 = 98px each.
            // Math.max keeps an empty row from dividing by zero, and such a row gets no buttons.
            int btnWidth = (max - (actualCols - 1) * BaseLayout.getDp2()) / Math.max(1, actualCols);
            for (int j = 0; j < actualCols; j++) {
                buttons.add(new KeyboardButton(row.get(j), btnWidth));
            }
        }
        return buttonRows;
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.INLINE_KEYBOARD;
    }

    @Override
    @NonNull
    protected InnerRenderer<ModelInlineKeyboardView> getRenderer(@NonNull UiMode.LayoutMode layoutMode) {
        return InternalMode.NORMAL;
    }

    /**
     * Builds the eight GradientDrawable radii as x,y pairs for top-left, top-right, bottom-right
     * and bottom-left. Every corner starts at the user's message corner size, capped at dp4.
     */
    public float[] getCornerRadii(int rowPosition, int colPosition, List<List<KeyboardButton>> buttonRows) {
        int corner = Math.min(AppearanceHelper.getMessageCornersPx(AppearanceManager.getInstance(CurrentUser.getUserId()).getChatMessageCorners()), BaseLayout.getDimenPx(R.dimen.dp_4));
        float[] radii = new float[]{corner, corner, corner, corner, corner, corner, corner, corner};
        if (rowPosition != buttonRows.size() - 1) {
            return radii;
        }
        // The bottom corners of the last row follow the message bubble's grouping radii
        float[] groupRadii = UiMode.getRadii(binder.groupingMode());
        // Indices 6 and 7 are the bottom-left pair and 4 and 5 the bottom-right pair, so a last
        // row with a single button takes both bottom corners from the grouping radii.
        if (colPosition == 0) {
            radii[6] = groupRadii[6];
            radii[7] = groupRadii[7];
        }
        if (colPosition == buttonRows.get(rowPosition).size() - 1) {
            radii[4] = groupRadii[4];
            radii[5] = groupRadii[5];
        }
        return radii;
    }

    @Override
    public void onBindView(@NonNull View view) {
        super.onBindView(view);
        // Registered so that onUpdate2 redraws the labels after an emoji update; onUnbindView
        // removes the registration again.
        EmojiUtils2.addListener(this);
        for (int i = 0; i < buttonRows.size(); i++) {
            List<KeyboardButton> buttonRow = buttonRows.get(i);
            for (int j = 0; j < buttonRow.size(); j++) {
                // Only buttons whose spinner already exists are pointed at the newly bound view.
                buttonRow.get(j).attachView(view);
            }
        }
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        if (!super.containsTouch(event)) {
            return false;
        }
        // A touch outside the view's own area is refused. Inside that area the touch is always
        // consumed, even when it lands in a gap between buttons.
        for (int i = 0; i < buttonRows.size(); i++) {
            List<KeyboardButton> buttonRow = buttonRows.get(i);
            for (int j = 0; j < buttonRow.size(); j++) {
                KeyboardButton button = buttonRow.get(j);
                // Skips buttons with zero or negative width or height. The strict comparisons
                // below leave the exact edges unclickable, and only the first button hit is
                // clicked.
                if (button.x < button.getRight() && button.y < button.getBottom()) {
                    if (event.getX() > button.x && event.getX() < button.getRight() && event.getY() > button.y && event.getY() < button.getBottom()) {
                        button.onClick();
                        return true;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onUnbindView(@NonNull View view) {
        super.onUnbindView(view);
        EmojiUtils2.removeListener(this);
    }

    @Override
    public void onUpdate2() {
        invalidateView();
    }

    private enum InternalMode implements InnerRenderer<ModelInlineKeyboardView> {
        NORMAL;

        @Override
        public int paddingBottom(@NonNull ModelInlineKeyboardView view, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        @Override
        public int paddingTop(@NonNull ModelInlineKeyboardView view, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }

        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelInlineKeyboardView view, @NonNull UiMode.LayoutMode layoutMode) {
            for (int i = 0; i < view.buttonRows.size(); i++) {
                List<KeyboardButton> buttonRow = view.buttonRows.get(i);
                for (int j = 0; j < buttonRow.size(); j++) {
                    KeyboardButton button = buttonRow.get(j);
                    // The save/restore pair also undoes the translations draw2 makes, so each
                    // button starts again from the canvas state of the view.
                    canvas.save();
                    canvas.translate(button.x, button.y);
                    button.draw2(canvas, view.getCornerRadii(i, j, view.buttonRows));
                    canvas.restore();
                }
            }
        }

        @Override
        public int layout(@NonNull ModelInlineKeyboardView view, @NonNull UiMode.LayoutMode layoutMode, int y) {
            int x = view.binder.getBackView().offsetX();
            // The incoming y is ignored. The grid is aligned to the bottom of the top view, ending
            // groupBottomY above its edge, and the method returns 0 instead of an advanced y.
            y = view.binder.getTopView().getMeasuredHeight() - view.height() - layoutMode.groupBottomY(view.binder.groupingMode());
            for (int i = 0; i < view.buttonRows.size(); i++) {
                // Row i starts after i+1 gaps and i full rows. With dp2 = 2 and dp40 = 40, row 0
                // sits at y + 2 and row 1 at y + 44, and a three-row grid ends at y + 126, which
                // equals the height measure gives (3 × 42).
                int rowY = y + BaseLayout.getDp2() * (i + 1) + i * BaseLayout.getDp40();
                List<KeyboardButton> buttonRow = view.buttonRows.get(i);
                for (int j = 0; j < buttonRow.size(); j++) {
                    KeyboardButton button = buttonRow.get(j);
                    // Uses the button's own width, which is equal across a row and never shrinks
                    // after construction, so columns stay evenly spaced.
                    button.x = x + button.width * j + BaseLayout.getDp2() * j;
                    button.y = rowY;
                }
            }
            view.offset(x, y);
            return 0;
        }

        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelInlineKeyboardView view, @NonNull UiMode.LayoutMode layoutMode) {
            int width = layoutMode.dpMax(view.binder.isForLink());
            // Each row reserves one button height plus one gap. The width is always the full dpMax
            // width, since each row's buttons split that width between them.
            int height = view.buttonRows.size() * (BaseLayout.getDp40() + BaseLayout.getDp2());
            view.setSize(width, height);
            return Pair.create(width, height);
        }
    }

    private class KeyboardButton {
        private ImContentData.LocalInlineKeyboardButton button;
        /**
         * Set when the label had to be laid out narrower to make room for the spinner; it tells
         * resetLoading to lay the text out again at full width.
         */
        private boolean loading = false;
        /**
         * Created by showLoading and cleared by resetLoading; draw2 switches to the spinner layout
         * while it is non-null.
         */
        private RadialLoadProgress loadProgress;
        private Layout textLayout;
        private GradientDrawable background;
        private int x, y, width, height;

        public KeyboardButton(ImContentData.LocalInlineKeyboardButton button, int maxWidth) {
            // The width is still 0 here, so layoutText sets it to maxWidth. The label comes from
            // the parameter because the field is only assigned afterwards.
            layoutText(button, maxWidth);
            this.button = button;
            background = new GradientDrawable();
            background.setColor(getColor2(R.color.color_4d000000_4dffffff));
        }

        private void resetLoading() {
            // Request callbacks may arrive off the main thread, so the work is posted again to the
            // UI thread before it touches the text layout or the spinner.
            if (Utilities.isOnBackgroundThread()) BaseAndroidUtilities.runOnUiThread(this::resetLoading);
            else {
                loadProgress = null;
                if (loading) layoutText(button, width);
                invalidateView();
            }
        }

        private void showLoading() {
            // Shrink the text if it does not leave room for the progress indicator
            int maxWidth = width - BaseLayout.getDp4() - BaseLayout.getDp4() - BaseLayout.getDp14() - BaseLayout.getDp4();
            if (textLayout.getWidth() > maxWidth) {
                loading = true;
                layoutText(button, maxWidth);
            }
            if (loadProgress == null) {
                loadProgress = new RadialLoadProgress(getTopView(), BaseLayout.getDp14());
                loadProgress.setStokeWidth(BaseLayout.getDp2());
                loadProgress.setProgressColor(0xFFffffff);
            }
        }

        public int getBottom() {
            return y + height;
        }

        public int getRight() {
            return x + width;
        }

        public void layoutText(ImContentData.LocalInlineKeyboardButton button, int maxWidth) {
            ScalarView.getPaint().setTextSize(BaseLayout.getDp16());
            // The paint size is set first so that emoji replacement uses the label's 16dp size.
            // The text keeps dp6 of padding on each side and wraps to at most two lines, ending in
            // an ellipsis.
            this.textLayout = MessageInnerView.newTextLayoutBuilder().setTextColor(0xFFffffff).setTextSize(BaseLayout.getDp16())
                    .setText(EmojiUtils2.replaceEmoji(button.text, ScalarView.getPaint()))
                    .setMaxLines(2)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setWidth(maxWidth - BaseLayout.getDp6() * 2, 2).build();
            // Width only grows, so a narrower layout made for the spinner changes the text but not
            // the button's bounds.
            width = Math.max(maxWidth, width);
            height = BaseLayout.getDp40();
        }

        public void onClick() {
            if (button == null) return;
            // A URL takes precedence over callback data, and a button with neither does nothing.
            if (!TextUtils.isEmpty(button.url)) {
                LinkHandler.visit(new LinkHandler.VisitRequest(button.url, false, true));
            } else if (button.callbackData.length > 0) {
                showLoading();
                invalidateView();
                // Sends the dialog, the message id narrowed to int, the button id and a copy of
                // the callback bytes. Success, error and exception all end the loading state the
                // same way.
                ReqManager.getInstance(binder.getAccountId()).clickButton(binder.getDialogId(), (int) binder.getId(), button.id, ByteString.copyFrom(button.callbackData), new ProtoTcpReqObserver2(false) {
                    @Override
                    public void onSuccess(Object data) {
                        resetLoading();
                    }

                    @Override
                    public void onError(int error, Packet request) {
                        resetLoading();
                    }

                    @Override
                    public void onException(Throwable exception, boolean requestSucceed) {
                        resetLoading();
                    }
                });
            }
        }

        public void draw2(@NonNull Canvas canvas, @NonNull float[] corner) {
            background.setCornerRadii(corner);
            background.setBounds(0, 0, this.width, this.height);
            background.draw(canvas);
            // The shift binds after the subtraction, so this is (height - textHeight) / 2, which
            // centres the label vertically.
            final int textY = this.height - textLayout.getHeight() >> 1;
            if (loadProgress != null) {
                // With a spinner the label is centred in the space to its left: width 100, spinner
                // 14, gap 4 and text 50 give textX = (100 - 18 - 50) / 2 = 16.
                int textX = this.width - BaseLayout.getDp14() - BaseLayout.getDp4() - textLayout.getWidth() >> 1;
                canvas.translate(textX, textY);
                textLayout.draw(canvas);
                // Moves relative to the text origin, so the spinner lands at x = width - dp4 -
                // dp14 and y = dp13. That centres a dp14 spinner in a dp40 button, since (40 - 14)
                // / 2 = 13.
                canvas.translate(this.width - BaseLayout.getDp4() - BaseLayout.getDp14() - textX, BaseLayout.getDp13() - textY);
                loadProgress.onDraw(canvas, BaseLayout.getDp14(), BaseLayout.getDp14());
            } else {
                canvas.translate(this.width - textLayout.getWidth() >> 1, textY);
                textLayout.draw(canvas);
            }
        }

        public void attachView(@NonNull View view) {
            if (loadProgress != null) {
                loadProgress.setTargetView(view);
            }
        }
    }
}
