package com.im.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.chat.recent.unread.UnreadCallbacks;
import com.im.chat.recent.unread.UnreadManager;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.search.model.SearchResult;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;
import com.lorrotor.ui.fits.FitsMode;

import java.util.List;

/**
 * 搜索结果viewHolder
 */

public class SearchResultViewHolder extends BaseViewHolder2<MultiItem<SearchResult>> implements
        OnColorChangedListener, DialogChangeListeners.TopicCategoryOrderListener,
        DialogChangeListeners.ArchiveListener, DialogChangeListeners.ScreenShotListener,
        DialogChangeListeners.TopicUnreadMutedListener, DialogChangeListeners.SecuredListener {

    //头像
    HeadImageView avatarView;
    //名字
    TextView nameView;
    //消息
    TextView messageView;
    //分割线
    View lineView;
    //未读消息
    TextView unreadView;
    /**
     * Stored in a field so that subscribing and unsubscribing can use the same listener reference.
     */
    UnreadCallbacks.UnreadCountListener unreadListener;

    /**
     * Passed to getShowMessage on every bind, so it must be set before binding.
     */
    private int matchMode = 0;

    public SearchResultViewHolder(View view) {
        super(view);
        unreadListener = this::onUnreadCount;
    }

    private void onUnreadCount(int count) {
        bindUnreadBadge();
    }

    /**
     * Callback for an async name load. The name is always cached on the result, but the text is
     * set only if the view's tag, set in bindName, still matches this conversation. A recycled
     * view therefore never shows another row's name.
     */
    private static void applyResultName(SearchResult result, TextView view, Conversation conversation, String displayName) {
        if (TextUtils.isEmpty(displayName)) {
            return;
        }

        result.setName(displayName);

        if (!TextUtils.equals((String)view.getTag(), conversation.getNormalizedDialogId())) {
            return;
        }

        view.setText(displayName);
    }

    /**
     * Conversations flagged isHasMessage show a toast instead of running the result's click
     * action.
     */
    public static void openResult(Context context, long uid, MultiItem<SearchResult> item) {
        SearchResult searchResult = item.getData();
        if(searchResult.getConversation().isHasMessage()){
            PopTipUtils.showShortToast(ApplicationUtil.getResString(R.string.chat_net_FORBIDDEN));
            return;
        }
        searchResult.clickAction(context, uid);
    }

    //设置名字
    private void bindName(TextView nameView, SearchResult data) {
        // The tag is set before any async load so that applyResultName can tell whether this view
        // was rebound.
        nameView.setTag(data.getDialogId());

        // A known name is shown at once, fitted to the view's paint.
        if (!TextUtils.isEmpty(data.getName())) {
            String showName = data.getShowName(nameView.getPaint());
            nameView.setText(showName);

            return;
        }

        Conversation conversation = data.getConversation();
        ConversationManager.loadDisplayName(conversation, (s) -> applyResultName(data, nameView, conversation, s));
    }

    private void bindUnreadBadge() {
        Conversation conversation = getItemData().getData().getConversation();
        // Top conversations show an "@" badge in the theme color with no padding, whatever the
        // unread count.
        if(ConversationRouter.getInstance(conversation.getUserId()).isTop(conversation)) {
            unreadView.setVisibility(View.VISIBLE);
            unreadView.setPadding(0, 0 , 0 ,0);
            unreadView.setText("@");
            ViewUtils.setBackgroundTint(unreadView,
                    SettingManager.getInstance(conversation.getUserId()).getThemeColor());
        } else {
            // Muted conversations get the prompt-text color instead of the theme color.
            ViewUtils.setBackgroundTint(unreadView, conversation.isMutedEffective() ? ApplicationUtil.getColor(R.color.edit_prompt_text) :
                    SettingManager.getInstance(conversation.getUserId()).getThemeColor());
            unreadView.setVisibility(conversation.hasUnreadMessages() ? View.VISIBLE : View.GONE);
            // Counts of 10 or more get horizontal padding so that two or more digits fit.
            int padding = conversation.getUnreadCount() < 10 ? 0 : ApplicationUtil.getDimensionInt(R.dimen.dp_6);
            unreadView.setPadding(padding, 0, padding, 0);
            unreadView.setText(RecentConversationKt.getUnreadBadgeText(conversation));
        }
    }

    /**
     * Registers for unread counts, dialog changes and theme color while the view is attached.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        UnreadManager.getInstance(stamp).subscribeUnread(getItemData().getData().getDialogId(),
                true, unreadListener);
        ConversationRouter.getInstance(stamp).addObserver(getItemData().getData().getDialogId(),
                true, this);
        SettingManager.getInstance(stamp).addRefreshColorThemeListener(this, true);
    }

    @Override
    public void onCategoryOrderChanged(String categoryId, List<Integer> subDialogIds) {
        bindUnreadBadge();
    }

    @Override
    public void onDetached() {
        super.onDetached();
        UnreadManager.getInstance(stamp).unsubscribeUnread(getItemData().getData().getDialogId(),
                true, unreadListener);
        ConversationRouter.getInstance(stamp).removeObserver(getItemData().getData().getDialogId(),
                true, this);
        SettingManager.getInstance(stamp).removeRefreshColorThemeListener(this);
    }

    @Override
    public void onColorChanged(int themeColor) {
        // A theme change only retints the badge, and does nothing when the conversation is null.
        Conversation conversation = getItemData().getData().getConversation();
        if(conversation != null) {
            ViewUtils.setBackgroundTint(unreadView, conversation.isMutedState() ?
                    ApplicationUtil.getColor(R.color.edit_prompt_text) : themeColor);
        }
    }

    @Override
    public void onArchiveChanged(String dialogId, boolean isArchived) {
        ConversationManager.bindTopDrawables(getItemData().getData().getConversation(), nameView);
    }

    @Override
    public void bindData(int position, MultiItem<SearchResult> item) {
        SearchResult searchResult = item.getData();
        //设置分割线是否隐藏
        lineView.setVisibility(searchResult.isShowLine() ? View.VISIBLE : View.GONE);
        //模糊设置消息
        final CharSequence showMessage = searchResult.getShowMessage(messageView.getPaint(), matchMode);
        messageView.setVisibility(TextUtils.isEmpty(showMessage) ? View.GONE : View.VISIBLE);
        messageView.setText(showMessage);
        Conversation conversation = searchResult.getConversation();
        // Binding the name sets the view tag, which async name loads later compare against.
        bindName(nameView,searchResult);
        //设置会话未读消息
        bindUnreadBadge();
        //设置头像
        if(conversation.isSelfChat()) {
            avatarView.setImageResourceRestData(R.drawable.im_contact_self);
        } else {
            ConversationManager.loadAvatarWithName(avatarView, conversation.getReadTime() + "", searchResult.getName(),
                    conversation.isGroupChat());
        }

        ConversationManager.bindTopDrawables(conversation, nameView);
    }

    @Override
    public void onSecuredChanged(String dialogId, boolean isSecured) {
        ConversationManager.bindTopDrawables(getItemData().getData().getConversation(), nameView);
        bindUnreadBadge();
    }

    @Override
    public void dispatchClick(View v, MultiItem<SearchResult> item) {
        openResult(v.getContext(), stamp, item);
    }

    @Override
    public void dispatchLongClick(View v, MultiItem<SearchResult> item) {
        Conversation conversation = item.getData().getConversation();
        // A null conversation is treated as not a topic category.
        boolean isTopicCategory = conversation != null ? conversation.isTopicCategoryDialog() : false;
        if(isTopicCategory) {
            // The context must be an Activity, because both open calls cast it.
            MiniChatActivity.openChatFromView(CurrentUser.getUserId(), (Activity) v.getContext(), item.getData().getDialogId(), v, FitsMode.SCALE_MIN, "All" ,1);
        }else {
            MiniChatActivity.openTopicChat(CurrentUser.getUserId(), (Activity) v.getContext(), item.getData().getDialogId(), v);
        }
    }

    public void setMatchMode(int matchMode) {
        this.matchMode = matchMode;
    }

    @Override
    public void onTopicUnreadMutedChanged(String dialogId, boolean unreadMuted) {
        ConversationManager.bindTopDrawables(getItemData().getData().getConversation(), nameView);
        bindUnreadBadge();
    }

    @Override
    public void onScreenShotEnableChanged(String conversationId, boolean onAble) {
        ConversationManager.bindTopDrawables(getItemData().getData().getConversation(), nameView);
    }

    @Override
    public void initView(final View root) {
        //头像
        this.avatarView = root.findViewById(R.id.img_head);

        //名字
        this.nameView = root.findViewById(R.id.name_tv);
        //消息
        this.messageView = root.findViewById(R.id.message_tv);
        //分割线
        this.lineView = root.findViewById(R.id.line_v);
        //未读消息
        this.unreadView = root.findViewById(R.id.unread_count);

        attachLongClickListener(root);
    }
}
