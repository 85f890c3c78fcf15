/*
 * Shows a tooltip-style popup with a view's full text, placed just under that view and centred
 * horizontally in the view's parent. The constructor builds one text view with white text, fixed
 * padding, a custom background and a width cap, and every call reuses it. A caller uses hideIfFits
 * to close the popup when the source view is not ellipsized. It uses showText to set the text,
 * show the popup on the first call and resize it to the text on every call.
 */
package com.im.contact.ui.usercard;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.contact.view.RectNotchBackground;

import app.util.ScreenUtil;

class TipPopup extends PopupWindow {

    private final TextView textView;
    private final int maxWidth;
    private final int padding;

    TipPopup(Context ctx) {
        super(ctx);
        // A fully transparent background lets only the text view's own background show.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        padding = ctx.getResources().getDimensionPixelSize(R.dimen.dp_8);

        textView = new EmojiAppCompatTextView(ctx);
        textView.setTextColor(ApplicationUtil.getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimensionPixelSize(R.dimen.sp_14));
        // Top padding is twice the padding on the other sides.
        textView.setPadding(padding, padding * 2, padding, padding);
        textView.setBackground(new RectNotchBackground(ctx));

        int dp16 = ctx.getResources().getDimensionPixelSize(R.dimen.dp_16);
        // Width is capped at the screen width minus 16dp on each side; a 1080px screen with dp16 =
        // 48px gives 984px.
        maxWidth = ScreenUtil.getScreenWidth() - dp16 * 2;

        textView.setMaxWidth(maxWidth);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(textView);

        setFocusable(true);
        setTouchable(true);
        // Focusable together with outside-touchable lets a tap outside the popup dismiss it.
        setOutsideTouchable(true);
    }

    /**
     * Returns false and leaves the popup as it is when v reports its text as ellipsized, so the
     * tip is still wanted; otherwise it closes a showing popup and returns true.
     */
    boolean hideIfFits(EmojiAppCompatTextView v) {
        if (v.isEllipsized()) return false;
        else if (isShowing()) {
            dismiss();
        }
        return true;
    }

    void showText(View v, CharSequence text) {
        // A null text is shown as an empty tip.
        if (text == null) text = "";

        Rect globalVisibleRect = new Rect();
        v.getGlobalVisibleRect(globalVisibleRect);

        textView.setText(text);
        if (!isShowing()) {
            // The position is set only on the first show: Gravity.TOP places the popup at v's
            // visible bottom in window coordinates. Later calls while it is showing keep that
            // position and change only the text and size.
            showAtLocation((View) v.getParent(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, globalVisibleRect.bottom);
        }

        // Width is the single-line text width plus horizontal padding, capped at maxWidth: 200px
        // of text with 24px padding gives 248px. Height comes from measuring with unspecified
        // specs, where the view's maxWidth limits wrapping.
        int width = (int) textView.getPaint().measureText(text.toString());
        textView.measure(0, 0);

        update(Math.min(maxWidth, width + padding * 2), textView.getMeasuredHeight());
    }
}
