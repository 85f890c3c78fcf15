/*
 * Receives last-seen results for one unread row and writes them into its seen text. An online user
 * gets the theme color, anyone else the prompt color, and no result shows the undefined string.
 * Each callback keeps the holder and the user it was asked for, so a late answer for a holder
 * since bound to someone else is dropped. Errors are only logged.
 */
package com.im.chat.chatwindow;

import com.im.R;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.contact.ContactLogger;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactTag;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.UserLastSeen;

import java.util.List;

class UnreadLastSeenCallback implements LastSeenManager.LastSeenCallback
{
    final UnreadViewHolder holder;
    final UserObject user;

    UnreadLastSeenCallback(UnreadViewHolder holder, UserObject user)
    {
        this.holder = holder;
        this.user = user;
    }

    private void updateLastSeen(List<UserLastSeen> lastSeens)
    {
        // Results can arrive after the row or the activity is gone, or after the row was bound to
        // another user; the update is skipped then.
        if (holder.userObject != user || holder.mTvSeen == null || holder.itemView == null || holder.adapter.activity.isDestroyed() || holder.adapter.activity.isFinishing())
            return;

        // Only the first entry is used; a null or empty list falls back to the undefined text in
        // the prompt color.
        UserLastSeen lastSeen = (lastSeens == null || lastSeens.isEmpty()) ? null : lastSeens.get(0);
        holder.mTvSeen.setTextColor(lastSeen != null && lastSeen.getType() == UserLastSeen.Type.ONLINE ? SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor() : holder.itemView.getResources().getColor(R.color.prompt_text));
        holder.mTvSeen.setText(lastSeen != null ? LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType()) : holder.itemView.getResources().getString(R.string.str_undef));
    }

    /**
     * Errors are logged only and leave the row's text unchanged.
     */
    @Override
    public void onError4(int errno, String error, Object tag)
    {
        ContactLogger.log(this, errno, error, tag);
    }

    @Override
    public void onContactsReady(List<ContactTag> contacts, Object tag)
    {

    }

    @Override
    public void onLastSeenReady(List<UserLastSeen> lastSeens, Object tag)
    {
        updateLastSeen(lastSeens);
    }

    /**
     * A message callback shows the undefined state.
     */
    @Override
    public void onMessage(String msg, Object tag)
    {
        updateLastSeen(null);
    }
}
