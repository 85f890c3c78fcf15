/*
 * Shows a one-line forward notice: a localized label followed by the forwarded-from user's name,
 * starting 15dp from the left. setObject fills and attaches both text views and makes either of
 * them open that user's profile card. reset detaches them and drops the info, so the cell needs a
 * new object before it is shown again. setName refreshes the name from a newer message. matches
 * delegates to the held info and returns false when none is set.
 */
package com.dorlalor.im.chat.chatwindow.cells;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.dorlalor.im.R;
import com.dorlalor.im.chat.chatwindow.beans.ForwardInfo;
import com.dorlalor.im.chat.chatwindow.beans.UIPreHandledMessage;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.dorlalor.im.chat.chatwindow.widgets.ChatTextView;
import com.dorlalor.im.common.utils.DisplayUtils;
import com.dorlalor.im.contact.UserCardProfileActivity;

public class ChatForwardCell extends BaseLayout implements ChatCell<ForwardInfo>, CellActions {

    private ChatTextView labelView;
    private ChatTextView nameView;

    /**
     * Current forward data; null before setObject and after reset, and checked by setName and
     * matches before use.
     */
    private ForwardInfo forwardInfo;

    public ChatForwardCell(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        labelView = new ChatTextView(getContext(), R.style.title_font_prompt_13);
        labelView.setGravity(Gravity.CENTER);
        nameView = new ChatTextView(getContext(), R.style.brand_13, true);
        nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = DisplayUtils.dpToPx(15.0F);
        if (labelView != null && labelView.getVisibility() != GONE) {
            labelView.layout(l, 0,
                    l + labelView.getMeasuredWidth(), labelView.getMeasuredHeight());
        }
        if (nameView != null && nameView.getVisibility() != GONE) {
            // The name is placed directly after the label's measured width, on the same top edge.
            int currentLeft = l + labelView.getMeasuredWidth();
            nameView.layout(currentLeft, 0,
                    currentLeft + nameView.getMeasuredWidth(), nameView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The name gets exactly 200dp less the label width, whatever its text length. At density
        // 1, a 60px label leaves the name a fixed 140px.
        int nameLimit = DisplayUtils.dpToPx(200.0F);
        if (labelView != null && labelView.getVisibility() != GONE) {
            int labelWidthSpec = MeasureSpec.makeMeasureSpec(
                    DisplayUtils.getScreenWidth() / 2, MeasureSpec.AT_MOST);
            measureChild(labelView, labelWidthSpec, heightMeasureSpec);
            nameLimit = nameLimit - labelView.getMeasuredWidth();
        }
        if (nameView != null && nameView.getVisibility() != GONE) {
            int nameWidthSpec = MeasureSpec.makeMeasureSpec(nameLimit, MeasureSpec.EXACTLY);
            measureChild(nameView, nameWidthSpec, heightMeasureSpec);
        }
        // The cell fits the line it lays out: the 15dp inset, the label and the name, as tall as
        // the taller of the two, within what the parent allows.
        int width = DisplayUtils.dpToPx(15.0F) + labelView.getMeasuredWidth() + nameView.getMeasuredWidth();
        int height = Math.max(labelView.getMeasuredHeight(), nameView.getMeasuredHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void reset() {
        // setObject adds both children again, so reset must run between two setObject calls;
        // addView throws when a child still has a parent.
        removeAllViews();
        forwardInfo = null;
    }

    @Override
    public void setCellLongClickListener(OnLongClickListener listener) {
        // Long clicks are attached to the two children rather than to the cell itself.
        if (nameView != null) {
            nameView.setOnLongClickListener(listener);
        }
        if (labelView != null) {
            labelView.setOnLongClickListener(listener);
        }
    }

    @Override
    public void setName(UIPreHandledMessage message) {
        // Nothing happens until setObject has stored info, and a null message is ignored.
        if (forwardInfo != null && nameView != null && message != null) {
            forwardInfo.updateName(message);
            nameView.setText(forwardInfo.getName());
        }
    }

    @Override
    public boolean matches(UIPreHandledMessage message) {
        return forwardInfo == null ? false : forwardInfo.matches(message);
    }

    @Override
    public void setObject(@NonNull ForwardInfo info) {
        // The label text is the forward string resource followed by a colon and a space.
        String forward = getResources().getString(R.string.forward_str_begin) + ": ";
        labelView.setText(forward);
        addView(labelView);
        forwardInfo = info;
        if (info != null) {
            nameView.setText(forwardInfo.getName());
        }
        addView(nameView);
        // The listener reads forwardInfo when clicked, not when created, so it opens the profile
        // for whatever info is held at click time.
        OnClickListener clickListener = v -> {
            UserCardProfileActivity.start(getContext(),
                    forwardInfo.getUserId(),
                    "forward", null, null);
        };
        labelView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Unlike the file and invalid cells, no avatar is shown beside a forward line.
     */
    @Override
    public boolean isAvatarShown() {
        return false;
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public boolean isReplyable() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
