/*
 * Shows a waiting spinner: a dark rounded card with a centred radial progress view, inside a
 * dialog that closes on back press or an outside touch. show and showWithListener build the
 * dialog, show it at once and return it so the caller can dismiss it later.
 */
package com.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import com.zenlenix.R;
import com.zenlenix.BaseDialog;
import com.zenlenix.customView.RadialProgressView;
import com.zenlenix.utils.ApplicationUtil;

@UiThread
public class WaitDialog extends BaseDialog {
    private WaitView contentView;
    private DialogInterface.OnDismissListener dismissListener;

    protected WaitDialog(Context context, OnDismissListener listener) {
        super(context, R.style.common_theme_dialog_wait);
        dismissListener = listener;
        contentView = new WaitView(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(contentView);
        // The dismiss listener is set only when one is given.
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
    }
    
    public static WaitDialog show(Context context) {
        return showWithListener(context, null);
    }

    public static WaitDialog showWithListener(Context context, OnDismissListener dismissListener) {
        WaitDialog dialog = new WaitDialog(context, dismissListener);
        dialog.show();
        return dialog;
    }

    private static class WaitView extends CardView {
        private RadialProgressView progressView;

        public WaitView(@NonNull Context context) {
            super(context);
            progressView = new RadialProgressView(context);
            // The colour is ARGB, so it is black at alpha 0x99, about 60 percent opaque.
            setCardBackgroundColor(0x99000000);
            setCardElevation(0f);
            setRadius(context.getResources().getDimension(R.dimen.dp_20));
            int dp = ApplicationUtil.getDimensionInt(R.dimen.dp_26);
            // The progress view is a dp_26 square centred in the card.
            LayoutParams lp = new LayoutParams(dp, dp, Gravity.CENTER);
            addView(progressView, lp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // super.onMeasure runs first so the child is measured; then the card is forced to a
            // dp_88 square whatever size the parent offered.
            int dp = (int) getResources().getDimension(R.dimen.dp_88);
            setMeasuredDimension(dp, dp);
        }
    }
}
