/*
 * Header row holder that finds the title text and delete icon views and, on bind, shows the item's
 * title. The delete icon is left unchanged here.
 */
package com.im.chat.emot.widget.emoji.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlalor.im.R;
import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.common.adapter.BaseViewHolder2;

public class TitleHolder extends BaseViewHolder2<EmojiItem> {

    public TextView titleView;
    public ImageView deleteView;

    public TitleHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.tv_title);
        this.deleteView = itemView.findViewById(R.id.iv_delete);
    }

    @Override
    public void bindData(int position, EmojiItem data) {
        TextView tvTitle = this.itemView.findViewById(R.id.tv_title);
        tvTitle.setText(data.title);
    }

    @Override
    public void initView(View itemView) {

    }
}
