/*
 * Row of the unread list that, on each bind, also asks LastSeenManager for the user's last-seen
 * state, answered through a callback tied to this binding.
 */
package com.im.chat.chatwindow;

import android.view.View;

import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.contact.LastSeenManager;
import com.im.main.CurrentUser;

class UnreadViewHolder extends ReceiptActivity.ViewHolder
{
    final ReceiptActivity.UnreadAdapter adapter;

    UnreadViewHolder(ReceiptActivity.UnreadAdapter adapter, View itemView)
    {
        // The inner ViewHolder needs an enclosing ReceiptActivity, taken here from the adapter.
        adapter.activity.super(itemView);
        this.adapter = adapter;
    }

    @Override
    void bind(UserObject user)
    {
        super.bind(user);
        LastSeenManager.getInstance(CurrentUser.getUserId()).queryOrFetch(false, user.getUserId(), null, null, new UnreadLastSeenCallback(this, user));
    }
}
