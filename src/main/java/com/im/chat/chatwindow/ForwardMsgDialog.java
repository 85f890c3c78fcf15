/*
 * Drives forwarding of chat messages. The static entry points wrap the messages as
 * MsgManager.SendMsgData and open SelectContactsActivity with a contact filter and two callbacks.
 * The first callback shows this ShareDialog subclass as a preview for the chosen contacts.
 * Confirming or silencing in the preview writes the forward options into a SpreStorage, and the
 * second callback reads that storage in dispatchForwardResult to send either a share copy or a
 * plain forward, then notifies the ForwardCallback. analyzeMessages classifies the messages once
 * per preview, and its result sets the preview's starting copy, check and OK-button state.
 */
package com.im.chat.chatwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.others.SpreStorage;
import com.im.chat.chatwindow.widgets.ForwardCombinedContentView;
import com.im.chat.chatwindow.widgets.ForwardContentView;
import com.im.chat.chatwindow.widgets.panels.input.slowsend.SlowSendManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.ActivityStack;
import com.im.common.widget.segment.Segmenter;
import com.im.contact.GroupManager;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.im.search.SelectContactsActivity;
import com.im.search.model.FilterParam;

import app.item.Item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Preview dialog shown after contacts are picked; sendType decides whether a segmenter chooses
 * between the plain and combined views or one view is built directly into containerView.
 */
public class ForwardMsgDialog extends ShareDialog
{
    /**
     * Views keyed by segment position, 0 for the plain view and 1 for the combined one, so
     * switching segments reuses a view that was built once.
     */
    Map<Integer, ForwardContentView> contentViewCache = new HashMap<>();
    /**
     * Messages shown in the current content view; refreshContent pushes them into whichever view
     * is current.
     */
    private List<MsgManager.SendMsgData> messages;

    /**
     * Set in showForwardDialog: TYPE_DEFAULT shows the segmenter, and the other two types build
     * one fixed view in initContent.
     */
    @SendType
    private final int sendType;
    /**
     * True while the combined view is shown; the confirm handlers skip the slow-send check and
     * store combined sending when it is set.
     */
    private boolean combinedMode;
    private ForwardContentView contentView;
    /**
     * Holds the media count from analyzeMessages; the forward-as-copy option is shown only when it
     * is at most COMBINED_THRESHOLD, so 21 media messages hide it.
     */
    final int forwardCount;
    private static final int COMBINED_THRESHOLD = 20;


    private ForwardMsgDialog(Context context, List<IContact> contactList, @SendType int sendType, int forwardCount)
    {
        super(context, contactList);
        this.sendType = sendType;
        this.forwardCount = forwardCount;
    }

    /**
     * Wraps each message in its own SendMsgData, so three messages give three entries of one
     * message each.
     */
    private static List<MsgManager.SendMsgData> toSendDataList(List<DefaultImplMessage> msgs)
    {
        List<MsgManager.SendMsgData> list = new ArrayList<>();
        for (DefaultImplMessage msg : msgs) {
            MsgManager.SendMsgData data = new MsgManager.SendMsgData();
            List<DefaultImplMessage> innerList = new ArrayList<>();
            innerList.add(msg);
            data.msgs = innerList;
            list.add(data);
        }
        return list;
    }

