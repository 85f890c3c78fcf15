/*
 * Lists who reacted to a message in a vertical RecyclerView. Its adapter turns each reaction into
 * a fixed-size row showing the user's avatar, nick name and emoji. The adapter reads this view's
 * reactions list directly and resolves users through a UserStorage chosen once from the message's
 * account, dialog and group. While attached, each row listens to its user and to emoji updates and
 * redraws when the avatar or name changes. Tapping a row opens the user's card, subject to group
 * rules.
 */
package com.im.chat.chatwindow.list.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.controller.others.UserStorage;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.contact.ui.usercard.UsercardActivity;
import com.lorrotor.components.ScalarView;

import im.MessageReaction;

import java.util.ArrayList;
import java.util.List;

public class ReactListView extends RecyclerView {
    private final MessageItemModel listContext;
    /**
     * Owned by this view; the adapter reads it for both the item count and the rows.
     */
    private final List<MessageReaction.Reaction> reactions = new ArrayList<>();

    public ReactListView(Context context, MessageItemModel messageItemModelList) {
        super(context);
        listContext = messageItemModelList;
        setAdapter(new ReactionAdapter());
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, false));
    }

    public void setReactions(List<MessageReaction.Reaction> reactions) {
        // Copies the elements in, so later changes to the caller's list do not reach the rows.
        this.reactions.clear();
        this.reactions.addAll(reactions);
    }

    /**
     * Draws the row itself rather than using child views; its size is always getDp230 by getDp44.
     */
    private static class ReactionItemView extends View implements EmojiUpdateListener, UserObject.UserListener {

        private Drawable avatar;
        private UserObject user;
        private Layout nameLayout;
        private Layout nickLayout;

        public ReactionItemView(Context context) {
            super(context);
        }

        private void updateNameLayout() {
            // Rebuilds when there is no layout yet or its text differs from user.getName(). The
            // text placed in it is the nick name, ellipsized to getDp230 minus getDp48 minus
            // getDp44 and passed through emoji replacement.
            if (nameLayout == null || !TextUtils.equals(nameLayout.getText(), user.getName())) {
                // The ellipsis is measured with ScalarView's paint after it is reset and set to
                // getSp16, which matches the layout's text size.
                ScalarView.resetPaint();
                TextPaint textPaint = ScalarView.getPaint();
                textPaint.setTextSize(BaseLayout.getSp16());

                nameLayout = new TextLayoutBuilder()
                        .setText(EmojiUtils2.replaceEmoji(TextUtils.ellipsize(user.getNickName(), textPaint, BaseLayout.getDp230() - BaseLayout.getDp48() - BaseLayout.getDp44(), TextUtils.TruncateAt.END), textPaint))
                        .setTextSize(BaseLayout.getSp16())
                        .setTextColor(getResources().getColor(
                                R.color.color_ff333333_ffffffff))
                        .setWidth(BaseLayout.getDp230() - BaseLayout.getDp48() - BaseLayout.getDp44(), 2)
                        .setSingleLine(true)
                        .setEllipsize(TextUtils.TruncateAt.END)
                        .setShouldCacheLayout(true)
                        .build();
            }
        }

        /**
         * A null user clears the row's content. Each bind registers this row as a listener on the
         * user and removes it from the previous user; onDetachedFromWindow removes it.
         */
        public void bind(UserObject user, String emoji) {
            if (this.user != null && this.user != user) {
                this.user.removeListener(this);
            }
            if (user == null) {
                this.user = null;
                avatar = null;
                nameLayout = null;
                nickLayout = null;
                invalidate();
                return;
            }
            this.user = user;
            user.addListener(this);
            ScalarView.resetPaint();
            ScalarView.getPaint().setTextSize(BaseLayout.getSp18());
            // The emoji layout is built once per bind at getSp18; name updates rebuild only
            // nameLayout.
            nickLayout = new TextLayoutBuilder()
                    .setText(EmojiUtils2.replaceEmoji(emoji, ScalarView.getPaint()))
                    .setTextSize(BaseLayout.getSp18())
                    .build();
            avatar = user.getHead();
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            EmojiUtils2.addUpdateListener(this);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            EmojiUtils2.removeUpdateListener(this);
            if (user != null) {
                user.removeListener(this);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (avatar != null) {
                canvas.save();
                avatar.setBounds(0, 0, BaseLayout.getDp24(), BaseLayout.getDp24());
                // Centres the getDp24 avatar vertically. Subtraction binds tighter than >>, so a
                // getDp44-high row gives (44 − 24) >> 1 = 10 in those units.
                canvas.translate(BaseLayout.getDp16(), getMeasuredHeight() - BaseLayout.getDp24() >> 1);
                avatar.draw(canvas);
                canvas.restore();
            }
            if (user != null) {
                // Building the name lazily here means a bound user always has a layout before the
                // name is drawn.
                updateNameLayout();
            }
            if (nameLayout != null) {
                canvas.save();
                // Clips the name between getDp48 and the emoji's left edge, so a long name never
                // overlaps the emoji.
                canvas.clipRect(BaseLayout.getDp48(), 0, getMeasuredWidth() - BaseLayout.getDp16() - (nickLayout != null ? nickLayout.getWidth() : 0), BaseLayout.getDp44());
                canvas.translate(BaseLayout.getDp48(), getMeasuredHeight() - nameLayout.getHeight() >> 1);
                nameLayout.draw(canvas);
                canvas.restore();
            }
            if (nickLayout != null) {
                canvas.save();
                // Right-aligns the emoji getDp16 in from the row's fixed getDp230 width.
                canvas.translate(BaseLayout.getDp230() - BaseLayout.getDp16() - nickLayout.getWidth(), getMeasuredHeight() - nickLayout.getHeight() >> 1);
                nickLayout.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(BaseLayout.getDp230(), BaseLayout.getDp44());
        }

        @Override
        public void onUpdateHead(int accountId) {
            // Relies on user being non-null; bind removes this listener from a user before
            // replacing it with null or another user.
            this.avatar = user.getHead();
            invalidate();
        }

        @Override
        public void onUpdateIdentityId(int accountId, String identityId) {
            // Identity changes, like note changes below, are handed to UserListenerNotifier rather
            // than handled here.
            UserListenerNotifier.notifyUserIdentity(this, accountId, identityId);
        }

        @Override
        public void onUpdateName(int accountId, CharSequence name) {
            updateNameLayout();
            invalidate();
        }

        @Override
        public void onUpdateNickName(int accountId, CharSequence nickName) {
            UserListenerNotifier.notifyUserNote(this, accountId, nickName);
        }

        @Override
        public void onUpdate2() {
            invalidate();
        }
    }

    private class ReactionAdapter extends Adapter<ReactionAdapter.ReactionViewHolder> {
        private final UserStorage userStorage;

        private ReactionAdapter() {
            // Resolved once, so every row bound later looks users up for the message this adapter
            // was created with.
            this.userStorage = Depot.getInstance(listContext.getAccountId()).getUserStorage(listContext.getDialogId(), listContext.getGroupIdL());
        }

        private void onItemClick(int userId, View view) {
            // In a group, anonymous chats open nothing, and other groups open the card only after
            // the member-view permission check. Outside groups, the card opens by user ID.
            if (listContext.isGroup()) {
                if (listContext.isAnonymous()) {
                    return;
                }
                // The session ID is parsed as an int, so a non-numeric ID throws
                // NumberFormatException here.
                if (GroupPermissionUtils.checkCanViewMember(listContext.getAccountId(), getContext(), Integer.parseInt(ChatMessageUtils.getItemMessage(listContext).getSessionId()), userId, "")) {
                    UsercardActivity.startUsercard(getContext(), userId, listContext.getGroupId(), "group");
                }
            } else {
                UsercardActivity.openUsercardById(getContext(), userId);
            }
        }

        @Override
        public int getItemCount() {
            return reactions.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ReactionViewHolder holder, int position) {
            int userId = reactions.get(position).getUserId();
            UserObject userObject = userStorage.getUserObject(userId, listContext.getGroupId(), BaseLayout.getDp8());
            ((ReactionItemView) holder.itemView).bind(userObject, reactions.get(position).getEmoji());
            // A new listener is set on each bind and captures this position's userId, so recycled
            // rows open the right user.
            holder.itemView.setOnClickListener((v) -> this.onItemClick(userId, v));
        }

        @NonNull
        @Override
        public ReactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // getContext() here is the ReactListView's, because the adapter is an inner class of
            // it.
            return new ReactionViewHolder(new ReactionItemView(getContext()));
        }

        private class ReactionViewHolder extends RecyclerView.ViewHolder {

            public ReactionViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
