/*
 * Base for bottom-sheet action dialogs. Subclasses set context and dialog, build their rows with
 * styleButton and createDivider, and close the sheet through dismissDialog. Dismissal nulls the
 * dialog field, so each method that touches it depends on whether a subclass has created one yet.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.common.dialog.BottomDialog;

public class BaseActionDialog {

    /**
     * Must be set by the subclass before createDivider or styleButton, because both read resources
     * through it.
     */
    protected Context context;
    protected BottomDialog dialog;

    /**
     * Only a dialog that is still showing is dismissed and dropped. One that was created but not
     * shown stays in the field, and a subclass can reuse it.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns a full-width line whose height is the dp_05 dimension, inset by dp_15 on the sides
     * and dp_8 above and below. It carries LinearLayout params, so it belongs in a LinearLayout.
     */
    public View createDivider() {
        int horizontalPaddingSmall = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        int horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.dp_15);
        View vDivider = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelOffset(R.dimen.dp_05));
        lp.setMargins(horizontalPadding, horizontalPaddingSmall, horizontalPadding, horizontalPaddingSmall);
        vDivider.setBackgroundColor(context.getResources().getColor(R.color.color_10_transparent));
        vDivider.setLayoutParams(lp);
        return vDivider;
    }

    /**
     * color is a color resource id resolved through ContextCompat, not an ARGB value. A null
     * button or empty text leaves the button untouched. The size is applied in raw pixels because
     * the dimension is already converted to pixels.
     */
    public void styleButton(TextView button, String text, int color) {
        if (button == null || TextUtils.isEmpty(text)) {
            return;
        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_18));
        button.setTextColor(ContextCompat.getColor(context, color));
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setBackgroundResource(R.drawable.bg_dialog_click_selector_rect);
        int smallPadding = context.getResources().getDimensionPixelOffset(R.dimen.dp_18);
        button.setPadding(
                0, smallPadding,
                0, smallPadding);
    }

    /**
     * Has no effect before a dialog exists. Because dismissDialog drops the dialog, the listener
     * must be set again on the next one.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog == null) {
            return;
        }
        dialog.setOnDismissListener(listener);
    }
}
