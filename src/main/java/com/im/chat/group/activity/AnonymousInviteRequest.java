/*
 * Handles the reply to a request for a group's invite tokens, for the group info screen. The reply
 * is parsed from the packet into a ListInviteTokensResp. From it, the first token that is neither
 * additional nor revoked is picked. That token is turned into an invite link inside a one-message
 * text share, and a contact picker is opened with an InviteSelectCallback that sends the share to
 * the chosen contacts. Every failure path logs the cause and shows the same generic data-error
 * toast.
 */
package com.im.chat.group.activity;

import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.model.IContact;
import com.im.search.SelectContactsActivity;

import im.GroupInviteToken;
import im.group.ListInviteTokensResp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AnonymousInviteRequest extends TcpReqObserver<ListInviteTokensResp> {
    /**
     * The owning screen, used for strings, resources, the selfUid that builds the message and
     * link, and as the picker's launch context.
     */
    final GroupInfoActivity groupActivity;

    AnonymousInviteRequest(GroupInfoActivity activity, boolean flag, Object... args) {
        super(flag, args);
        this.groupActivity = activity;
    }

    /**
     * Receives the list from the picker's second callback and does nothing with it.
     */
    private static void ignoreList(List list) {
    }

    @Override
    public void onSuccess(ListInviteTokensResp resp) {
        // A null response is what parseFromPB returns when the packet bytes do not parse.
        if (resp == null) {
            LogUtils.error(GroupInfoActivity.TAG, "anonymousInvite onSuccess: error resp == null");
            PopTipUtils.showShortToast(this.groupActivity.getString(R.string.common_data_error));
            return;
        }
        if (resp.getTokensCount() == 0) {
            LogUtils.error(GroupInfoActivity.TAG, "anonymousInvite onSuccess: error resp.getTokensCount() == 0");
            PopTipUtils.showShortToast(this.groupActivity.getString(R.string.common_data_error));
            return;
        }
        // Scans in server order and keeps the first match. For tokens [additional, revoked (time ≠
        // 0), plain], the third is chosen.
        GroupInviteToken groupInviteToken = null;
        Iterator<GroupInviteToken> it = resp.getTokensList().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            GroupInviteToken next = it.next();
            if (!next.getAdditional() && next.getRevokedTime() == 0) {
                groupInviteToken = next;
                break;
            }
        }
        // Covers both no usable token in the list and a usable token whose string is empty.
        if (groupInviteToken == null || TextUtils.isEmpty(groupInviteToken.getToken())) {
            LogUtils.error(GroupInfoActivity.TAG, "anonymousInvite onSuccess: error mainInvite == null || TextUtils.isEmpty(mainInvite.getToken())");
            PopTipUtils.showShortToast(this.groupActivity.getString(R.string.common_data_error));
            return;
        }
        // One SendMsgData holding one message. This list becomes the share payload that
        // InviteSelectCallback later sends.
        List<MsgManager.SendMsgData> arrayList = new ArrayList<>();
        // The message is created as a P2P "Normal" message against selfUid. Its body is filled in
        // by the next call.
        DefaultImplMessage createMessage = MessageBuilder.getInstance(groupActivity.selfUid).createMessage("", groupActivity.selfUid + "", "", SessionTypeEnum.P2P, "Normal", true);
        // The text body is the invite link built from selfUid and the chosen token string.
        MessageBuilder.getInstance(groupActivity.selfUid).buildTextMessage(createMessage, TeamUtils.buildInviteLink(this.groupActivity.selfUid, groupInviteToken.getToken()));
        MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
        sendMsgData.msgs.add(createMessage);
        arrayList.add(sendMsgData);
        // Opens the contact picker titled with share_to. Picking contacts goes to
        // InviteSelectCallback, which owns arrayList from here on.
        SelectContactsActivity.launchWithTitle(groupActivity, this.groupActivity.getResources().getString(R.string.share_to), new InviteSelectCallback(this, arrayList), new CallbackUtils.Callback2<List<IContact>>() {
            @Override
            public final void onCallBack(List<IContact> obj) {
                AnonymousInviteRequest.ignoreList(obj);
            }
        });
    }

    @Override
    public ListInviteTokensResp parseFromPB(Packet packet) {
        ListInviteTokensResp resp;
        try {
            // Parses the raw content bytes of the packet as a ListInviteTokensResp.
            resp = ListInviteTokensResp.parseFrom(packet.getContent());
        } catch (InvalidProtocolBufferException e) {
            // Malformed bytes are logged and turned into null, so onSuccess reports them as a data
            // error.
            resp = null;
            LogUtils.errorWithThrowable(GroupInfoActivity.TAG, "anonymousInvite parseFromPB: error", e);
        }
        return resp;
    }

    @Override
    public void onError(int code, Packet packet) {
        // The packet's cmd value is mapped to an im.Error to get readable text. That text is only
        // logged; the user sees the generic toast.
        String errorText = TeamUtils.getErrorText(im.Error.valueOf(packet.getCmd()));
        LogUtils.error(GroupInfoActivity.TAG, "anonymousInvite error " + code + " " + errorText);
        PopTipUtils.showShortToast(this.groupActivity.getString(R.string.common_data_error));
    }

    @Override
    public void onException(Throwable throwable, boolean flag) {
        // Only the exception message is logged; the boolean flag is not used.
        String localizedMessage = throwable.getLocalizedMessage();
        LogUtils.error(GroupInfoActivity.TAG, "anonymousInvite onException error " + localizedMessage);
        PopTipUtils.showShortToast(this.groupActivity.getString(R.string.common_data_error));
    }
}
