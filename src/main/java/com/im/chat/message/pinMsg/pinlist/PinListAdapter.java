/*
 * Turns each pinned-message row's view type into a holder for the pin list. The base adapter
 * supplies the rows, reads each row's cached viewType for getItemViewType, binds the holder and
 * wires clicks, so this class only builds holders. Most types share one common row layout and
 * differ only in the holder class that fills it. Types that match no case fall back to a generic
 * holder, so an unexpected value still renders a row.
 */
package com.im.chat.message.pinMsg.pinlist;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseListAdapter;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseViewHolder2;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.AudioCallHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.AudioHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.BusinessCardHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.DeletedHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.EmptyHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.FileHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.ImageHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.LocationHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.PdfFileHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.PinViewTypes;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.PollHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.PollSummaryHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.PollTextHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.StickerItemHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.TextItemHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.UnknownItemHolder;
import com.im.chat.message.pinMsg.pinlist.baseui.holders.VideoItemHolder;

public class PinListAdapter extends BaseListAdapter<PinListItem> {

    public PinListAdapter(ItemActionListener listener) {
        super(listener);
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Shared row layout, used by every holder except the type 101 one below.
        int resId = R.layout.pin_list_item_common;

        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View v = inflate2(resId,parent);

        if(viewType == PinViewTypes.TEXT) {
            return new TextItemHolder(v);
        } else if(viewType == PinViewTypes.IMAGE) {
            return new ImageHolder(v);
        }else if(viewType == PinViewTypes.AUDIO) {
            return new AudioHolder(v);
        } else if(viewType == PinViewTypes.VIDEO) {
            return new VideoItemHolder(v);
        }else if(viewType == PinViewTypes.LOCATION) {
            return new LocationHolder(v);
        }else if(viewType == 100) {
            return new PdfFileHolder(v);
        }else if(viewType == PinViewTypes.FILE) {
            return new FileHolder(v);
        }else if(viewType == PinViewTypes.AUDIO_CALL) {
            return new AudioCallHolder(v);
        } else if(viewType == PinViewTypes.STICKER) {
            return new StickerItemHolder(v);
        }else if(viewType == PinViewTypes.BUSINESS_CARD) {
            return new BusinessCardHolder(v);
        } else if(viewType == PinViewTypes.POLL) {
            return new PollTextHolder(v);
        } else if(viewType == PinViewTypes.LOTTERY) {
            return new PollSummaryHolder(v);
        } else if(viewType == PinViewTypes.COMBINED) {
            return new PollHolder(v);
        }else if( viewType == 101) {
            return new EmptyHolder(inflate2(R.layout.pin_list_item_no_permission,parent));
        } else if(viewType == 102) {
            return new DeletedHolder(v);
        }else {
            return new UnknownItemHolder(v);
        }

    }


}
