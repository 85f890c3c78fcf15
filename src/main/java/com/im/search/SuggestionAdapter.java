/*
 * Shows search candidates as a horizontal-style list of name and avatar rows backed by the base
 * adapter's data list. Tapping a row hides the keyboard and opens the candidate's conversation. A
 * long press opens a mini chat with a menu, anchored at the row's screen height. When that mini
 * chat later sends its close broadcast for the same dialog, the adapter reports its current item
 * count through the callback given at construction. refreshContact finds a row by contact id and
 * asks the list to redraw it.
 */
package com.im.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.RecentConversationKt;
import com.im.common.activity.BaseUI;
import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.model.SearchCandidate;
import com.lorrotor.ui.fits.FitsMode;

import java.util.ArrayList;

public class SuggestionAdapter extends BaseRecyclerAdapter<SearchCandidate> {
    /**
     * Receives data.size() after a mini chat opened by a long press closes, unless that candidate
     * should be filtered.
     */
    private final CallbackUtils.Callback2<Integer> countCallback;

    public SuggestionAdapter(CallbackUtils.Callback2<Integer> countCallback) {
        this.countCallback = countCallback;
    }

    /**
     * Linear scan comparing contact ids that returns the first match, e.g. ids [5, 9, 5] and 5
     * give 0; no match gives -1.
     */
    private int indexOfContact(long contactId) {
        int size = data.size();
        for (int i = 0; i < size; i++) {
            SearchCandidate searchCandidate = data.get(i);
            if (searchCandidate.getContact().getContactIdL() == contactId) {
                return i;
            }
        }
        return -1;
    }

    public void refreshContact(SearchCandidate searchCandidate) {
        // Looks the row up by contact id rather than by object, so a new candidate instance for
        // the same contact still refreshes its row.
        notifyItemChanged(indexOfContact(searchCandidate.getContact().getContactIdL()));
    }

    /**
     * The count reported is the full list size at close time, e.g. 12 rows report 12; a candidate
     * whose shouldFilter() is true reports nothing.
     */
    private void reportCount(SearchCandidate candidate, String dialogId) {
        if (candidate.shouldFilter()) {
            return;
        }
        countCallback.onCallBack(data.size());
    }

    @Override
    public BaseViewHolder2<SearchCandidate> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same suggestion layout, so viewType plays no part.
        return new SuggestionViewHolder(createView(R.layout.layout_item_suggestion, parent));
    }

    @Override
    public void invokeItemLongClick(int position, View view, SearchCandidate searchCandidate) {

        Conversation conversation = searchCandidate.getConversation();
        // Only candidates with a conversation can open the mini chat; others ignore the long
        // press.
        if (conversation == null) return;

        // Screen coordinates of the pressed row; only the y value, location[1], is passed on as
        // the mini chat's anchor.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Menu entries are handed over as plain integers in the order they are added here.
        ArrayList<Integer> orgMenus = new ArrayList<>();
        orgMenus.add(8);
        orgMenus.add(0);
        orgMenus.add(7);
        orgMenus.add(2);
        orgMenus.add(3);
        // Entry 5 is added only when the conversation's status update time is positive.
        if (conversation.getStatusUpdateTime() > 0) {
            orgMenus.add(5);
        }
        // The cast expects the row view's context to be an Activity. The close receiver is
        // registered only when openChatWithMenu returns true, so a refused open leaves no receiver
        // behind.
        if (MiniChatActivity.openChatWithMenu(CurrentUser.getUserId(), (Activity) view.getContext(), conversation.getNormalizedDialogId(), location[1], FitsMode.SCALE_MIN, orgMenus, null)) {
            registerCloseReceiver(conversation.getNormalizedDialogId(), dialogId -> reportCount(searchCandidate, dialogId));
        }
    }

    /**
     * Calls the listener once, when the mini chat window of the given dialog is closed.
     *
     * @param dialogId dialog whose close broadcast is awaited
     */
    private static void registerCloseReceiver(final String dialogId, MiniChatActivity.OnCloseListener listener) {
        // A null listener means there is nothing to notify, so no receiver is registered.
        if (listener == null) return;
        // Registered with the application context's local broadcast manager; it stays registered
        // until a broadcast with a matching dialog id arrives, and broadcasts for other dialogs
        // leave it in place.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ApplicationUtil.getContext());
        lbm.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String id = intent.getStringExtra("dialog_id");
                // TextUtils.equals treats two nulls as equal, so a null dialogId matches a
                // broadcast that lacks the extra.
                if (TextUtils.equals(dialogId, id)) {
                    listener.onClose(dialogId);
                    // Unregistering inside onReceive makes the listener fire at most once per
                    // registration.
                    lbm.unregisterReceiver(this);
                }
            }
        }, new IntentFilter("MiniChatActivityclose"));
    }

    /**
     * Binds one candidate to a name and avatar, and opens its conversation on tap.
     */
    private static class SuggestionViewHolder extends BaseViewHolder2<SearchCandidate> {
        TextView nameView;
        HeadImageView avatarView;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView(View itemView) {
            avatarView = itemView.findViewById(R.id.head_view);
            // The name view id is read from a different R class than the avatar id.
            nameView = itemView.findViewById(com.dorlalor.im.R.id.name_view);
        }

        @Override
        public void bindData(int position, SearchCandidate searchCandidate) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Only the first row gets the common left margin. The others are set back to 0, which
            // matters because holders are recycled between positions.
            layoutParams.leftMargin = position == 0 ? ApplicationUtil.getDimensionInt(R.dimen.common_margin_left_right) : 0;

            ContactBean contactBean = searchCandidate.getContact();
            String displayName = contactBean.getDisplayName();
            // Falls back to the phone number when the display name is null or empty.
            if (TextUtils.isEmpty(displayName)) {
                displayName = contactBean.getPhone();
            }
            nameView.setText(EmojiTextHelper.toSpannable(displayName));


            // The signed-in user's own row shows a fixed drawable instead of a loaded avatar.
            if (contactBean.getContactIdL() == CurrentUser.getUserId()) {
                avatarView.setImageResource(R.drawable.im_contact_self);
            } else {
                // Avatar loading gets the raw display name, not the phone fallback, plus a flag
                // that is true when the contact type equals 3.
                ConversationManager.loadAvatarWithName(avatarView, contactBean.getContactId(), contactBean.getDisplayName()
                        , contactBean.getContactType() == 3);
            }
        }

        @Override
        public void dispatchClick(View itemView, SearchCandidate searchCandidate) {
            // Drops rapid repeat taps before any work is done.
            if (NoDoubleClickUtils.isDoubleClick()) return;

            Conversation conversation = searchCandidate.getConversation();
            if (conversation == null) return;

            // Only a BaseUI host can hide the keyboard and open the conversation; taps in other
            // contexts are ignored.
            if (getContext4() instanceof BaseUI) {
                KeyboardUtils.hideSoftInput(((BaseUI) getContext4()).getWindow());
                RecentConversationKt.openConversation(conversation, (BaseUI) getContext4());
            }
        }
    }

}
