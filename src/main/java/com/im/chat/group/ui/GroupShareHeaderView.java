/*
 * Builds the share dialog's header for a group entirely in code: a rounded card with the group's
 * avatar beside a column holding its name and member count. The team passed to the constructor is
 * the only data source. setupContent is overridden with an empty body.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;

import java.util.List;

public class GroupShareHeaderView extends ShareDialog {
    private IMTeam team;

    public GroupShareHeaderView(Context context, List<IContact> contacts, @NonNull IMTeam team) {
        super(context, contacts);
        this.team = team;
    }

    @Override
    protected View createContentView() {
        Resources resources = getContext().getResources();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = resources.getDimensionPixelSize(com.im.R.dimen.dp_16);
        layout.setLayoutParams(layoutParams);
        layout.setPadding(resources.getDimensionPixelSize(com.im.R.dimen.dp_16),
                resources.getDimensionPixelSize(com.im.R.dimen.dp_9),
                resources.getDimensionPixelSize(com.im.R.dimen.dp_16),
                resources.getDimensionPixelSize(com.im.R.dimen.dp_9));
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(resources.getColor(com.im.R.color.dialog_comment_bg));
        background.setCornerRadius(resources.getDimensionPixelSize(com.im.R.dimen.dp_10));
        layout.setBackground(background);

        HeadImageView headImageView = new HeadImageView(getContext());
        // The group avatar is loaded by group id and name and laid out as a fixed 44dp square.
        headImageView.loadGroupHeadByGroupID(team.getId(), team.getGroupName(), true);
        layout.addView(headImageView, new LinearLayout.LayoutParams(resources.getDimensionPixelSize(com.im.R.dimen.dp_44),
                resources.getDimensionPixelSize(com.im.R.dimen.dp_44)));

        LinearLayout textLayout = new LinearLayout(getContext());
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 makes the text column take all the row width left after the
        // avatar and its 16dp left margin.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1.0f;
        textParams.leftMargin = resources.getDimensionPixelSize(com.im.R.dimen.dp_16);
        layout.addView(textLayout, textParams);

        Drawable anonymousDrawable = resources.getDrawable(com.im.R.drawable.group_anonymous);
        // Bounds are set here because setCompoundDrawables draws a drawable at its existing
        // bounds; this makes the icon 16dp square.
        anonymousDrawable.setBounds(0, 0, resources.getDimensionPixelSize(com.im.R.dimen.dp_16),
                resources.getDimensionPixelSize(com.im.R.dimen.dp_16));

        EmojiAppCompatTextView nameTextView = new EmojiAppCompatTextView(getContext());
        nameTextView.setText(team.getName());
        // Long names wrap to at most two lines, and any remainder is cut with an ellipsis at the
        // end.
        nameTextView.setMaxLines(2);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Text sizes are read as pixel dimensions and applied with COMPLEX_UNIT_PX, so they are
        // not scaled a second time.
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.im.R.dimen.sp_16));
        nameTextView.setTextColor(resources.getColor(com.im.R.color.title_font_main));
        // Only anonymous groups show the icon to the left of the name, with 2dp spacing.
        if (team.isAnonymous()) {
            nameTextView.setCompoundDrawables(anonymousDrawable, null, null, null);
            nameTextView.setCompoundDrawablePadding(resources.getDimensionPixelSize(com.im.R.dimen.dp_2));
        }
        textLayout.addView(nameTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        EmojiAppCompatTextView memberCountTextView = new EmojiAppCompatTextView(getContext());
        // Shows the count followed directly by the plural string for that count, for example 3 and
        // then the quantity-3 form.
        memberCountTextView.setText(team.getMemberCount() + resources.getQuantityString(com.im.R.plurals.group_num_member,
                team.getMemberCount()));
        memberCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(com.im.R.dimen.sp_14));
        memberCountTextView.setTextColor(resources.getColor(com.im.R.color.prompt_text));
        textLayout.addView(memberCountTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    @Override
    protected void setupContent() {
    }
}