    /**
     * Counts messages for the contact limit. With several entries, each entry counts once. With
     * one entry, its combined children take precedence over its plain msgs, and an entry with
     * neither counts zero. The single-entry branch reads element 0, so the list is expected to
     * hold at least one entry.
     */
    private static int countForwardMessages(List<MsgManager.SendMsgData> data)
    {
        if (data.size() > 1) {
            return data.size();
        } else {
            if (data.get(0).combinedChildDatas != null) {
                return data.get(0).combinedChildDatas.size();
            } else if (data.get(0).msgs != null) {
                return data.get(0).msgs.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Result of one pass over the messages; the three Allowed flags start true and are only
     * cleared, while hasPoll and hasUnsupported start false and are only set.
     */
    private static class ForwardAnalysis
    {
        /**
         * Set once any source message sits in an anonymous group.
         */
        public boolean allAnonymous;
        /**
         * Replaced by the userId of each scanned message, so after analysis it holds the last
         * message's user; with no messages it keeps the current user.
         */
        public long userId = CurrentUser.getUserId();

        // 标识每种转发模式是否合法
        public boolean separateAllowed = true;
        public boolean lotteryAllowed = true;
        public boolean silentAllowed = true;
        public boolean hasPoll = false;
        public boolean hasUnsupported = false;

        /**
         * Counts image, audio, video and file messages; passed to the dialog as forwardCount.
         */
        public int mediaCount = 0;
    }

    /**
     * Classifies every message in one pass. A lottery clears lotteryAllowed. A poll clears
     * separateAllowed, sets hasPoll and keeps silentAllowed only while every poll so far is itself
     * a forward. Any other type sets hasUnsupported and clears all three Allowed flags. Entries
     * with null msgs are skipped.
     */
    private static ForwardAnalysis analyzeMessages(List<MsgManager.SendMsgData> messages)
    {
        ForwardAnalysis info = new ForwardAnalysis();
        for (MsgManager.SendMsgData data : messages) {
            if (data.msgs == null) continue;
            // Group lookups run once per distinct session id within an entry; the set is rebuilt
            // for every entry, so the same session can be looked up again in a later entry.
            Set<String> sessionOK = new HashSet<>();
            for (DefaultImplMessage msg : data.msgs) {
                if (isMediaMessage(msg)) {
                    info.mediaCount++;
                }

                info.userId = msg.userId;
                boolean isLottery = isLotteryMessage(msg);
                if (isLottery) {
                    info.lotteryAllowed = false;
                } else if (isPollMessage(msg)) {
                    info.separateAllowed = false;
                    info.hasPoll = true;
                    // Once one poll is not a forward, silentAllowed stays false for the rest of
                    // the scan.
                    if (info.silentAllowed) {
                        info.silentAllowed = isForwardedPoll(msg);
                    }
                } else {
                    info.hasUnsupported = true;
                    info.lotteryAllowed = false;
                    info.silentAllowed = false;
                    info.separateAllowed = false;
                }

                // Skipped once anonymity is found; the session id is parsed as a long group id, so
                // it must be numeric text.
                if (!info.allAnonymous && !sessionOK.contains(msg.getSessionId())) {
                    IMTeam group = GroupManager.getInstance().getGroup(msg.userId, Long.parseLong(msg.getSessionId()));
                    if (group != null && group.isAnonymous()) {
                        info.allAnonymous = true;
                    }
                    sessionOK.add(msg.getSessionId());
                }
            }
        }
        return info;
    }

    /**
     * A single entry or more than 200 entries forces separate sending, as does any entry whose
     * first message is itself a combined message. Anything else, such as 5 plain entries, gets
     * TYPE_DEFAULT and lets the user choose.
     */
    @SendType
    public static int getSendType(Collection<MsgManager.SendMsgData> messages)
    {
        if (messages.size() == 1 || messages.size() > 200) {
            return SendType.TYPE_SEPARATE;
        }
        for (MsgManager.SendMsgData data : messages) {
            if (data.msgs != null && !data.msgs.isEmpty() && data.getFirstMsg().getMsgTypeEnum() == MsgTypeEnum.combined)
            {
                return SendType.TYPE_SEPARATE;
            }
        }
        return SendType.TYPE_DEFAULT;
    }

    private static boolean isMediaMessage(DefaultImplMessage msg)
    {
        return msg.getMsgTypeEnum() == MsgTypeEnum.image || msg.getMsgTypeEnum() == MsgTypeEnum.audio || msg.getMsgTypeEnum() == MsgTypeEnum.video || msg.getMsgTypeEnum() == MsgTypeEnum.file;
    }

    /**
     * True only when every target resolves to an existing anonymous group; one missing or
     * non-anonymous group stops the loop, and an empty collection yields true.
     */
    private static boolean allContactsAnonymous(long userId, Collection<IContact> targets)
    {
        boolean allAnonymous = true;
        for (IContact target : targets) {
            IMTeam group = GroupManager.getInstance().getGroup(userId, Long.parseLong(target.getContactId()));
            if (group == null) {
                allAnonymous = false;
                break;
            }
            if (!group.isAnonymous()) {
                allAnonymous = false;
                break;
            }
        }
        return allAnonymous;
    }

    /**
     * A poll that was itself forwarded; decides whether silent sending stays allowed for polls.
     */
    private static boolean isForwardedPoll(DefaultImplMessage msg)
    {
        return msg.getMsgTypeEnum() == MsgTypeEnum.poll && msg.isForward();
    }

    /**
     * Applies only to a single target of contact type 3. Its id is parsed as the group id, and its
     * dialog id is used as the parent id when it is a SearchContactItem, otherwise an empty
     * string. Returns true as soon as canSendBatch returns true for any entry; the preview
     * handlers then return without saving settings or calling back.
     */
    private static boolean isSlowSendBlocked(long userId, List<MsgManager.SendMsgData> messages,
                                             List<IContact> targets, String text)
    {
        if (targets.size() == 1 && (targets.get(0).getContactType() == 3)) {
            long groupId = Long.parseLong(targets.get(0).getContactId());
            String parentId = targets.get(0) instanceof SearchContactItem ?
                    ((SearchContactItem) targets.get(0)).getDialogId() : "";
            for (MsgManager.SendMsgData data : messages) {
                boolean ok = SlowSendManager.getInstance(userId)
                        .canSendBatch(groupId, parentId, data.msgs, text);
                if (ok) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isLotteryMessage(DefaultImplMessage msg)
    {
        return msg.getMsgTypeEnum() == MsgTypeEnum.lottery;
    }

    /**
     * True for a single target whose group is missing or anonymous; more than one target yields
     * false.
     */
    private static boolean isSingleAnonymousGroup(long userId, List<IContact> targets)
    {
        if (targets.size() == 1) {
            IContact contact = targets.get(0);
            IMTeam group = GroupManager.getInstance().getGroup(userId, Long.parseLong(contact.getContactId()));
            return group == null || group.isAnonymous();
        }
        return false;
    }

    /**
     * True when the only target's contact id equals the current user's id string.
     */
    private static boolean isSelfChat(List<IContact> targets)
    {
        return targets.size() == 1 && TextUtils.equals(targets.get(0).getContactId(), CurrentUser.getUserIdStr());
    }

    private static boolean isPollMessage(DefaultImplMessage msg)
    {
        return msg.getMsgTypeEnum() == MsgTypeEnum.poll;
    }

    /**
     * Checks only a single target: true when its conversation exists and has unread mentions,
     * which makes the preview disable its OK button.
     */
    private static boolean hasUnreadConversation(long userId, List<IContact> targets)
    {
        boolean result = false;
        if (targets.size() == 1) {  // 仅对单会话有效
            IContact contact = targets.get(0);
            Conversation conv = ConversationRouter.getInstance(userId)
                    .findByIdOrNull(Long.parseLong(contact.getContactId()), false);
            if (conv != null && conv.getUnreadMentionCount() > 0)
                result = true;
        }
        return result;
    }

    /**
     * Selection callback of startForwardFlow; passes destStack through to the preview.
     */
    private static void forwardWithSelection(List messages, int sendType, List destStack,
                                             Context context, List contacts, CallbackUtils.Callback2 callback)
    {
        showForwardDialog(messages, sendType, contacts, context, destStack, callback);
    }

    private static void showForwardSuccess()
    {
        PopTipUtils.showShortToastRes(R.string.media_forward_ok);
    }

    /**
     * Result callback of startForwardFlow. The AtomicBoolean is read only when the result arrives,
     * and a toast is shown when more than one contact was chosen.
     */
    private static void forwardSelectedCombined(Context context, List msgDatas, AtomicBoolean combinedSend,
                                                ForwardCallback fwdCallback, List targets)
    {
        dispatchForwardResult(context, targets, msgDatas, combinedSend.get(), fwdCallback, () ->
            showForwardSuccess());
    }

    /**
     * Selection callback of forwardWithMode: the flag picks combined or separate sending, and no
     * destStack is passed.
     */
    private static void forwardSelected(List messages, boolean selected, Context context,
                                        List contacts, CallbackUtils.Callback2 callback)
    {
        int sendType = selected ? SendType.TYPE_COMBINED : SendType.TYPE_SEPARATE;
        showForwardDialog(messages, sendType, contacts, context, null, callback);
    }

    /**
     * Closes the contact picker if it is the current activity. When the current activity is
     * finishing, shows the forwarded notice on the activity below it in the stack.
     */
    private static void notifyForwardDone()
    {
        Activity activity = BaseActivity.instance;
        if (activity instanceof SelectContactsActivity) {
            activity.finish();
        }
        if (BaseActivity.instance.isFinishing()) {
            activity = ActivityStack.getInstance().getPreviousTop();
            if (activity instanceof BaseActivity) {
                PopTipUtils.showOptionDialogWithResId((BaseActivity) activity, false, true,
                        R.string.forwarded);
            }
        }
    }

    /**
     * Result callback of forwardWithMode; the mode flag is passed as doNmlSingle, and forwards to
     * more than one contact end through notifyForwardDone.
     */
    private static void forwardSelectedSeparate(Context context, List msgDatas,
                                                boolean selected, ForwardCallback fwdCallback,
                                                List targets)
    {

        dispatchForwardResult(context, targets, msgDatas, selected, fwdCallback, () ->
            notifyForwardDone());
    }

    /**
     * Send modes: TYPE_DEFAULT lets the user pick through the segmenter, while TYPE_SEPARATE and
     * TYPE_COMBINED fix the content view.
     */
    public @interface SendType
    {
        int TYPE_DEFAULT = 0;
        int TYPE_SEPARATE = 1;
        int TYPE_COMBINED = 2;
    }

    public boolean isCombinedMode()
    {
        return combinedMode;
    }

    /**
     * Segment position 1 selects the combined view and any other position the plain one; each view
     * is created, filled and cached on first use. The combined view is measured against
     * containerView before it is filled. The new view is added before the previous one is removed.
     */
    private void updateContentView(Segmenter.SegmentItem item)
    {
        View prevView = contentView;
        if (item.getPosition() == 1) {
            combinedMode = true;
            contentView = contentViewCache.get(1);
            if (contentView == null) {
                contentView = new ForwardCombinedContentView(getContext());
                contentView.measure(containerView.getWidth(), containerView.getHeight());
                refreshContent();
                contentViewCache.put(1, contentView);
            }
        } else {
            combinedMode = false;
            contentView = contentViewCache.get(0);
            if (contentView == null) {
                contentView = new ForwardContentView(getContext());
                refreshContent();
                contentViewCache.put(0, contentView);
            }
        }
        setForwardAsCopyVisible(forwardCount <= COMBINED_THRESHOLD);
        containerView.addView(contentView);
        if (prevView != null)
            containerView.removeView(prevView);
    }

    /**
     * Wraps the list as one container, so the messages are forwarded with no destStack.
     */
    public static void forwardMessageList(Context context, long userId, List<DefaultImplMessage> messages,
                                          ForwardCallback forwardCallback)
    {
        if (messages == null || messages.size() <= 0) {
            return;
        }

        List<List<DefaultImplMessage>> tmp = new ArrayList<>();
        tmp.add(messages);
        forwardGroupedMessages(context, userId, tmp, forwardCallback);
    }

    public static void forwardAsCombined(Context context, List<MsgManager.SendMsgData> messages,
                                         ForwardCallback forwardCallback)
    {
        forwardWithType(context, messages, SendType.TYPE_COMBINED, forwardCallback);
    }

    public static void forwardCombinedMode(Context context, List<MsgManager.SendMsgData> messages,
                                           ForwardCallback forwardCallback)
    {
        forwardWithMode(context, messages, true, forwardCallback);
    }

    /**
     * Forwards one message as a single entry with TYPE_DEFAULT and no callback; because there is
     * one entry, the preview falls back to separate sending.
     */
    public static void forwardSingleMessage(Context context, DefaultImplMessage message)
    {
        MsgManager.SendMsgData data = new MsgManager.SendMsgData();
        data.msgs = Collections.singletonList(message);
        forwardDefault(context, message.userId, Collections.singletonList(data), null);
    }

    /**
     * userId is not used; the forward runs with the given type.
     */
    public static void forwardWithSendType(Context context, long userId,
                                      @SendType int sendType, List<MsgManager.SendMsgData> messages, ForwardCallback forwardCallback)
    {
        forwardWithType(context, messages, sendType, forwardCallback);
    }

    public static void forwardDefault(Context context, long userId, List<MsgManager.SendMsgData> messages, ForwardCallback forwardCallback)
    {
        forwardWithType(context, messages, SendType.TYPE_DEFAULT, forwardCallback);
    }

    private static void forwardWithType(Context context, List<MsgManager.SendMsgData> messages,
                                        @SendType int sendType, ForwardCallback forwardCallback)
    {
        startForwardFlow(context, messages, sendType, null, forwardCallback);
    }

    /**
     * Shared start for typed forwards. It opens the contact picker with the limit from
     * buildFilter, shows the preview once contacts are chosen, and dispatches the result.
     * combinedSend starts true only for TYPE_COMBINED and is what dispatch receives as
     * doNmlSingle.
     */
    private static void startForwardFlow(Context context, List<MsgManager.SendMsgData> msgDatas,
                                         int sendType, List<MsgManager.SendMsgData> destStack, ForwardCallback forwardCallback)
    {
        AtomicBoolean combinedSend = new AtomicBoolean(sendType == SendType.TYPE_COMBINED);
        SelectContactsActivity.launchActivity(context, buildFilter(msgDatas), (ctx, items, callback2) ->
                forwardWithSelection(msgDatas, sendType, destStack, ctx, items, callback2), (items) ->
                forwardSelectedCombined(context, msgDatas, combinedSend, forwardCallback, items));
    }

    public static void forwardSeparateMode(Context context, List<MsgManager.SendMsgData> messages,
                                           ForwardCallback forwardCallback)
    {
        forwardWithMode(context, messages, false, forwardCallback);
    }

    /**
     * Like startForwardFlow but with an explicit combined flag and no destStack; the flag picks
     * the preview's send type and also becomes doNmlSingle at dispatch.
     */
    private static void forwardWithMode(Context context, List<MsgManager.SendMsgData> messages,
                                        boolean selected, ForwardCallback forwardCallback)
    {
        SelectContactsActivity.launchActivity(context, buildFilter(messages), (ctx, items, callback) ->
                forwardSelected(messages, selected, ctx, items, callback), (items) ->
                forwardSelectedSeparate(context, messages, selected, forwardCallback, items));
    }

    /**
     * With two or more containers, the first becomes destStack, the second supplies the messages,
     * and any further containers are ignored. With one container there is no destStack. Each
     * message becomes its own entry, so two or more messages start as TYPE_COMBINED and one
     * message as TYPE_SEPARATE.
     */
    public static void forwardGroupedMessages(Context context, long userId, List<List<DefaultImplMessage>> completeContainers, ForwardCallback forwardCallback)
    {
        if (completeContainers == null || completeContainers.size() <= 0) {
            return;
        }

        List<MsgManager.SendMsgData> msgDatas;
        List<MsgManager.SendMsgData> destStack;
        if (completeContainers.size() > 1) {
            destStack = toSendDataList(completeContainers.get(0));
            msgDatas = toSendDataList(completeContainers.get(1));
        } else {
            msgDatas = toSendDataList(completeContainers.get(0));
            destStack = null;
        }

        int sendType = msgDatas.size() > 1 ? SendType.TYPE_COMBINED : SendType.TYPE_SEPARATE;
        startForwardFlow(context, msgDatas, sendType, destStack, forwardCallback);
    }

    /**
     * A null or empty contact list counts as a cancel. Otherwise the stored options choose the
     * path: forward-as-copy without combined sending clears the queued forwards and sends a share
     * message with the stored comment, and anything else sends the forwards queued by
     * applyForwardSettings. The Item carries silence as 1 or 0, plus doNmlSingle. resultFunc runs
     * only for more than one contact, and the callback then gets onSent followed by
     * onContactsSelected.
     */
    private static void dispatchForwardResult(Context context, List<IContact> items,
                                              List<MsgManager.SendMsgData> msgDatas, boolean doNmlSingle,
                                              ForwardCallback callback, Runnable resultFunc)
    {
        if (items == null || items.isEmpty()) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }

        SpreStorage storage = Depot.getFreStorage((int) CurrentUser.getUserId());
        Item item = new Item(storage.isSilenceSend() ? 1 : 0, doNmlSingle, null);
        if (storage.isForwardAsCopy() && !storage.isCombinedSend()) {
            storage.clearForwards();
            storage.sendShareMsg((Activity) context, msgDatas,
                    storage.getForwardComment(), items, item);
        } else {
            storage.sendForward(items, item);
        }

        if (items.size() > 1) {
            resultFunc.run();
        }

        if (callback != null) {
            callback.onSent();
            callback.onContactsSelected(items);
        }
    }

    /**
     * Sends the messages as share messages with a comment, skipping when messages or targets are
     * null or empty. Forward-as-copy is set first and switched off only when item is selected,
     * which also turns on combined sending; with a null item, combined sending keeps its stored
     * value.
     */
    public static void sendForwardWithComment(Context context, List<IContact> targets,
                                              List<MsgManager.SendMsgData> messages, String comment, Item item)
    {
        if (messages == null || messages.isEmpty() || targets == null || targets.isEmpty()) return;
        SpreStorage storage = Depot.getFreStorage((int) CurrentUser.getUserId());
        storage.setForwardComment(comment);
        storage.setForwardAsCopy(true);
        if (item != null) {
            storage.setCombinedSend(item.selected);
            if (item.selected) {
                storage.setForwardAsCopy(false);
            }
        }
        storage.clearForwards();
        storage.sendShareMsg((Activity) context, messages,
                storage.getForwardComment(), targets, item);
    }

    /**
     * Queues the messages and destStack, and saves the comment, copy, silence and combined options
     * for dispatchForwardResult; the storage is chosen by the userId from analyzeMessages.
     */
    private static void applyForwardSettings(ForwardAnalysis info,
                                             List<MsgManager.SendMsgData> messages,
                                             List<MsgManager.SendMsgData> destStack,
                                             CharSequence comment, boolean copied,
                                             boolean silent, boolean combined)
    {
        SpreStorage storage = Depot.getFreStorage((int) info.userId);
        storage.addForwards(messages, destStack);
        storage.setForwardComment(comment);
        storage.setForwardAsCopy(copied);
        storage.setSilenceSend(silent);
        storage.setCombinedSend(combined);
    }

    /**
     * Builds the preview for the chosen contacts. One entry forces separate mode whatever sendType
     * was, and the media count decides whether forward-as-copy is offered. Confirm and silence
     * store the same settings except the silence flag, each after the slow-send check in
     * non-combined mode. The starting state is set only when sendType is not TYPE_COMBINED.
     */
    private static void showForwardDialog(List<MsgManager.SendMsgData> messages, int sendType,
                                          List<IContact> contacts, Context context,
                                          List<MsgManager.SendMsgData> destStack,
                                          CallbackUtils.Callback2<Boolean> callback)
    {
        int vSendType = (sendType == SendType.TYPE_COMBINED ? 1 : 0);
        ForwardAnalysis info = analyzeMessages(messages);
        int finalSendType = (messages.size() == 1 ? SendType.TYPE_SEPARATE : sendType);
        ForwardMsgDialog preview = new ForwardMsgDialog(context, contacts, finalSendType, info.mediaCount);
        preview.setMessages(messages);
        preview.setActionListener(new ShareActionListener() {
            @Override
            public void onConfirm() {
                if (!preview.isCombinedMode() && isSlowSendBlocked(info.userId, messages,
                                                                    contacts, preview.getInputText())) {
                    return;
                }
                applyForwardSettings(info, messages, destStack, preview.getInputChars(),
                        preview.isForwardAsCopy(), false, preview.isCombinedMode());
                callback.onCallBack(true);
            }

            @Override
            public void onSilence() {
                if (!preview.isCombinedMode() && isSlowSendBlocked(info.userId, messages,
                                                                    contacts, preview.getInputText())) {
                    return;
                }
                applyForwardSettings(info, messages, destStack, preview.getInputChars(),
                        preview.isForwardAsCopy(), true, preview.isCombinedMode());
                callback.onCallBack(true);
            }
        });
        preview.show();
        preview.setTitleRes(R.string.forward_to_person);
        preview.onPrepared();

        // Branch order matters. Unsupported types force copy when a source group is anonymous, and
        // otherwise copy only when every target is an anonymous group. Lottery-only messages reach
        // the second branch, polls without lotteries the third, and polls mixed with lotteries the
        // fourth; for example, a lottery plus a forwarded poll leaves lotteryAllowed false with
        // hasPoll and silentAllowed true. Polls failing those checks reach the last two branches.
        // The reset branches disable OK for a single target with unread mentions.
        if (vSendType == 0) {
            if (info.hasUnsupported) {
                if (info.allAnonymous) {
                    preview.setForwardAsCopy(true);
                } else {
                    preview.setForwardAsCopy(allContactsAnonymous(info.userId, contacts));
                }
            } else if (info.separateAllowed) {
                preview.resetCheckState();
                if (hasUnreadConversation(info.userId, contacts)) {
                    preview.disableOk();
                }
            } else if (info.lotteryAllowed && (info.silentAllowed ||
                    isSingleAnonymousGroup(info.userId, contacts))) {
                preview.resetCheckState();
                if (hasUnreadConversation(info.userId, contacts)) {
                    preview.disableOk();
                }
            } else if (info.hasPoll && (info.silentAllowed ||
                    isSingleAnonymousGroup(info.userId, contacts))) {
                preview.resetCheckState();
                if (hasUnreadConversation(info.userId, contacts)) {
                    preview.disableOk();
                }
            } else if (info.allAnonymous) {
                preview.setForwardAsCopy(true);
            } else {
                preview.setForwardAsCopy(allContactsAnonymous(info.userId, contacts));
            }
        }

        preview.setOkLongClick();
    }

    public static void updateContentViewFor(ForwardMsgDialog dialog, Segmenter.SegmentItem item)
    {
        dialog.updateContentView(item);
    }

    /**
     * Caps contact selection at 5 when more than one message is forwarded and at 9 otherwise, so
     * one entry holding one message allows 9 contacts; official accounts are excluded.
     */
    private static FilterParam buildFilter(List<MsgManager.SendMsgData> msgDatas)
    {
        int maxSelectCount = countForwardMessages(msgDatas) > 1 ? 5 : 9;
        return new FilterParam().setExcludeOfficial(true)
                .setTagExpand(true).setMaxSelectCount(maxSelectCount)
                .setActionType(1);
    }

    @Override
    public String getInputText()
    {
        return getRawInputText();
    }

    /**
     * Returns null because the content views are built in initContent and added to containerView
     * instead.
     */
    @Override
    protected View createContentView()
    {
        return null;
    }

    /**
     * Does nothing until a content view exists, which is why each view-creation path calls it
     * after building its view.
     */
    public void refreshContent()
    {
        if (contentView != null) {
            contentView.setMessages(messages);
        }
    }

    /**
     * Limits input to 4 lines and builds the content, then pads containerView by the dp_12
     * dimension and sets its background.
     */
    @Override
    protected void setupContent()
    {
        EditText etInput = findViewById(R.id.et_input);
        if (etInput != null) {
            etInput.setMaxLines(4);
        }
        initContent();

        int padding = (int) getContext().getResources().getDimension(R.dimen.dp_12);
        containerView.setPadding(padding, padding, padding, padding);
        containerView.setBackgroundResource(R.drawable.bg_909399_radius_8);
    }

    public void setMessages(List<MsgManager.SendMsgData> messages)
    {
        this.messages = messages;
        refreshContent();
    }

    /**
     * TYPE_DEFAULT shows the segmenter, installs its listener and selects position 0. The other
     * types set combinedMode and build one view directly, without caching it.
     */
    protected void initContent()
    {
        if (sendType == SendType.TYPE_DEFAULT) {
            segmenter.setVisibility(View.VISIBLE);
            segmenter.setOnSegmentSelectedListener(new ForwardSegmenterListener(this));
            segmenter.setSelectedPosition(0);
        } else {
            combinedMode = sendType == SendType.TYPE_COMBINED;
            if (combinedMode) {
                contentView = new ForwardCombinedContentView(getContext());
                contentView.measure(containerView.getWidth(), containerView.getHeight());
            } else {
                contentView = new ForwardContentView(getContext());
            }
            setForwardAsCopyVisible(forwardCount <= COMBINED_THRESHOLD);
            refreshContent();
            containerView.addView(contentView);
        }
    }

    /**
     * Notified by dispatchForwardResult: onCancel when no contact was chosen, otherwise onSent and
     * then onContactsSelected.
     */
    public interface ForwardCallback
    {
        void onSent();
        void onCancel();
        void onContactsSelected(List<IContact> targets);
    }
}
