/*
 * Builds and shows a bottom sheet with three text rows: act on this item, act on all items, or
 * cancel. The first two rows call the BundleActionListener and then close the sheet. showOptions
 * creates a new BottomDialog on each call and stores it in the inherited dialog field, and every
 * click handler dismisses that field. The handlers therefore only work after showOptions has run.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.im.R;
import com.im.chat.chathistorycontent.swipeItem.BaseActionDialog;
import com.im.common.dialog.BottomDialog;

/**
 * Bottom sheet asking whether an action applies to this item or to all itemCount items, with a cancel
 * option.
 */
public class BrowseBundleDialog extends BaseActionDialog {
    /**
     * May be null. Both action handlers check it and still dismiss the sheet when it is null.
     */
    private BundleActionListener listener;

    public BrowseBundleDialog(Context context, BundleActionListener actionListener) {
        this.context = context;
        listener = actionListener;
    }

    private View createOptionView(String text) {
        TextView tv = new TextView(context);
        styleButton(tv, text, R.color.title_font_main);
        return tv;
    }

    /**
     * The listener is notified before dismiss, so it runs while the sheet is still showing.
     */
    private void onThisClicked(View v) {
        if (listener != null) {
            listener.onThisSelected();
        }
        dialog.dismiss();
    }

    private void onAllClicked(View v) {
        if (listener != null) {
            listener.onAllSelected();
        }
        dialog.dismiss();
    }

    private void onCancelClicked(View v) {
        dialog.dismiss();
    }

    /**
     * isPhoto wins over isVideo; when both are false the generic item strings are used. itemCount fills
     * the format argument of the "all" text.
     */
    public void showOptions(int itemCount, boolean isPhoto, boolean isVideo) {
        // Each call replaces the dialog field. The previous dialog is not dismissed here, so
        // handlers from an older sheet would dismiss the newest one.
        dialog = new BottomDialog(context);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        String thisHint;
        String allHint;
        // Example: showOptions(5, true, true) takes this branch and formats the all-photo string
        // with 5, because isPhoto is tested first.
        if (isPhoto) {
            thisHint = context.getString(R.string.browse_bundle_this_photo);
            allHint = String.format(context.getString(R.string.browse_bundle_all_photo), itemCount);
        } else if (isVideo) {
            thisHint = context.getString(R.string.browse_bundle_this_video);
            allHint = String.format(context.getString(R.string.browse_bundle_all_video), itemCount);
        } else {
            thisHint = context.getString(R.string.browse_bundle_this_item);
            allHint = String.format(context.getString(R.string.browse_bundle_all_item), itemCount);
        }

        View thisOption = createOptionView(thisHint);
        View allOption = createOptionView(allHint);
        View cancelOption = createOptionView(context.getString(R.string.cancel));
        View divider = createDivider();

        root.addView(thisOption);
        root.addView(allOption);
        // The divider is added between the two action rows and cancel, so cancel appears visually
        // separate from them.
        root.addView(divider);
        root.addView(cancelOption);

        thisOption.setOnClickListener(v -> BrowseBundleDialog.this.onThisClicked(v));
        allOption.setOnClickListener(v -> BrowseBundleDialog.this.onAllClicked(v));
        cancelOption.setOnClickListener(v -> BrowseBundleDialog.this.onCancelClicked(v));

        // The same dp_8 padding is applied top and bottom only. Rows span the full width through
        // their own styling.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        root.setPadding(0, padding, 0, padding);

        dialog.setContentView(root);
        dialog.show();

        // Runs after setContentView and show so that root already has a parent. The behavior is
        // looked up on that parent and forced to STATE_EXPANDED, so all four rows are visible
        // without dragging.
        BottomSheetBehavior<?> behavior = BottomSheetBehavior.from((View) root.getParent());
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public interface BundleActionListener {
        void onThisSelected();

        void onAllSelected();
    }
}
