/*
 * Builds a bottom sheet of delete choices from the BaseActionDialog helpers and reports the chosen
 * scope to a DeleteListener. Each call rebuilds the whole content view and reuses the dialog
 * object if the previous one was never dismissed. The sheet is then shown fully expanded.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.common.dialog.BottomDialog;

public class DeleteMessageDialog extends BaseActionDialog {

    public interface DeleteListener {
        /**
         *
         * @param isSelf is for our self or others
         */
        void onChoice(boolean isSelf);
    }

    public DeleteMessageDialog(Context context) {
        this.context = context;
    }


    /**
     * Rows from top to bottom: delete for everyone (only when canBeDeletedFromEveryone), delete
     * for me, a divider, then cancel. onlyDeleteSelfStorage only switches the label of the
     * delete-for-me row. onChoice(false) means everyone and onChoice(true) means only this user.
     * With a null listener both delete rows do nothing, not even dismiss.
     */
    public void showDeleteOptions(final DeleteListener listener, boolean canBeDeletedFromEveryone, boolean onlyDeleteSelfStorage) {
        // dismissDialog nulls the field, so a new BottomDialog is built after each dismissal.
        if (dialog == null) {
            dialog = new BottomDialog(context);
        }
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;

        if (canBeDeletedFromEveryone) {
            final TextView deleteForAll = new TextView(context);
            styleButton(deleteForAll, context.getString(R.string.media_delete_for_all), R.color.negative);
            container.addView(deleteForAll, lp);
            deleteForAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChoice(false);
                        dismissDialog();
                    }
                }
            });
        }

        final TextView deleteForMine = new TextView(context);
        styleButton(deleteForMine, onlyDeleteSelfStorage ?
                context.getString(R.string.media_delete_for_my_storage) : context.getString(R.string.media_delete_for_mine)
                , R.color.negative);
        container.addView(deleteForMine, lp);
        deleteForMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoice(true);
                    dismissDialog();
                }
            }
        });

        container.addView(createDivider());

        final TextView cancel = new TextView(context);
        styleButton(cancel, context.getString(R.string.cancel), R.color.title_font_main);
        container.addView(cancel, lp);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the sheet without calling the listener.
                dismissDialog();
            }
        });
        int horizontalPaddingSmall = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        container.setPadding(0, horizontalPaddingSmall, 0, horizontalPaddingSmall);
        nestedScrollView.addView(container);

        dialog.setContentView(nestedScrollView);
        dialog.show();
        //保证底部显示
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) nestedScrollView.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
