/*
 * Share action of the anonymous-group success dialog. On a debounced click it builds one P2P text
 * message whose body is the invite link and wraps it in a single SendMsgData. It then opens
 * SelectContactsActivity titled with the share-to string. Picked contacts go to
 * ShareContactsHandler, which confirms and sends this list, while EmptyShareCallback discards the
 * picker's own result.
 */
package com.im.chat.group.ui;

import android.text.TextUtils;
import android.view.View;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.search.SelectContactsActivity;

import java.util.ArrayList;
import java.util.List;

 class ShareLinkClickListener extends DebouncedClickListener {
    final AnonyCreateSuccessDialog dialog;
    ShareLinkClickListener(AnonyCreateSuccessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onSafeClick(View v) {
        List sendList = new ArrayList();
        MessageBuilder builder = MessageBuilder.getInstance(dialog.userId);
        DefaultImplMessage msg = builder.createMessage("", dialog.userId + "", "", SessionTypeEnum.P2P, "Normal", true);
        builder.buildTextMessage(msg, dialog.link);
        // 为链接设置预览信息
        if (!TextUtils.isEmpty(dialog.link)) {
            // The preview span covers the whole body, so a 40-character link gets the range 0 to
            // 40.
            msg.setLinkPreViewInfo(new LinkPreviewInfo(dialog.link, 0, dialog.link.length()));
        }

        MsgManager.SendMsgData data = new MsgManager.SendMsgData();
        data.msgs.add(msg);
        sendList.add(data);
        SelectContactsActivity.launchWithTitle(dialog.getContext(), ApplicationUtil.getResources2().getString(R.string.share_to), new ShareContactsHandler(ShareLinkClickListener.this, sendList), new EmptyShareCallback(this));
    }
}
