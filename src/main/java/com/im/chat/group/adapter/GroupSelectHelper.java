/*
 * Static helper class exposing notifyItemClick for a selection listener and position.
 */
package com.im.chat.group.adapter;

public final class GroupSelectHelper {

    public static void notifyItemClick(GroupSelectAdapter.OnItemClickListener listener, int position) {

    }
}
