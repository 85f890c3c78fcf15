/*
 * Placeholder row holder that shows its given view unchanged; binding and view setup do nothing.
 */
package com.im.chat.emot.widget.emoji.holder;

import android.view.View;

import com.im.common.adapter.BaseViewHolder2;

public class EmptyHolder extends BaseViewHolder2<Object> {

    public EmptyHolder(View itemView) {
        super(itemView, false, false);
    }

    @Override
    public void bindData(int position, Object data) {

    }

    @Override
    public void initView(View itemView) {

    }
}
