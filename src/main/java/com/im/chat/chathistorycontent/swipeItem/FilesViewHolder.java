/*
 * Row holder that keeps the BaseShow item last bound to it, so code that holds only the holder can
 * read that item back.
 */
package com.im.chat.chathistorycontent.swipeItem;

import android.view.View;

import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.common.widget.adapter.BaseViewHolder;

public class FilesViewHolder extends BaseViewHolder {

    private BaseShow show;

    public FilesViewHolder(View itemView) {
        super(itemView);
    }
    public BaseShow getShow() {
        return show;
    }
    public void setShow(BaseShow show) {
        this.show = show;
    }
}
