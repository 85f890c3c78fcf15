/*
 * Stacks a reaction list over a shimmer placeholder and shows one or the other. The placeholder,
 * sized for reactionCount rows, shows while reactions are missing, and the list shows once they
 * arrive.
 */
package com.im.chat.chatwindow.list.menu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.list.MessageItemModel;

import im.MessageReaction;

import java.util.List;

public class ReactionDetailView extends FrameLayout {
    private ReactListView reactListView;
    private FlickerLoadingView loadingView;

    public ReactionDetailView(@NonNull Context context, MessageItemModel messageItemModel, List<MessageReaction.Reaction> reactions, int reactionCount) {
        super(context);
        reactListView = new ReactListView(context, messageItemModel);
        reactListView.setVisibility(View.GONE);
        addView(reactListView);
        loadingView = new FlickerLoadingView(context, reactionCount);
        // Set to match the parent, but FlickerLoadingView caps its own height at reactionCount
        // rows.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The list is shown at once only when at least reactionCount items are already present;
        // otherwise the placeholder stays until setReactions is called.
        if (reactions.size() >= reactionCount) {
            setReactions(reactions);
        }
    }

    public void setReactions(List<MessageReaction.Reaction> reactions) {
        // An empty list brings the placeholder back; any non-empty list shows the list, however
        // many items it has.
        if(reactions.isEmpty()) {
            reactListView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }else {
            reactListView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
        reactListView.setReactions(reactions);
    }
}
