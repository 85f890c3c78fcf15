/*
 * Builds and shows a bottom sheet of actions for one chat item. For a link it lists the address,
 * open elsewhere and copy; for locate it lists a single locate-in-chat entry. A divider and cancel
 * always follow. Clicks go to a LinkActionListener that is set separately and read at click time,
 * so it may be set before or after show. Only cancel closes the sheet; the action rows leave it
 * open, so the listener's owner has to call dismiss. The listener carries the LinkShow it was
 * built for, which lets its callbacks act on that item.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.im.R;
import com.im.chat.chathistorycontent.bean.LinkShow;
import com.im.common.dialog.BottomDialog;

public class LinkActionDialog {

    private Context context;

    private BottomDialog dialog;
    private String url;
    private LinkActionListener listener;

    public LinkActionDialog(Context context) {
        this.context = context;
    }
    /**
     * Same divider as BaseActionDialog.createDivider: a line of dp_05 height with dp_15 side
     * margins and dp_8 vertical margins.
     */
    private View createDivider(){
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
     * Dismisses only a showing dialog and then drops it. show builds a new dialog each time
     * regardless.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Values for the type argument of show. Any other value produces a sheet with only the divider
     * and cancel.
     */
    public static final int TYPE_LOCATE = 1;
    public static final int TYPE_LINK = 2;

    /**
     * content is the address shown for TYPE_LINK and is only stored for TYPE_LOCATE. Every call
     * replaces the field with a new BottomDialog.
     */
    public void show(int type, String content) {
        this.url = content;
        dialog = new BottomDialog(context);
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;

        // One vertical padding shared by every row, so all rows keep the same height.
        int smallPadding = context.getResources().getDimensionPixelOffset(R.dimen.dp_17);
        if (type == TYPE_LINK) {
            // The address shows at most two lines, ellipsized at the end, in the brand color.
            // Unlike the rows below it, it has no click handler and no pressed background.
            TextView link = new TextView(context);
            link.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_17));
            link.setMaxLines(2);
            link.setEllipsize(TextUtils.TruncateAt.END);
            link.setText(content);
            link.setTextColor(ContextCompat.getColor(context, R.color.brand));
            link.setGravity(Gravity.CENTER);
            link.setPadding(
                    0, smallPadding,
                    0, smallPadding);

            TextView openByOthers = new TextView(context);
            openByOthers.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_17));
            openByOthers.setText(context.getString(R.string.media_open_link_by_others));
            openByOthers.setTextColor(ContextCompat.getColor(context, R.color.title_font_main));
            openByOthers.setGravity(Gravity.CENTER);
            openByOthers.setBackgroundResource(R.drawable.bg_dialog_click_selector_rect);
            openByOthers.setPadding(
                    0, smallPadding,
                    0, smallPadding);

            final TextView copyLink = new TextView(context);
            copyLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_17));
            copyLink.setText(context.getString(R.string.group_copy_link));
            copyLink.setTextColor(ContextCompat.getColor(context, R.color.title_font_main));
            copyLink.setGravity(Gravity.CENTER);
            copyLink.setBackgroundResource(R.drawable.bg_dialog_click_selector_rect);
            copyLink.setPadding(
                    0, smallPadding,
                    0, smallPadding);

            // Order in the sheet is address, open elsewhere, copy.
            container.addView(link, lp);
            container.addView(openByOthers, lp);
            container.addView(copyLink, lp);

            openByOthers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, clicks are ignored and the sheet stays open.
                    if (listener != null) {
                        listener.onOpenByOthers();
                    }
                }
            });

            copyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCopyLink();
                    }
                }
            });
        } else if (type == TYPE_LOCATE) {
            TextView location = new TextView(context);
            location.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_17));
            location.setText(context.getString(R.string.media_locate_message_item));
            location.setTextColor(ContextCompat.getColor(context, R.color.title_font_main));
            location.setGravity(Gravity.CENTER);
            // Uses the oval selector background, unlike the rectangular one on the other rows.
            location.setBackgroundResource(R.drawable.bg_dialog_click_selector_oval);
            location.setPadding(
                    0, smallPadding,
                    0, smallPadding);
            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLocate();
                    }
                }
            });
            container.addView(location, lp);
        }

        // Added for every type, so the cancel row is always set apart from the actions above it.
        container.addView(createDivider());

        final TextView cancel = new TextView(context);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_17));
        cancel.setText(context.getString(R.string.cancel));
        cancel.setTextColor(ContextCompat.getColor(context, R.color.title_font_main));
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackgroundResource(R.drawable.bg_dialog_click_selector_rect);
        cancel.setPadding(
                0, smallPadding,
                0, smallPadding);
        // Added without lp, so it takes the LinearLayout default params instead.
        container.addView(cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        container.setPadding(0,context.getResources().getDimensionPixelOffset(R.dimen.dp_8),0,0);
        nestedScrollView.addView(container);

        dialog.setContentView(nestedScrollView);
        dialog.show();
    }

    public void setOnLinkListener(LinkActionListener listener) {
        this.listener = listener;
    }

    /**
     * Subclassed at the call site, and all three callbacks must be implemented. Link sheets call
     * only onOpenByOthers and onCopyLink; locate sheets call only onLocate.
     */
    public static abstract class LinkActionListener {

        public LinkShow link;

        public LinkActionListener(LinkShow link) {
            this.link = link;
        }

        public abstract void onOpenByOthers();

        public abstract void onCopyLink();

        public abstract void onLocate();
    }
}
