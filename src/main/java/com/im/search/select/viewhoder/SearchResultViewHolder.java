/*
 * Binds a conversation search result in the selector list. It sets the head image, a name measured
 * with the name view's paint, the show message as hint, and a pin background from the conversation
 * store. It then loads the conversation asynchronously and, once one comes back, adds top
 * drawables next to the name. The select icon is always visible, and its state follows
 * SelectorCallback.canSelect.
 */
package com.im.search.select.viewhoder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.search.select.SelectorCallback;
import com.im.search.select.bean.SearchResultData;

public class SearchResultViewHolder extends BaseViewHolder2<MultiItem<SearchResultData>> {

    private final SelectorCallback selectController;
    protected ImageView selectIcon;
    protected HeadImageView headView;
    protected TextView nameView;
    protected TextView hintView;

    public SearchResultViewHolder(SelectorCallback selectController, ViewGroup viewGroup) {
        super(ViewUtils.inflateView(R.layout.layout_selectable_contact, viewGroup));
        this.selectController = selectController;
    }

    private void bindAvatar(MultiItem<SearchResultData> item, Conversation conversation) {
        // Only adds the top drawables to the name view, and only when the load returned a
        // conversation. They are read from the item's own conversation.
        if (conversation != null) {
            ConversationManager.bindTopDrawables(item.getData().getConversation(), nameView);
        }
    }

    @Override
    public void bindData(int position, MultiItem<SearchResultData> item) {
        setThrottleDisabled(true);
        updateSelectState();

        item.getData().loadHead(headView);
        // getShowName takes the text paint, so the shown name can depend on the view's text
        // measurements.
        nameView.setText(data.getData().getShowName(nameView.getPaint()));
        hintView.setText(data.getData().getShowMessage());
        // The item's conversation must be non-null, since its user id selects the store and router
        // below.
        Conversation conversation = item.getData().getConversation();

        if (ConversationRouter.getConversationStore(conversation.getUserId()).getPinManager().isPinned(item.getData().getDialogId())) {
            itemView.setBackgroundResource(R.color.pin_item_bg);
        } else {
            itemView.setBackgroundResource(R.drawable.im_touch_bg);
        }
        ConversationRouter.getInstance(conversation.getUserId()).loadConversation(item.getData().getDialogId(), conversation.isTopicCategoryDialog(), conv -> bindAvatar(item, conv));
    }

    @Override
    public void dispatchClick(View v, MultiItem<SearchResultData> item) {
        // A click redraws the icon only when the callback reports the item as selected.
        if (selectController.isSelected(data.getData())) {
            updateSelectState();
        }
    }


    protected void updateSelectState() {
        selectIcon.setVisibility(View.VISIBLE);
        selectIcon.setSelected(selectController.canSelect(data.getData()));
    }

    @Override
    public void initView(View view) {
        selectIcon = view.findViewById(R.id.select_iv);
        headView = view.findViewById(R.id.img_head);
        nameView = view.findViewById(R.id.name_tv);
        hintView = view.findViewById(R.id.hint_tv);
    }
}
