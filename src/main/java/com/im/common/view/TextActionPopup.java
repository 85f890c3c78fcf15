/*
 * Shows a small popup with two side-by-side actions, copy and translate, for a piece of text,
 * placed just above a given view. The constructor builds the row and measures both items to
 * position the divider. It wires one shared click listener and fixes the popup height. show uses
 * that height to place the popup's bottom at the top of the view's visible area. A click copies
 * the text to the clipboard or passes it to ChatViewUtilities.processTextAction, then dismisses.
 */
package com.im.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Px;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.view.RectNotchBackground;

class TextActionPopup extends PopupWindow {

    @Px
    private final int horizontalPadding;
    @Px
    private final int verticalPadding;
    @Px
    private final int textSize;

    private TextActionPopup(Context context, @NonNull CharSequence text) {
        super(context);
        horizontalPadding = context.getResources().getDimensionPixelSize(com.im.R.dimen.dp_16);
        verticalPadding = context.getResources().getDimensionPixelSize(com.im.R.dimen.dp_8);
        textSize = context.getResources().getDimensionPixelSize(com.im.R.dimen.sp_14);

        // A transparent window background leaves the layout's own notch background as the only
        // visible frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout linearLayout = new LinearLayout(context);
        // Only bottom padding is added, so the area below the items stays clear of them.
        linearLayout.setPadding(0, 0, 0, verticalPadding);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView copyTextView = createItemView(context);
        // Generated ids let onItemClick tell which of the two items was tapped.
        copyTextView.setId(View.generateViewId());
        copyTextView.setText(R.string.copy);
        linearLayout.addView(copyTextView);

        TextView translateTextView = createItemView(context);
        translateTextView.setId(View.generateViewId());
        translateTextView.setText(R.string.msg_op_translate);
        linearLayout.addView(translateTextView);

        // measure(0, 0) is UNSPECIFIED in both directions, so each width is the natural text width
        // plus horizontal padding. Example: widths 120 and 180 give a divider at 0.4 of the row.
        copyTextView.measure(0, 0);
        translateTextView.measure(0, 0);

       int copyTextViewWidth = copyTextView.getMeasuredWidth();
       int translateTextViewWidth = translateTextView.getMeasuredWidth();
        // The divider sits between the two items
        float split = (copyTextViewWidth / (float) (copyTextViewWidth + translateTextViewWidth));
        linearLayout.setBackground(new DividerNotchBackground(split, context));

        // One listener serves both items and receives the tapped view, which onItemClick compares
        // by id.
        View.OnClickListener listener = (v) -> onItemClick(text, copyTextView, translateTextView, v);
        copyTextView.setOnClickListener(listener);
        translateTextView.setOnClickListener(listener);

        setContentView(linearLayout);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // The height is measured once here because show needs it before the popup is laid out on
        // screen.
        linearLayout.measure(0, 0);
        setHeight(linearLayout.getMeasuredHeight());
    }

    private TextView createItemView(Context context) {
        TextView item = new TextView(context);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        item.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        item.setTextColor(ApplicationUtil.getColor(com.im.R.color.white));

        // API 28 and later get a real weight-500 typeface; older versions fall back to fake bold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Typeface typeface = Typeface.create(item.getTypeface(), 500, false);
            item.getPaint().setTypeface(typeface);
        } else {
            item.getPaint().setFakeBoldText(true);
        }

        return item;
    }

    private void onItemClick(CharSequence text, TextView copyTextView, TextView translateTextView, View v) {
        // Empty text shows a toast and returns before dismiss, so the popup stays open.
        if (TextUtils.isEmpty(text)) {
            PopTipUtils.showShortToastRes(com.im.R.string.not_allow_empty);
            return;
        }

        if (v.getId() == copyTextView.getId()) {
            StatusBarUtil.copyToClipboard(text.toString());
            PopTipUtils.showShortToastRes(com.im.R.string.copy_success);
        } else if (v.getId() == translateTextView.getId()) {
            ChatViewUtilities.processTextAction(text);
        }

        dismiss();
    }

    static void show(View viewBelow, CharSequence text) {
        // Null text shows nothing. Empty text still opens the popup, but taps on its items are
        // then rejected.
        if (text == null) {
            return;
        }

        PopupWindow popupWindow = new TextActionPopup(viewBelow.getContext(), text);

        Rect rect = new Rect();
        viewBelow.getGlobalVisibleRect(rect);
        // With TOP gravity the y value counts from the top. A visible top of 600 and a popup
        // height of 90 give y=510, so the popup's bottom touches the view. CENTER_HORIZONTAL with
        // x=0 centers the popup in the window, not on the view.
        popupWindow.showAtLocation(viewBelow, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, rect.top - popupWindow.getHeight());
    }


    /**
     * Draws the inherited notch background and adds a vertical divider line at the superclass's
     * notchX across the full rect height.
     */
    private static class DividerNotchBackground extends RectNotchBackground {

        @ColorInt
        private final int dividerColor;

        private DividerNotchBackground(float notchX, Context context) {
            super(notchX, 1, context);

            dividerColor = context.getResources().getColor(com.im.R.color.divider);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            // The base background is drawn first so the divider lands on top of it.
            super.draw(canvas);

            paint.setColor(dividerColor);
            canvas.drawLine(notchX, rect.top, notchX, rect.bottom, paint);
        }
    }

}
