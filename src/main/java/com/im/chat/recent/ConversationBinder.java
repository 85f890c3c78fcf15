package com.im.chat.recent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 会话列表项绑定工具类。
 */
public final class ConversationBinder {

    // 空实现
    public static void bindItemViewHolder(ConversationCallback c, RecyclerView.ViewHolder holder) {
    }



}
