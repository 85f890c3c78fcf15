/*
 * Turns a shared chat link into a preview model for the link types USER, GROUP, MEETING and
 * MESSAGE. obtain splits the URL into a link type, a token and a parameter, and the constructor at
 * once runs that type's accept to start loading. Results arrive asynchronously from a contact
 * search, a group or meeting TCP request, or a message fetch. Each result is rendered with emoji
 * using a shared 14dp paint, stored in fields, and pushed to weakly held LinkListeners on the UI
 * handler, while avatar and message work is moved off the main thread. Network failures hand the
 * object to the account's addNetFailLink, successful loads register it through
 * addLinkObjectUpdater, and refresh reruns the same load.
 */
package com.im.chat.chatwindow.controller.others;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LinkPatterns;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.MessageObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.chat.message.imMsgCenter.FetchResult;
import com.im.chat.message.imMsgCenter.MsgCallbacks;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.CustomException.NetErrorException;
import com.im.common.glide.GlideRequest;
import com.im.common.glide.GlideUtils;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.string.LinkHandler;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import im.group.GetGroupByTokenResp;
import im.meeting.GetMeetingLinkResp;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

public class LinkObject {
    /**
     * Path keywords that obtain compares case-insensitively; G and C also become the prefix of the
     * "G-<segment>" or "C-<segment>" argument built for message links.
     */
    public static final String KEY_WORD_GROUP = "G";
    public static final String KEY_WORD_JOINCHAT = "joinchat";
    public static final String KEY_WORD_MEETING = "meeting";
    public static final String KEY_WORD_SINGLE = "C";
    /**
     * Backed by a WeakHashMap, so a listener that is no longer referenced elsewhere drops out on
     * its own, and adding the same listener twice keeps one entry.
     */
    private final Set<LinkListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Becomes true once any load succeeds (name and bio, meeting name, message content or message
     * list); it is set on the UI thread but can be read from any thread.
     */
    private final AtomicBoolean valid = new AtomicBoolean(false);
    private final LinkType linkType;
    private final String originUrl;
    /**
     * The identifier each load starts from: a contact name for USER, a group token for GROUP, a
     * meeting token for MEETING, and a conversation id for MESSAGE.
     */
    private final String token;
    /**
     * For MEETING it is the meeting id, shown as "ID: <param>"; for MESSAGE it must parse as a
     * long message id, otherwise getMessageById reports an error.
     */
    private final String param;
    private final int accountId;
    /**
     * Current avatar: setHeadFileInfo puts in a name-based placeholder, setHeader replaces it with
     * the loaded image, and HeaderTarget.onLoadCleared sets it back to null.
     */
    private Drawable header;
    private CharSequence name;
    private CharSequence bio;
    private CharSequence meetingName;
    private CharSequence messageContent;
    private CharSequence messageTitle;
    private List<DefaultImplMessage> messages;

    /**
     * Non-null while a download started by loadAvatar is still running; it stops duplicate
     * downloads, and setHeadFileInfo clears it so that a late result from an older file is
     * ignored.
     */
    private FileDownloadListener fileUpdateListener;

    @Nullable
    private String filePath;
    @Nullable
    private String fileId;
    /**
     * Decryption key stored as Base64 without line wraps; the retry in loadAvatar decodes it back
     * to bytes.
     */
    @Nullable
    private String aesKey;
    /**
     * Created once and reused for every Glide load, so a new load on the same target takes the
     * place of the earlier request.
     */
    private HeaderTarget headerTarget;

    public LinkObject(int accountId, @NonNull LinkType type, @NonNull String originUrl, @NonNull String token, @NonNull String param) {
        this.accountId = accountId;
        this.linkType = type;
        this.originUrl = originUrl;
        this.token = token;
        this.param = param;
        // All fields are assigned before accept runs, because each type's load reads token, param
        // and accountId from this object; INVALID and OUTSIDE do nothing here.
        type.accept(this);
    }

