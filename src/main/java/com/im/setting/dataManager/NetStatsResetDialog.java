/*
 * Shows a bottom dialog that asks the user to confirm resetting network statistics, with a reset
 * action and a cancel action built in code. The context and dialog fields, styleButton,
 * createDivider and dismissDialog come from BaseActionDialog.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.im.R;
import com.im.chat.chathistorycontent.swipeItem.BaseActionDialog;
import com.im.common.dialog.BottomDialog;

public class NetStatsResetDialog extends BaseActionDialog {

    public NetStatsResetDialog(Context context) {
        this.context = context;
    }

    /**
     * The BottomDialog is created on first use and reused afterwards. Each call builds a fresh
     * scroll view holding a vertical list of the two buttons, separated by a divider and padded by
     * dp_8 top and bottom, and this replaces the dialog's previous content.
     */
    public void showResetStatsDialog(ResetConfirmListener listener) {
        if (dialog == null) {
            dialog = new BottomDialog(context);
        }
        NestedScrollView scrollView = new NestedScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        TextView deleteCacheView = new TextView(context);
        styleButton(deleteCacheView, context.getString(R.string.setting_data_net_reset), R.color.negative);
        linearLayout.addView(deleteCacheView, layoutParams);
        deleteCacheView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the reset button does nothing and the dialog stays open.
                // Otherwise the confirm callback runs before the dialog is dismissed.
                if (listener != null) {
                    listener.onConfirm();
                    dismissDialog();
                }
            }
        });

        linearLayout.addView(createDivider());

        TextView cancelButton = new TextView(context);
        styleButton(cancelButton, context.getString(R.string.cancel), R.color.title_font_main);
        linearLayout.addView(cancelButton, layoutParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        linearLayout.setPadding(0, padding, 0, padding);
        scrollView.addView(linearLayout);
        dialog.setContentView(scrollView);
        dialog.show();
    }

    public interface ResetConfirmListener {
        void onConfirm();
    }
}
