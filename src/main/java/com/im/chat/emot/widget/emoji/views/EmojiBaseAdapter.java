/*
 * Package-private generic base that the emoji panel's grid adapters extend; its bind override only
 * forwards to BaseRecyclerAdapter, so binding comes from that superclass.
 */
package com.im.chat.emot.widget.emoji.views;

import androidx.annotation.NonNull;

import com.im.common.adapter.BaseRecyclerAdapter;
import com.im.common.adapter.BaseViewHolder2;

abstract class EmojiBaseAdapter<T> extends BaseRecyclerAdapter<T> {

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