    /**
     * Registers this link for group updates keyed by the first message's session id, and only when
     * that message belongs to a team session; a null or empty list is ignored.
     */
    private void addToUpdater(List<DefaultImplMessage> messageList) {
        if (messageList == null || messageList.isEmpty()) {
            return;
        }

        DefaultImplMessage message = messageList.get(0);
        if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
            Depot.getPs(accountId).addLinkObjectUpdater(LinkType.GROUP, message.getSessionId(), this);
        }
    }

    /**
     * Fetches the avatar file and then shows it. Without both a file id and a key it does nothing.
     * On the main thread it reposts itself to the global handler, so the download and the file
     * checks never run on the UI thread.
     */
    private void loadAvatar(boolean needTopicLabel) {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(aesKey)) {
            return;
        }
        if (Utilities.isOnMainThread()) {
            Utilities.global().post(() -> loadAvatar(needTopicLabel));
            return;
        }
        // No local path yet, so the encrypted file must be downloaded first; once a path exists,
        // the else branch goes straight to Glide.
        if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(aesKey)) {
            // A download for this object is already running; its listener will deliver the path.
            if (fileUpdateListener != null) {
                return;
            }
            // The file id is captured here because setHeadFileInfo may replace the fileId field
            // while this download runs.
            final String id = fileId;
            fileUpdateListener = new FileDownloadListener() {
                @Override
                public void onSuccess(DownloadTask downloadTask) {
                    FileTranslateHelper.attachListener(id, this);
                    // Only the newest listener may apply its path; setHeadFileInfo sets
                    // fileUpdateListener to null, which makes the result of an older file a no-op.
                    if (fileUpdateListener != this) return;
                    fileUpdateListener = null;
                    setFilePath(downloadTask.getSavePath(), needTopicLabel);
                }

                @Override
                public void onFail(DownloadTask task, int type, String errorMsg) {
                    // For task types of 1 and above it gives up and clears the in-flight marker.
                    // For lower types with a key still set, it retries through downloadWithKey
                    // with the decoded key and ignores any exception.
                    if (task.getType() >= 1) {
                        FileTranslateHelper.attachListener(id, this);
                        if (fileUpdateListener == this) fileUpdateListener = null;
                    } else if (task.getType() == 16 || TextUtils.isEmpty(aesKey)) {
                        return;
                    } else {
                        try {
                            FileTranslateHelper.downloadWithKey(fileId, Base64.decode(aesKey, Base64.NO_WRAP), "", null);
                        } catch (Exception ignore) {
                        }
                    }
                }

                @Override
                public void onProgress(DownloadTask downloadTask, long speed, long percent, long total) {

                }
            };
            FileTranslateHelper.downloadFileTask(fileId, fileUpdateListener);
        } else {
            // The file is already on disk, so only decoding and display remain.
            loadAvatarByGlide(needTopicLabel);
        }
    }

    private void loadAvatarByGlide(boolean needTopicLabel) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        // Skips a reload when the target already holds this path. The target is created only once
        // and takes the new path.
        if (headerTarget != null && headerTarget.isSame(filePath)) {
            return;
        }
        if (headerTarget == null) {
            headerTarget = new HeaderTarget(filePath);
        } else {
            headerTarget.path = filePath;
        }
        try {
            // The image is decoded at 80x80; topic-enabled groups get corners rounded by 4dp, and
            // all other avatars are cropped to a circle.
            GlideRequest<Drawable> builder = GlideUtils.withAppContext(ApplicationLoader.getContext()).load(filePath).override(80, 80);
            if (needTopicLabel) {
                builder.transform(new RoundedCorners(BaseLayout.getDp4()));
            } else {
                builder.apply(RequestOptions.circleCropTransform());
            }
            builder.into(headerTarget);
        } catch (Exception e) {
            Utilities.e(e);
        }
    }

    /**
     * Tells every listener that the link cannot be shown, always on the UI thread; a call from a
     * background thread is reposted there.
     */
    private void notifyError() {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(this::notifyError);
            return;
        }
        // Loops over Utilities.getSnapshot rather than the live set, so a listener can add or
        // remove listeners inside its callback.
        for (LinkListener listener : Utilities.getSnapshot(listeners)) {
            listener.onError();
        }
    }

    public static LinkObject obtain(@NonNull PermanentStorage storage, @NonNull String originUrl) {
        if (TextUtils.isEmpty(originUrl) || TextUtils.isEmpty(StringUtils2.getLinkHost())) {
            return null;
        }
        String[] parts = originUrl.split("/");
        // Splitting "/" alone yields an empty array, so the index reads below would fail without
        // this check.
        if (parts.length < 1) {
            return null;
        }
        int base = 0;
        if (TextUtils.equals(parts[0], StringUtils2.getLinkHost())) {
            base = 2;
        }
        // The host segment must equal StringUtils2.getLinkHost(); any other domain is not an
        // in-app link.
        if (2 - base >= parts.length || !TextUtils.equals(parts[2 - base], StringUtils2.getLinkHost())) {
            return null;
        }
        if (3 - base >= parts.length) {
            return null;
        }
        // joinchat/<token> is a group invite with an empty fourth argument.
        if (parts[3 - base].equalsIgnoreCase(KEY_WORD_JOINCHAT)) {
            if (4 - base >= parts.length) {
                return null;
            }
            return storage.getLinkObject(LinkType.GROUP, originUrl, parts[4 - base], "");
        } else if (parts.length > 5 - base && parts[3 - base].equalsIgnoreCase(KEY_WORD_MEETING)) {
            return storage.getLinkObject(LinkType.MEETING, originUrl, parts[5 - base], parts[4 - base]);
        } else if (parts[3 - base].equalsIgnoreCase(KEY_WORD_SINGLE)) {
            if (5 - base >= parts.length) {
                return null;
            }
            // C/<a>/<b> becomes a MESSAGE link with "C-<a>" as the third argument and <b> fourth;
            // the G branch below does the same with "G-".
            String param = String.format(Locale.getDefault(), "%s-%s", KEY_WORD_SINGLE, parts[4 - base]);
            return storage.getLinkObject(LinkType.MESSAGE, originUrl, param, parts[5 - base]);
        } else if (parts[3 - base].equalsIgnoreCase(KEY_WORD_GROUP)) {
            if (5 - base >= parts.length) {
                return null;
            }
            String param = String.format(Locale.getDefault(), "%s-%s", KEY_WORD_GROUP, parts[4 - base]);
            return storage.getLinkObject(LinkType.MESSAGE, originUrl, param, parts[5 - base]);
        } else if (parts.length == 4 - base && !TextUtils.isEmpty(parts[3 - base])) {
            if (parts[3 - base].charAt(0) == '+') {
                return storage.getLinkObject(LinkType.GROUP, originUrl, parts[3 - base].substring(1), "");
            } else {
                return storage.getLinkObject(LinkType.USER, originUrl, parts[3 - base], "");
            }
        }
        return null;
    }

    /**
     * Builds the clickable bio. Emoji are replaced first; then web, email and join-link matches
     * found in the plain bio are laid over the result as LinkClickSpans.
     */
    private CharSequence parseFromBio(@NonNull String bio) {
        // The paint is static and shared, so it is reset and sized to 14dp before replaceEmoji
        // measures with it; the same pair of calls comes before every replaceEmoji in this class.
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        // Runs of two or more newlines shrink to exactly one blank line, so "a\n\n\n\nb" becomes
        // "a\n\nb".
        bio = bio.replaceAll("\n\n+", "\n\n");
        SpannableStringBuilder builder = new SpannableStringBuilder(EmojiUtils2.replaceEmoji(bio, ScalarView.getPaint(), false, true));
        Matcher webMatcher = LinkHandler.matchLink(bio);
        Matcher emailMatcher = LinkPatterns.matchEmail(bio);
        Matcher joinMatcher = LinkPatterns.matchJoinLink(bio.toLowerCase());
        while (webMatcher != null && webMatcher.find()) {
            // Match offsets come from the plain bio while the spans go into the emoji-replaced
            // builder, so a range is applied only if it fits within the builder's length.
            if (webMatcher.start() >= 0 && webMatcher.end() <= builder.length()) {
                String linkUrl = webMatcher.group();
                builder.setSpan(new LinkClickSpan(accountId, linkUrl, false),
                        webMatcher.start(), webMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        while (emailMatcher != null && emailMatcher.find()) {
            if (emailMatcher.start() >= 0 && emailMatcher.end() <= builder.length()) {
                String linkUrl = emailMatcher.group();
                builder.setSpan(new LinkClickSpan(accountId, linkUrl, false),
                        emailMatcher.start(), emailMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        while (joinMatcher != null && joinMatcher.find()) {
            if (joinMatcher.start() >= 0 && joinMatcher.end() <= builder.length()) {
                // The join-link pattern is run on a lowercased copy; a range already covered by a
                // web or email span is skipped, so no text gets two click spans.
                LinkClickSpan[] linkClickSpanArray = builder.getSpans(joinMatcher.start(), joinMatcher.end(), LinkClickSpan.class);
                if (linkClickSpanArray != null && linkClickSpanArray.length > 0) {
                    continue;
                }
                String linkUrl = joinMatcher.group();
                builder.setSpan(new LinkClickSpan(accountId, linkUrl, false),
                        joinMatcher.start(), joinMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * An unchanged path is ignored; a new path starts the Glide load.
     */
    private void setFilePath(@NonNull String path, boolean needTopicLabel) {
        if (TextUtils.equals(filePath, path)) {
            return;
        }
        filePath = path;
        loadAvatarByGlide(needTopicLabel);
    }

    /**
     * Stores the loaded avatar and sends it to the listeners together with the current name and
     * bio, always on the UI thread.
     */
    private void setHeader(@NonNull Drawable header) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setHeader(header));
            return;
        }
        this.header = header;
        for (LinkListener listener : Utilities.getSnapshot(listeners)) {
            listener.onUpdate(name, bio, this.header);
        }
    }

    /**
     * Delivers the full message preview on the UI thread; force is always true here. It sets
     * messageTitle but not messageContent, so getTitle still returns "" for this path and
     * listeners take the title from onUpdateMessage.
     */
    private void setMessages(@NonNull CharSequence conversationTitle, @NonNull UserObject userObject, @NonNull List<DefaultImplMessage> messages) {
        if (Utilities.isOnBackgroundThread()) {
            Utilities.ui().post(() -> setMessages(conversationTitle, userObject, messages));
            return;
        }
        valid.set(true);
        // The title reads "<sender> → <conversation>".
        messageTitle = new SpannableStringBuilder(userObject.getName()).append(" → ").append(conversationTitle);
        this.messages = messages;
        for (LinkListener listener : Utilities.getSnapshot(listeners)) {
            listener.onUpdateMessage(messageTitle, this.messages, true);
        }
    }

    public void addListener(@NonNull LinkListener listener) {
        listeners.add(listener);
    }

    /**
     * Resolves the sender shown in a message preview from the first message only, and returns null
     * when no sender id can be found. Ids go through Integer.parseInt, so a non-numeric id throws.
     */
    protected UserObject buildTitleFromMessages(@NonNull List<DefaultImplMessage> messages) {
        DefaultImplMessage firstMessage = messages.get(0);
        SessionTypeEnum sessionType = firstMessage.getSessionTypeEnum();
        String res = sessionType == SessionTypeEnum.Team ? firstMessage.getSessionId() : "";
        // The dialog id "C-2-<accountId>" selects the branch that reads the original sender and
        // session from the message's extend data.
        boolean isSecretDialog = TextUtils.equals("C-2-" + accountId, firstMessage.getDialogId());
        // True for a non-team session whose session id equals the message's user id;
        // getConversationTitle shows such a chat under the my_storage string.
        boolean isMine = firstMessage.getSessionTypeEnum() != SessionTypeEnum.Team && TextUtils.equals(firstMessage.getSessionId(), String.valueOf(firstMessage.userId));
        int userId;
        if (isSecretDialog && firstMessage.getExtendDataBean() != null) {
            DefaultImplMessage.ExtendDataBean bean = firstMessage.getExtendDataBean();
            if (!TextUtils.isEmpty(bean.referenceFromUserId)) {
                userId = Integer.parseInt(bean.referenceFromUserId);
                res = bean.referenceSessionType == SessionTypeEnum.Team.getValue() ? bean.referenceSessionId : "";
            } else {
                userId = Integer.parseInt(firstMessage.getFromUserId());
            }
        } else if (firstMessage.isForward() && isMine) {
            userId = Integer.parseInt(firstMessage.getFromUserId());
        } else if (!TextUtils.isEmpty(firstMessage.getFromUserId())) {
            userId = Integer.parseInt(firstMessage.getFromUserId());
        } else {
            return null;
        }
        // The user comes from the storage of the message's dialog, keyed by the team id, or 0 when
        // res is empty; res holds the team session id only for team sessions.
        UserObject userObject = Depot.getInstance(accountId)
                .getUserStorage(messages.get(0).getDialogId(),
                        TextUtils.isEmpty(res) ? 0 : Long.parseLong(res))
                .getUserObject(userId, res, MessageObject.isPrivacyForward(firstMessage) && isMine, MessageObject.getForwardUserNick(firstMessage), BaseLayout.getDp14());
        userObject.refresh(); // 刷新资料
        return userObject;
    }

    /**
     * Passes the conversation's display title to callback, either synchronously or later. For a
     * group, callback never fires if the group comes back null or the lookup fails; a failure
     * instead hands this object to addNetFailLink.
     */
    protected void getConversationTitle(@NonNull Conversation conversation, @NonNull List<DefaultImplMessage> messages, @NonNull Consumer<String> callback) {
        boolean isMine = messages.get(0).getSessionTypeEnum() != SessionTypeEnum.Team && TextUtils.equals(messages.get(0).getSessionId(), String.valueOf(messages.get(0).userId));
        if (isMine) {
            callback.accept(MyApplication.getInstance4().getResources().getString(R.string.my_storage));
        } else {
            if (conversation.isGroupChat()) {
                TeamUtils.getGroupInfoAsync(conversation.getUserId(), (int) conversation.getReadTime(), new GroupManager.GroupInfoCallback() {
                    @Override
                    public void onGroupInfoGetSuccess(IMTeam group, Object obj) {
                        if (group != null) {
                            // Topic type 2 shows "#<General>(<group>)" and type 1 shows "#<display
                            // name>(<group>)"; any other topic type shows just the group name.
                            if (conversation.getTopicType() == 2) {
                                String topicName = String.format(Locale.US, "#%s(%s)", ChatThemeUtils.getString2(R.string.general), group.getName());
                                callback.accept(topicName);
                            } else if (conversation.getTopicType() == 1) {
                                String topicName = String.format(Locale.US, "#%s(%s)", conversation.getDisplayName(), group.getName());
                                callback.accept(topicName);
                            } else {
                                callback.accept(group.getName());
                            }
                        }
                    }

                    @Override
                    public void onGroupInfoGetError(String s) {
                        Depot.getPs(accountId).addNetFailLink(LinkObject.this);
                    }
                });
            } else {
                // For one-to-one chats the name is fetched synchronously.
                callback.accept(ChatInfoManager.getInstance().getSingleNameFromSingleChat(conversation.getUserId(), conversation.getNormalizedDialogId(), (int) conversation.getReadTime(), true));
            }
        }
    }

    /**
     * The second preview line: the meeting id, the bio, the message summary, or "" for INVALID and
     * OUTSIDE.
     */
    public CharSequence getDescription() {
        switch (linkType) {
            case MEETING:
                return "ID: " + param;
            case USER:
            case GROUP:
                return bio;
            case MESSAGE:
                return messageContent;
            default:
                return "";
        }
    }

    public Drawable getHeader() {
        return header;
    }

    public LinkType getLinkType() {
        return linkType;
    }

    /**
     * Loads the linked message on the global handler and ends in exactly one outcome: an error, a
     * net-fail registration, a log line, a summary through setMessageContent, or the full list
     * through setMessages.
     */
    protected void getMessageById() {
        if (!Utilities.isOnGlobalThread()) {
            Utilities.global().post(this::getMessageById);
            return;
        }
        // The token is the conversation id; if no conversation is found locally, the link is
        // reported as broken.
        Conversation conversation = ConversationRouter.getInstance(accountId).getConversation(token, false);
        if (conversation == null) {
            notifyError();
            return;
        }
        long msgId;
        try {
            msgId = Long.parseLong(param);
        } catch (Exception e) {
            Utilities.e(e);
            notifyError();
            return;
        }
        ChatMsgLoader.getInstance(accountId).fetchSingleMsgs(conversation.getNormalizedDialogId(), msgId, new MsgCallbacks.SingleMsgsFetchCallback() {
            @Override
            public void onFetchSingleMsgs(FetchResult fetchResult) {
                // A null result is only logged, so listeners are not told and stay in their
                // loading state.
                if (fetchResult == null) {
                    Utilities.i("load msgs result is null.");
                    return;
                }
                // The callback may come back on the main thread; the remaining work is moved to
                // the global handler.
                if (Utilities.isOnMainThread()) {
                    Utilities.global().post(() -> onFetchSingleMsgs(fetchResult));
                    return;
                }

                // Network errors are parked through addNetFailLink instead of being shown as a
                // broken link.
                if (fetchResult.error instanceof NetErrorException) {
                    Depot.getPs(accountId).addNetFailLink(LinkObject.this);
                    return;
                }

                if (fetchResult.messages == null || fetchResult.messages.isEmpty()) {
                    Utilities.i("there is no message.");
                    return;
                }
                UserObject userObject = buildTitleFromMessages(fetchResult.messages); // 根据消息构建昵称
                if (userObject == null) {
                    notifyError();
                    return;
                }
                // Everything below waits for the conversation title, which may arrive on another
                // thread or never arrive for a group.
                getConversationTitle(conversation, fetchResult.messages, title -> {
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
                    CharSequence conversationTitle = EmojiUtils2.replaceEmoji(title, ScalarView.getPaint(), false, true);

                    // A P2P message with a time-to-live is never previewed.
                    if (isSelfDestroy(fetchResult.messages)) {
                        notifyError();
                        return;
                    }

                    // Message types that cannot be rendered inline get a one-line notification
                    // summary; if the summary is empty, the code falls through to the checks
                    // below.
                    if (needSummary(fetchResult.messages)) {
                        String summary = ChatMessageUtils.getNotificationText(fetchResult.messages.get(0));
                        if (!TextUtils.isEmpty(summary)) {
                            ScalarView.resetPaint();
                            ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
                            addToUpdater(fetchResult.messages);
                            setMessageContent(conversationTitle, userObject,
                                    EmojiUtils2.replaceEmoji(summary, ScalarView.getPaint(), false, true));
                            return;
                        }
                    }

                    boolean isAllDelete = true; // 是否全部是删除消息
                    for (DefaultImplMessage tempMsg : fetchResult.messages) {
                        // The non-short-circuit & keeps a single false for good: deleted, deleted,
                        // kept gives false, so the full list is shown instead of the deleted
                        // notice.
                        isAllDelete = isAllDelete & tempMsg.isDeleted();
                    }
                    if (isAllDelete) { // 删除消息
                        setMessageContent(conversationTitle, userObject,
                                ChatThemeUtils.getString2(R.string.delete_message));
                        return;
                    }

                    // Registers for group updates and for each message uuid, so later changes to
                    // any shown message reach this link.
                    addToUpdater(fetchResult.messages);
                    for (DefaultImplMessage message : fetchResult.messages) {
                        Depot.getPs(accountId).addLinkObjectUpdater(LinkType.MESSAGE, message.getUuid(), LinkObject.this);
                    }
                    setMessages(conversationTitle, userObject, fetchResult.messages);
                });
            }
        });
    }

    public CharSequence getMessageTitle() {
        return messageTitle;
    }

    public List<DefaultImplMessage> getMsg() {
        return messages;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public CharSequence getTitle() {
        switch (linkType) {
            case USER:
            case GROUP:
                return name;
            case MEETING:
                return meetingName;
            case MESSAGE:
                // A message title is returned only after setMessageContent has run; after
                // setMessages alone the result is "".
                return TextUtils.isEmpty(messageContent) ? "" : messageTitle;
        }
        return "";
    }

    /**
     * Only the first message is checked: a positive ttl in a P2P session.
     */
    protected boolean isSelfDestroy(@NonNull List<DefaultImplMessage> msgList) {
        DefaultImplMessage singleMsg = msgList.get(0);
        return singleMsg.getTtl() > 0 && singleMsg.getSessionTypeEnum() == SessionTypeEnum.P2P;
    }

    public boolean isValid() {
        return valid.get();
    }

    /**
     * Decides from the first message: any positive ttl, the types poll, lottery, videoCall,
     * audioCall and combined, or a receipt message.
     */
    protected boolean needSummary(@NonNull List<DefaultImplMessage> msgList) {
        DefaultImplMessage singleMsg = msgList.get(0);
        if (singleMsg.getTtl() > 0) {
            return true;
        }

        switch (singleMsg.getMsgTypeEnum()) {
            case poll:
            case lottery:
            case videoCall:
            case audioCall:
            case combined:
                return true;
        }
        return singleMsg.isReceipt();
    }

    /**
     * Runs the type's load again, the same way the constructor does.
     */
    protected void refresh() {
        linkType.accept(this);
    }

    public void removeListener(@NonNull LinkListener listener) {
        listeners.remove(listener);
    }

    /**
     * Takes new avatar file info, or does nothing if the id or the key is empty. The path and the
     * in-flight marker are cleared so the new file is fetched and any older download result is
     * dropped; a name-based placeholder is made only when no header exists yet.
     */
    public void setHeadFileInfo(@NonNull String name, @Nullable String fileId, @Nullable String fileKey, boolean isTopic) {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(fileKey)) {
            return;
        }
        this.fileId = fileId;
        this.aesKey = fileKey;
        this.filePath = null;
        this.fileUpdateListener = null;
        if (header == null) {
            this.header = ChatMessageUtils.createImageDrawable(name, accountId, BaseLayout.getDp12());
        }
        loadAvatar(isTopic);
    }

    /**
     * Shows the meeting name as the title and "ID: <param>" as the description with no drawable;
     * an empty name is ignored.
     */
    public void setMeetingLink(@NonNull String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        CharSequence meetingName = EmojiUtils2.replaceEmoji(name, ScalarView.getPaint(), false, true);
        Utilities.ui().post(() -> {
            this.meetingName = meetingName;
            valid.set(true);
            for (LinkListener listener : Utilities.getSnapshot(listeners)) {
                listener.onUpdate(this.meetingName, "ID: " + param, null);
            }
        });
    }

    /**
     * Shows a one-line summary under "<sender> → <conversation>". It registers for MESSAGE updates
     * keyed by the sender's user id, then commits the fields and notifies listeners on the UI
     * thread; empty content is ignored.
     */
    public void setMessageContent(@NonNull CharSequence conversationTitle, @NonNull UserObject userObject, @NonNull CharSequence messageContent) {
        if (TextUtils.isEmpty(messageContent)) {
            return;
        }
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        CharSequence messageContentAfterEmoji = EmojiUtils2.replaceEmoji(messageContent, ScalarView.getPaint(), false, true);
        Depot.getPs(accountId).addLinkObjectUpdater(LinkType.MESSAGE, String.valueOf(userObject.getUserId()), LinkObject.this);
        Utilities.ui().post(() -> {
            this.messageContent = messageContentAfterEmoji;
            messageTitle = new SpannableStringBuilder(userObject.getName()).append(" → ").append(conversationTitle);
            valid.set(true);
            for (LinkListener listener : Utilities.getSnapshot(listeners)) {
                listener.onUpdate(this.messageTitle, this.messageContent, this.header);
            }
        });
    }

    /**
     * Renders the name and bio off the UI thread, then commits them and notifies listeners on the
     * UI thread; an empty name means nothing is shown.
     */
    public void setNameAndBio(@NonNull String name, @NonNull String bio, Drawable drawable, boolean isTopic) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ScalarView.resetPaint();
        ScalarView.getPaint().setTextSize(BaseLayout.getDp14());
        CharSequence nickName = EmojiUtils2.replaceEmoji(name, ScalarView.getPaint(), false, true);
        CharSequence bioAfterEmoji = !TextUtils.isEmpty(bio) ? parseFromBio(bio) : "";
        Utilities.ui().post(() -> {
            this.name = nickName;
            // An empty bio falls back to a fixed label: chat_link_group when isTopic is true, and
            // chat_link_user otherwise.
            if (TextUtils.isEmpty(bioAfterEmoji)) {
                this.bio = ChatThemeUtils.getString2(isTopic ? R.string.chat_link_group : R.string.chat_link_user);
            } else {
                this.bio = bioAfterEmoji;
            }
            valid.set(true);
            for (LinkListener listener : Utilities.getSnapshot(listeners)) {
                listener.onUpdate(this.name, this.bio, drawable);
            }
        });
    }

    /**
     * Callbacks from this class always come on the UI thread: onUpdate for user, group, meeting
     * and summary previews, onUpdateMessage for full message lists.
     */
    public interface LinkListener {
        void onError();

        void onUpdate(@NonNull CharSequence title, @NonNull CharSequence description, Drawable drawable);

        void onUpdateMessage(@NonNull CharSequence title, @Nullable List<DefaultImplMessage> msgList, boolean force);
    }

    /**
     * Each constant starts its own kind of load in accept, which the constructor and refresh both
     * call; INVALID and OUTSIDE keep the empty default.
     */
    public enum LinkType implements Consumer<LinkObject> {
        INVALID,
        USER {
            @Override
            public void accept(LinkObject linkObject) {
                // Looks up the token as a contact name; a network failure is parked, and any other
                // failure reports an error.
                ContactManager.getInstance(linkObject.accountId).searchContactByName(linkObject.token, false, new ContactManager.UserSearchCallback() {
                    @Override
                    public void onSearchFail(boolean netError, int errno) {
                        if (netError) {
                            Depot.getPs(linkObject.accountId).addNetFailLink(linkObject);
                            return;
                        }
                        linkObject.notifyError();
                    }

                    @Override
                    public void onSearchSuccess(ContactBean bean, String lastToken, String Url) {
                        linkObject.setHeadFileInfo(bean.getNick(), bean.getPhotoFileId(), bean.getPhotoFileDecryptKey(), false);
                        // The header passed here is still the placeholder from setHeadFileInfo,
                        // because the real avatar arrives later through setHeader.
                        linkObject.setNameAndBio(bean.getNick(), bean.getBio(), linkObject.header, false);
                        Depot.getPs(linkObject.accountId).addLinkObjectUpdater(LinkType.USER, bean.getContactId(), linkObject);
                    }
                });
            }
        }, GROUP {
            @Override
            public void accept(LinkObject linkObject) {
                ReqManager.getInstance(linkObject.accountId).getGroupByToken(linkObject.token, new TcpReqObserver<GetGroupByTokenResp>(false) {
                    @Override
                    public GetGroupByTokenResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        GetGroupByTokenResp getAbout = null;
                        try {
                            // A parse failure returns null, and onSuccess ignores a null response.
                            getAbout = GetGroupByTokenResp.parseFrom(packet.getContent());
                        } catch (InvalidProtocolBufferException e) {
                            Utilities.e(e);
                        }
                        return getAbout;
                    }

                    @Override
                    public void onException(Throwable t, boolean isCalledFromOnSuccess) {
                        if (t instanceof NetErrorException) {
                            Depot.getPs(linkObject.accountId).addNetFailLink(linkObject);
                            return;
                        }
                        linkObject.notifyError();
                        Utilities.e(t);
                    }

                    @Override
                    public void onSuccess(GetGroupByTokenResp getGroupByTokenResp) {
                        if (getGroupByTokenResp != null && getGroupByTokenResp.hasGroup()) {
                            // The raw key bytes are turned into unwrapped Base64 to match the form
                            // of aesKey that loadAvatar decodes.
                            linkObject.setHeadFileInfo(getGroupByTokenResp.getGroup().getName(), getGroupByTokenResp.getGroup().getPhotoSet().getLoRes().getFileId(),
                                    Base64.encodeToString(getGroupByTokenResp.getGroup().getPhotoSet().getLoRes().getKey().toByteArray(), Base64.NO_WRAP),
                                    getGroupByTokenResp.getGroup().getSupportTopic());
                            // true is passed for isTopic, so an empty group bio falls back to the
                            // group label.
                            linkObject.setNameAndBio(getGroupByTokenResp.getGroup().getName(), getGroupByTokenResp.getGroup().getBio().toStringUtf8(),
                                    linkObject.header, true);
                            Depot.getPs((int) userId).addLinkObjectUpdater(LinkType.GROUP, String.valueOf(getGroupByTokenResp.getGroup().getGroupId()), linkObject);
                        }
                    }
                });
            }
        }, MESSAGE {
            @Override
            public void accept(LinkObject linkObject) {
                linkObject.getMessageById();
            }
        }, MEETING {
            @Override
            public void accept(LinkObject linkObject) {
                // param is passed as the meeting id and token as the link token.
                ReqManager.getInstance(linkObject.accountId).getMeetingLink(linkObject.param, null, linkObject.token, new TcpReqObserver<GetMeetingLinkResp>(false) {
                    @Override
                    public GetMeetingLinkResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        GetMeetingLinkResp response = null;
                        try {
                            response = GetMeetingLinkResp.parseFrom(packet.getContent());
                        } catch (Exception e) {
                            Utilities.e(e);
                        }
                        return response;
                    }

                    @Override
                    public void onException(Throwable t, boolean isCalledFromOnSuccess) {
                        if (t instanceof NetErrorException) {
                            Depot.getPs(linkObject.accountId).addNetFailLink(linkObject);
                            return;
                        }
                        linkObject.notifyError();
                        Utilities.e(t);
                    }

                    @Override
                    public void onError(int errno, Packet packet) {
                        // A server error code is also reported as a broken link, after the base
                        // handling.
                        super.onError(errno, packet);
                        linkObject.notifyError();
                    }

                    @Override
                    public void onSuccess(GetMeetingLinkResp getMeetingLinkResp) {
                        if (getMeetingLinkResp != null && getMeetingLinkResp.hasMeetingLink()) {
                            linkObject.setMeetingLink(getMeetingLinkResp.getMeetingLink().getName());
                        }
                    }
                });
            }
        },
        OUTSIDE;

        /**
         * Default for constants that load nothing.
         */
        @Override
        public void accept(LinkObject linkObject) {

        }
    }

    /**
     * Glide target that tracks which file path it last loaded and sends the decoded avatar to
     * setHeader.
     */
    private class HeaderTarget extends CustomTarget<Drawable> {
        private String path;

        public HeaderTarget(String path) {
            this.path = path;
        }

        public boolean isSame(@NonNull String path) {
            return TextUtils.equals(this.path, path);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
            // The header is dropped without notifying listeners; they keep whatever drawable they
            // were last given.
            header = null;
        }

        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            setHeader(resource);
        }
    }
}
