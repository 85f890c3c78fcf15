/*
 * Assembles one chat screen as a hand-measured view group: title, message list, input panel,
 * reply/edit panel, search, multi-select, screenshot and quick-reply views, stacked by onMeasure
 * and onLayout. Input-panel callbacks route sends into sendMessages, sendMessageBatch or
 * handleSendMessage, which post the messages as events with discussion and panel ids read from the
 * reply/edit panel. A message-center listener, added in the constructor and removed in onDestroy,
 * feeds deletes, revokes and edits back into the open panels. The reply/edit draft is stored per
 * dialog on pause or mode change and restored by restoreDraftPanel.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowDriveNodeBean;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.BaseTimeUnit;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.KeyboardUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.ScreenUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.call.views.AVCallTopBarView;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseCommentHelper;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseState;
import com.im.chat.chathistorycontent.imagebrowse.beans.MediaUnifiedCommentsBean;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.QRButton;
import com.im.chat.chatwindow.QREmptyView;
import com.im.chat.chatwindow.QRForbidView;
import com.im.chat.chatwindow.QuickReplyMessageActivity;
import com.im.chat.chatwindow.SAFActivity;
import com.im.chat.chatwindow.ScheduledMessageActivity;
import com.im.chat.chatwindow.base.BooleanCallback;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.MessageList;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.chatwindow.helper.input.msg.MediaItemConverter;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.image.PinchTextureFactory;
import com.im.chat.chatwindow.list.image.PinchToZoomHelper;
import com.im.chat.chatwindow.list.union.media.MediaGroupView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.MessageEnterTransitionContainer;
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel;
import com.im.chat.chatwindow.widgets.panels.briefinput.BriefInputPanel;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.more.FileSourceDialog;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.InputPanel;
import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryCallbackHelper;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;
import com.im.chat.chatwindow.widgets.panels.input.gallery.PPictureActivity;
import com.im.chat.group.activity.GroupInfoActivity;
import com.im.chat.group.activity.GroupTopicInfoAct;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.ui.AutoDeleteTimeDialog;
import com.im.chat.group.ui.GroupPendingRequestsTopView;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MessageKeyRegistry;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.ttl.TtlConfigDialog;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.qiuckreply.QuickReplyRootActivity;
import com.im.chat.qiuckreply.QuickReplySearchActivity;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.topbarpin.ui.TopbarPinView;
import com.im.clouddrive.DriveRequest;
import com.im.clouddrive.dialog.DriveNodeComment;
import com.im.clouddrive.dialog.SentChatDialog;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.activity.ActivityStack;
import com.im.common.activity.BaseUI;
import com.im.common.audio.ActivityPlayView;
import com.im.common.dialog.CommonDialog;
import com.im.common.media.file.browser.BrowseActivityHooks;
import com.im.common.media.file.browser.LocalFileBrowseActivity;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.AddFriendValidationActivity;
import com.im.contact.ui.UsercardNavigator;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.contact.utils.ContactDialogUtils;
import com.im.main.CurrentUser;
import com.im.search.chat.ChatSearchManager;
import com.im.search.chat.SearchResultItem;
import com.im.setting.appearance.AppearanceHelper;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.widget.ChatBackgroundDrawable;
import com.util.DialogListeners;
import com.util.WaitDialog;
import com.lorrotor.components.OnKeyboardListener;
import com.lorrotor.ui.fits.FitsMode;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.Utilities;

import app.drive.DriveNodeConverter;
import im.Message;
import app.item.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

/**
 * Children are added with addView in a set order, mostly in initViews, and later children draw
 * above earlier ones; panels opened later, such as multi-select, screenshot and the input panel's
 * floating panels, are appended and so draw on top. onMeasure and onLayout handle each known child
 * field by name, so a new child needs code in both to get a size and a position.
 */
@SuppressLint("ViewConstructor")
public class ChatMainView extends BaseLayout implements PanelLifecycle, OnKeyboardListener {
    /**
     * Carries the conversation, fit mode and search state, and is also written to: an in-chat
     * search sets storageKey to an empty string, and exitSearchMode nulls storageKey and
     * searchData.
     */
    private final ChatWindowFragment.ChatIntent chatIntent;
    /**
     * Taken once from the conversation; it picks the per-user instances of MsgCenter,
     * ConversationRouter, ContactManager and the Depot reply-draft storage, the last keyed by this
     * value cast to int.
     */
    private final long userId;
    /**
     * Added to the MsgCenter for (userId, history mode) in the constructor and removed from that
     * same instance in onDestroy; both calls must use the same key pair or the listener stays
     * registered.
     */
    private final MsgCenter.MsgCenterListener messageListener;
    private ChatTitlePanel titlePanel;
    private View topBackground;
    private View topSpacer;
    private ChatCenterPanel centerPanel;
    public ChatSearchPanel searchPanel;
    private ChatSearchManager searchHelper;
    private ChatSearchNaviPanel searchNaviPanel;
    public MessageEnterTransitionContainer enterTransitionContainer;
    private ChatMainDelegate delegate;
    /**
     * Last dialog from showAutoDeleteDialog's manager or TTL-editor branch; onDestroy dismisses it
     * if still showing. The read-only notice shown to non-managers is not stored here.
     */
    private Dialog dialog;
    private ChatReportSpamPanel reportSpamPanel;
    private BaseInputPanel inputPanel;
    private ChatFrePanel frePanel;
    private InputPanelTopDecorContainer topDecorContainer;
    private AVCallTopBarView callTopBarView;
    /**
     * Created in onAttachedToWindow around the parent view; dispatchTouchEvent and
     * getPinchToZoomHelper read it without a null check, so both expect attachment to have
     * happened first.
     */
    private PinchToZoomHelper pinchToZoomHelper;
    private ChatMultiSelectPanel multiSelectPanel;
    private GroupPendingRequestsTopView pendingRequestsTopView;
    private ActivityPlayView playView;
    /**
     * Message last shown in the reply/edit panel, kept by saveFrePanelMsg2 and restoreDraftPanel
     * so a stored draft that lacks its message can be rebuilt without a cache lookup.
     */
    private DefaultImplMessage pendingMessage;
    private QREmptyView quickReplyEmptyView;
    private QRButton quickReplyButton;
    private QRForbidView quickForbidView;
    /**
     * Height left above the keyboard placeholder, recomputed in each onMeasure; onLayout
     * bottom-aligns the input panel, multi-select bar, forbid view and top-decor container to it.
     */
    private int inputAreaHeight = 0;
    private ChatEmojiStickerSuggestView emojiStickerSuggestView;
    private TopbarPinView topbarPinView;
    /**
     * These three ViewGroups are handed over by the input panel's callbacks (showAitPanel,
     * showBotPanel, showHashTagPanel) and appended as children; each is measured against the
     * display height and laid out just above the input panel and the top decor.
     */
    private ViewGroup secondaryPanel;
    private ViewGroup tertiaryPanel;
    private ViewGroup quaternaryPanel;
    /**
     * Non-null and attached while screenshot/forward mode is on; closeForwardPanel removes and
     * nulls it, and onMsgDeleted and onMsgRevoked2 route their updates only to it while it shows.
     */
    private ChatScreenShotPanel screenShotPanel;

    /**
     * Registers the message listener before initViews builds the children, so a callback arriving
     * that early would reach fields still null; updateAitView in particular dereferences
     * centerPanel, which initViews creates.
     */
    public ChatMainView(@NonNull Context context, @NonNull ChatWindowFragment.ChatIntent chatIntent) {
        super(context);
        this.chatIntent = chatIntent;
        Utilities.i("open chat window by", chatIntent.toString());
        userId = chatIntent.conversation.getUserId();
        // Each callback forwards to a method of this view: delete and revoke update the selection
        // and reply panels, and both edit callbacks refresh the reply/edit panel when it shows the
        // edited message.
        messageListener = new MsgCenter.MsgCenterListener(chatIntent.fitsMode) {
            @Override
            public void deleteMsgSucc(String sessionId, List<String> uuids, boolean local) {
                ChatMainView.this.onMsgDeleted(uuids);
            }

            @Override
            public void onMsgRevoked(String sessionId, List<Long> revokedIds) {
                ChatMainView.this.onMsgRevoked2(revokedIds);
            }

            @Override
            public void editMsgSuccess(DefaultImplMessage message) {
                ChatMainView.this.refreshEditedMessage(message);
            }

            @Override
            public void updateAitView(String triggerName) {
                ChatMainView.this.centerPanel.scheduleRefresh();
            }

            @Override
            public void onMsgEdited(DefaultImplMessage message) {
                ChatMainView.this.refreshEditedMessage(message);
            }
        };
        MsgCenter.getInstance(userId, chatIntent.isHistoryMode()).addOnMsgCenterListener(messageListener);
        initViews(context, chatIntent.conversation);
    }

    private void addPlayView(Context context) {
        // Skipped in the SCALE_MIN and SCALE_MAX fit modes, where playView stays null and
        // onMeasure and onLayout ignore it. The loop stops at the first InputPanel child, so
        // addView at that index places the play view just before it in drawing order; with no
        // InputPanel child the index equals getChildCount() and the view is appended last.
        if (chatIntent.fitsMode != FitsMode.SCALE_MIN && chatIntent.fitsMode != FitsMode.SCALE_MAX) {
            playView = new ActivityPlayView(context);
            playView.setVisibility(View.INVISIBLE);
            int index = 0;
            for (; index < getChildCount(); index++) {
                if (getChildAt(index) instanceof InputPanel) {
                    break;
                }
            }
            addView(playView, index);
        }
        // Runs even when no play view was added; this pass, posted 10 ms after initViews, is where
        // a chat opened in search mode first enters search.
        updateSearchState();
    }

    /**
     * Send callback of SentChatDialog: the message is built on a worker thread while the dialog is
     * dismissed at once on the calling thread. Only the first entry of comments is used. When
     * result is true a node-name map for that node is built and passed to toFileMsgInfo; otherwise
     * paths is null. Returns null because the Kotlin caller expects Unit.
     */
    private Unit sendCloudDriveFiles(ArrayList comments, DefaultImplMessage message, ChatMessageItem item, SentChatDialog dialog, List items, Boolean result, Integer integer) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                DriveNodeComment comment = (DriveNodeComment) comments.get(0);
                List sendItems = new ArrayList<>();
                Map paths = result.booleanValue() ? DriveRequest.Factory.create(CurrentUser.getUserId()).buildNodeNameMap(Collections.singletonList(comment.getBean())) : null;
                // The single item goes to sendMessagesWithDialog, which weighs it against the
                // message being edited instead of sending it directly.
                sendItems.add(MessageSender.newCloudFileItem(DriveNodeConverter.INSTANCE.toFileMsgInfo(comment.getBean(), comment.getComent(), paths), new Item(0)));
                ChatMainView.this.sendMessagesWithDialog(sendItems, message, item);
            }
        }.start();
        dialog.dismiss();
        return null;
    }

    /**
     * Receives the map picked in the cloud drive; each value becomes a DriveNodeComment with a
     * null comment, in the HashMap's own iteration order. An empty selection shows nothing.
     */
    private Unit showCloudDriveSendDialog(DefaultImplMessage message, ChatMessageItem item, HashMap items) {
        ArrayList<DriveNodeComment> comments = new ArrayList<>();
        for (RowDriveNodeBean node : (Collection<RowDriveNodeBean>) items.values()) {
            comments.add(new DriveNodeComment(node, null));
        }
        if (comments.isEmpty()) {
            return null;
        }
        ChatMainView view = this;
        // The dialog's send listener forwards to sendCloudDriveFiles together with the comments
        // list built here.
        new SentChatDialog(getContext()).setSentChatBeans(comments).setSendListener((chatDialog, selected, withPaths, option) -> view.sendCloudDriveFiles(comments, message, item, chatDialog, selected, withPaths, option)).show();
        return null;
    }

    private void onChatTitleClick() {
        // Ignored when hosted outside an Activity or while the input panel is in text mode.
        if (isNotActivity() || inputPanel.isTextMode()) {
            return;
        }
        Activity activity = (Activity) getContext();
        KeyboardUtils.hideKeyboard(getWindowToken());
        // Four targets: a self chat opens the fallback user card, a topic its own info page, a
        // group its group info page, and any other chat the contact's user card.
        if (chatIntent.conversation.isSelfChat()) {
            UsercardActivity.openFallbackCard(activity);
        } else {
            if (chatIntent.conversation.isTopicConversation()) {
                // A topic's title (its topic icon) opens the topic's own info page.
                activity.startActivity(GroupTopicInfoAct.Companion.createIntent(activity, chatIntent.conversation.getDialogId()));
            } else if (chatIntent.conversation.isGroupChat()) {
                GroupInfoActivity.startWithDialog(activity, "" + chatIntent.conversation.getTargetId(), chatIntent.conversation.getDialogId(), chatIntent.conversation, false);
            } else {
                if (!chatIntent.conversation.isGroupChat()) {
                    if (inputPanel != null) {
                        inputPanel.hideKeyboard();
                    }
                    // The target id is turned into a string and parsed back to a long for the
                    // navigator.
                    UsercardNavigator.start(activity, Long.parseLong("" + chatIntent.conversation.getTargetId()), chatIntent.conversation.getAlias(), chatIntent.conversation.getNameOverride());
                }
            }
        }
    }

    private void sendSelectedFiles(DefaultImplMessage message, ChatMessageItem item, List filePaths) {
        // return if user has navigated away or there are no selected files
        if (!isAttachedToWindow() || filePaths == null) {
            return;
        }
        // Only a single picked file is handled; two or more paths return without doing anything.
        // The file becomes a VideoImageBean captioned with the input panel's current text, so one
        // picked document yields one item that sendMessagesWithDialog compares with the edited
        // message.
        if (filePaths.size() == 1) {
            List<MessageSender.SendItem> items = new ArrayList<>();
            for (String filePath : (List<String>) filePaths) {
                VideoImageBean videoImageBean = new VideoImageBean();
                videoImageBean.setmComments(inputPanel.getCharSequence());
                videoImageBean.setFilePath(filePath);
                items.add(MessageSender.newVideoFileItem(videoImageBean, new Item(0)));
            }
            sendMessagesWithDialog(items, message, item);
        }
    }

    /**
     * Anchor band for the pinch-zoom helper: values[0] is the title bottom minus 4 dp, values[1]
     * adds the list view's bottom to the title's y and height. With title y 0, height 150 and list
     * bottom 1800, values[1] is 1950.
     */
    private void computeAnchorPosition(float[] values) {
        values[0] = titlePanel.getY() + titlePanel.getMeasuredHeight() - BaseAndroidUtilities.dp(4.f);
        values[1] = titlePanel.getMeasuredHeight() + getCenterPanel().getListView().getBottom() + titlePanel.getY();
    }

    private void requestLayoutDecor() {
        // Asks the window decor to lay out again; posted 2.5 s after attach. It casts the context,
        // so the host must be an Activity.
        Activity activity = (Activity) getContext();
        View decor = activity.getWindow().getDecorView();
        decor.requestLayout();
    }

    /**
     * Builds the search views on first use and leaves multi-select through
     * setMultiSelectEnabled(true). A non-empty storageKey means the search came from global
     * search, so its saved data is replayed; the in-chat search button sets it to an empty string
     * to skip that. The reply/edit draft is saved last so leaving search can bring it back.
     */
    private void enterSearchMode() {
        initSearchViews(getContext());
        setMultiSelectEnabled(true);
        searchPanel.setVisibility(VISIBLE);
        searchPanel.setDiscussion(chatIntent != null && chatIntent.isDiscussion());
        inputPanel.updateInputMode(false);
        searchPanel.setEnabled(true);
        searchNaviPanel.setVisibility(VISIBLE);
        if (chatIntent != null && !TextUtils.isEmpty(chatIntent.storageKey)) {
            searchHelper.openFromGlobal(chatIntent.storageKey, chatIntent.searchData);
        }
        centerPanel.setSearchHighlight(searchHelper, true);
        // The pinned bar is disabled while searching and enabled again by exitSearchMode.
        if (topbarPinView != null) {
            topbarPinView.setPinViewEnable(false);
        }
        saveFrePanelMsg2();
    }

    /**
     * Callable before search was ever opened, as from onDestroy or the first updateSearchState,
     * since each search panel is null-checked. The isSearchMode test runs before storageKey and
     * searchData are cleared and decides whether the saved draft comes back. It ends by
     * re-evaluating the report-spam banner, creating it if absent.
     */
    private void exitSearchMode() {
        if (searchPanel != null) {
            searchPanel.cancelSearch();
            searchNaviPanel.resetTypeFilter();
            searchPanel.setVisibility(GONE);
        }
        if (searchNaviPanel != null) {
            searchNaviPanel.setVisibility(GONE);
        }
        if (chatIntent.isSearchMode()) {
            restoreDraftPanel();
        }
        if (topbarPinView != null) {
            topbarPinView.setPinViewEnable(true);
        }
        chatIntent.searchData = null;
        chatIntent.storageKey = null;
        centerPanel.setSearchHighlight(null, true);
        inputPanel.updateInputMode(false);
        inputPanel.onVoiceStart();
        showReportSpamPanel(getContext());
    }

    /**
     * Shows the auto-delete setting and returns the dialog, or null when nothing or only a
     * read-only notice is shown. Groups check the member's role; other chats get the per-dialog
     * TTL editor.
     */
    private Dialog showAutoDeleteDialog() {
        if (getContext() == null) {
            return null;
        }
        if (chatIntent.conversation.isGroupChat()) {
            // Defaults to manager when the group is unknown locally, so the editable dialog shows;
            // for a known group only owners and managers pass.
            boolean isManager = true;
            IMTeam team = GroupManager.getInstance().getGroup(userId, chatIntent.conversation.getTargetId());
            if (team != null) {
                // A stored conversation flagged as not in the group shows no dialog at all.
                Conversation conversation = ConversationRouter.getInstance(userId).findByIdOrNull(Long.valueOf(team.getId()), true);
                if (conversation != null && conversation.isNotInGroup()) {
                    return null;
                }
                IMTeamMember teamMember = GroupMemberUtils.findSelfMember(userId, team);
                isManager = (teamMember != null) && (teamMember.getMemberType() == TeamMemberType.Owner.getValue() || teamMember.getMemberType() == TeamMemberType.Manager.getValue());
            }
            if (isManager) {
                dialog = new AutoDeleteTimeDialog(getContext(), chatIntent.conversation.getTtlTime(), new AutoDeleteTimeDialog.OnAutoDeleteTimeListener() {
                    @Override
                    public void onSelected(int ttlTime) {
                        // The chosen TTL goes to the router with the dialog id; only a failure is
                        // reported, as a toast.
                        ConversationRouter.getInstance(userId).queryPagedMessages(chatIntent.conversation.getDialogId(), false, ttlTime, new CallbackUtils.Callback2<Boolean>() {
                            @Override
                            public void onCallBack(Boolean isSuccess) {
                                if (!isSuccess) {
                                    PopTipUtils.showShortToastRes(R.string.str_option_fail);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                return dialog;
            }
            // Non-managers get a read-only notice. For topic type 1 the TTL is read from the
            // parent conversation found by preview name or dialog id, falling back to this
            // conversation when it is not found.
            Conversation item = chatIntent.conversation;
            if (item.getTopicType() == 1) {
                item = ConversationRouter.getInstance(userId).getConversation(item.getPreviewNameOrDialogId(), false);
            }
            Pair2<Long, BaseTimeUnit> pair = ChatViewUtilities.getTimeAndUnit((item == null ? chatIntent.conversation : item).getTtlTime());
            // The shown time is the pair's first and second values joined by a space, or an empty
            // string when no pair comes back.
            String time = pair != null ? (pair.first + " " + pair.second) : "";
            new CommonDialog.Builder(getContext()).setTitleRes(R.string.group_autodelete).setMessageText(String.format(ApplicationUtil.getResString(R.string.audo_delete_member_tip), time)).setEmojiEnabled(false).setCancelable(true).setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setLeftButtonText(null, null).show();
            return null;
        }
        ChatMainView view = this;
        // One-to-one chats use the TTL config dialog; its result only updates the title panel
        // through setTtlTime.
        return dialog = TtlConfigDialog.showDialog(getContext(), chatIntent.conversation.getDialogId(), chatIntent.conversation.getUserId(), time -> view.setTtlTime(time));
    }

    private void enterSearchWithKeyboard() {
        // With the keyboard open, search starts 130 ms after hiding it, giving the layout time to
        // settle without the keyboard; if hideKeyboard returns false, search is not entered on
        // this call.
        if (isInputKeyboardShowing()) {
            if (ChatViewUtilities.hideKeyboard(inputPanel.getEditText())) {
                ChatMainView view = this;
                postDelayed(() -> view.enterSearchMode(), 130L);
            }
        } else {
            enterSearchMode();
        }
    }

    private void saveFrePanelMsg2() {
        // Nothing is saved in discussions, quoted-message views, or when the reply/edit panel is
        // absent or hidden. The key is the fixed prefix plus the dialog id, the same key
        // restoreDraftPanel, onFrePanelCancel and the revoke and delete handlers use.
        if (chatIntent.isDiscussion() || chatIntent.hasQuotedMessage() || frePanel == null || !frePanel.isPanelShown()) {
            return;
        }
        String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
        // pendingMessage is set before the item is stored, so restoreDraftPanel can reattach it to
        // a draft that comes back without its message.
        pendingMessage = frePanel.getPanelMsg().getMessage();
        if (frePanel.getPanelMsg() != null) {
            Depot.getFreStorage((int) userId).saveFrePanelMsg(freKey, frePanel.getPanelMsg());
        }
    }

    /**
     * Sends the messages shown in a quick-reply list to the target dialog. Items are reversed
     * before collecting, so the inner lists run opposite to list order. A media group becomes one
     * inner list of its members; any other item becomes a one-element list. Only successful,
     * non-system messages are taken.
     */
    private void onQuickReplySend(QRTargetDialogInfo dialog) {
        MessageList list = centerPanel.getListView().getList();
        if (list != null) {
            List<MessageItemModel> items = list.subList(0, list.size());
            if (items != null && items.size() > 0) {
                Collections.reverse(items);
                List<List<DefaultImplMessage>> messages = new ArrayList<>();
                for (MessageItemModel modelItem : items) {
                    if (modelItem.isGrouped()) {
                        MediaGroupView mediaGroupView = modelItem.getMediaGroupView();
                        if (mediaGroupView == null) {
                            continue;
                        }
                        List<MessageItemModel> binders = mediaGroupView.getBinders();
                        if (binders == null || binders.size() <= 0) {
                            continue;
                        }
                        List<DefaultImplMessage> items2 = new ArrayList<>();
                        for (MessageItemModel item2 : binders) {
                            if (item2.getContent() == null || item2.getMsgStatus() != MsgStatusEnum.success.getValue() || ((DefaultImplMessage) item2.getContent()).getMsgTypeEnum() == MsgTypeEnum.system) {
                                continue;
                            }
                            items2.add((DefaultImplMessage) item2.getContent());
                        }
                        // A group whose members are all filtered out still adds an empty inner
                        // list.
                        messages.add(items2);
                    } else {
                        if (modelItem.getContent() == null || modelItem.getMsgStatus() != MsgStatusEnum.success.getValue() || modelItem.getContent().getMsgTypeEnum() == MsgTypeEnum.system) {
                            continue;
                        }
                        List<DefaultImplMessage> messageList = new ArrayList<>();
                        messageList.add(modelItem.getContent());
                        messages.add(messageList);
                    }
                }
                // After a successful send, the three quick-reply screens are finished wherever
                // they are found on the activity stack.
                if (messages.size() > 0 && QuickReplyHelper.sendQuickReplies(CurrentUser.getUserId(), dialog, messages)) {
                    List<BaseUI> activities = Arrays.asList(ActivityStack.getInstance().findActivity(QuickReplyMessageActivity.class), ActivityStack.getInstance().findActivity(QuickReplyRootActivity.class), ActivityStack.getInstance().findActivity(QuickReplySearchActivity.class));
                    for (BaseUI ui : activities) {
                        if (ui != null) {
                            ui.finish();
                        }
                    }
                    // A positive reply id posts a close event for the reply panel; the topic
                    // carries the current time so each post differs, and the delay field carries
                    // the user id.
                    if (dialog.getmReplyMsgId() > 0L) {
                        EventBus.Event event = new EventBus.Event(userId);
                        event.target = "EVENT_QR_CLOSE_FREPANEL";
                        event.topic = "EVENT_QR_CLOSE_FREPANEL_" + System.currentTimeMillis();
                        event.delay = Long.valueOf(userId);
                        event.payload = dialog;
                        EventBus.getInstance().post(event);
                    }
                }
            }
        }
        // Runs whether or not anything was sent.
        updateQuickReplyState();
    }

    /**
     * 根据重新选择的媒体更新正在编辑的消息，并发送草稿。
     *
     * @param items 转换后的一组待发送项
     * @param msg   原始消息
     * @param item2 编辑面板中的消息
     */
    private void sendMessagesWithDialog(List<MessageSender.SendItem> items, DefaultImplMessage msg, ChatMessageItem item2) {
        // The two flags end up on item2, mediaChanged through setExpanded and captionChanged
        // through setSent. They are computed only when a single item replaces a file-attachment
        // message; any other input leaves both false.
        boolean captionChanged = false;
        boolean mediaChanged = false;
        if (items.size() == 1 && msg.getAttachment() instanceof FileAttachment) {
            MessageSender.SendItem item = items.get(0);
            FileAttachment orgAttachment = (FileAttachment) msg.getAttachment();
            String orgPath = orgAttachment.getPath();
            if (item.payload instanceof MessageBuilder.FileMsgInfoBean) {
                MessageBuilder.FileMsgInfoBean info = (MessageBuilder.FileMsgInfoBean) item.payload;
                // A cloud file counts as new media when its server id differs, ignoring case;
                // otherwise a non-empty caption is compared with the original caption by text and
                // markdown spans.
                if (!info.serverFileId.equalsIgnoreCase(orgAttachment.getServerId())) {
                    mediaChanged = true;
                } else if (!TextUtils.isEmpty(info.comments) && msg.getCaptionBean() != null) {
                    captionChanged = !MarkdownSpanUtils.hasSameSpans(ChatMessageUtils.applyInnerEntities(msg.getCaptionBean().getInnerTextEntityList(), msg.getCaptionBean().getContent(), CurrentUser.getUserId()), info.comments);
                }
            } else if (item.payload instanceof VideoImageBean) {
                VideoImageBean info = (VideoImageBean) item.payload;
                // View references are dropped from the bean before it is stored as a tag.
                info.setVideoView(null);
                info.setImageView(null);
                String editPath;
                // For images an edited copy wins over the source path; videos always use the
                // source path.
                if (info.getFileType() == VideoImageBean.TYPE_IMAGE) {
                    if (TextUtils.isEmpty(info.getmEditImagePath())) {
                        editPath = info.getPath();
                    } else {
                        editPath = info.getmEditImagePath();
                    }
                } else {
                    editPath = info.getPath();
                }
                if (!TextUtils.isEmpty(editPath)) {
                    if (editPath.equals(orgPath)) {
                        // Same path: an image still counts as changed when its longest side at the
                        // chosen quality differs from the original's. For an original of 4000x3000
                        // scaled to 1280x960, 1280 against 4000 sets mediaChanged; an unreadable
                        // size leaves it false.
                        if (info.getFileType() == VideoImageBean.TYPE_IMAGE) {
                            int[] orgImageSize = ChatImageUtils.readImageSize(orgPath);
                            int[] editImageSize = ChatImageUtils.readImageSize(editPath);
                            if (orgImageSize != null && editImageSize != null && orgImageSize.length >= 2 && editImageSize.length >= 2) {
                                Size targetSize = ImageSizeEstimator.scaleSizeToQuality(info.getImageQuality(), new Size(editImageSize[0], editImageSize[1]));
                                mediaChanged = targetSize != null && (Math.max(targetSize.getWidth(), targetSize.getHeight()) != Math.max(orgImageSize[0], orgImageSize[1]));
                            }
                        }
                    } else {
                        mediaChanged = true;
                    }
                }
                // A video with clip info set is always treated as changed media.
                if (!mediaChanged && info.getFileType() == VideoImageBean.TYPE_VIDEO && info.getmClipInfoBean() != null) {
                    mediaChanged = true;
                }
                // The caption is compared only when the media did not change.
                if (!mediaChanged && !TextUtils.isEmpty(info.getmComments()) && msg.getCaptionBean() != null) {
                    captionChanged = !MarkdownSpanUtils.hasSameSpans(ChatMessageUtils.applyInnerEntities(msg.getCaptionBean().getInnerTextEntityList(), msg.getCaptionBean().getContent(), CurrentUser.getUserId()), info.getmComments());
                }
            }
            // The payload is kept on item2 as its tag.
            item2.setTag(item.payload);
        }
        item2.setVisible(true);
        item2.setExpanded(mediaChanged);
        item2.setSent(captionChanged);
        saveFrePanelMsg2();
        if (inputPanel != null) {
            boolean isMuted = item2.getMessage() != null ? item2.getMessage().isMute() : false;
            // Reads the first item's options as an Item, so items must be non-empty; the mute
            // state comes from item2's message and defaults to false.
            inputPanel.sendReplyMedia(isMuted, ((Item) items.get(0).options).flagged);
        }
    }

    private void hideReportSpamPanel() {
        // Dereferences reportSpamPanel, which showReportSpamPanel creates during initViews.
        reportSpamPanel.setVisibility(View.GONE);
    }

    private boolean handleSendMessage(DefaultImplMessage message) {
        // Always returns true, including for a null message or when the user has left the group,
        // which only shows a toast.
        if (message == null) {
            return true;
        }
        if (chatIntent.conversation.isNotInGroup()) {
            PopTipUtils.showShortToast(getResources().getString(R.string.not_in_group));
            return true;
        }
        long discussId = -1, panelId = -1;
        // Type 2 in the reply/edit panel means an edit: the message is marked Edit, gets
        // discussion and panel ids, and the panel is closed.
        if (frePanel != null && frePanel.isPanelShown() && frePanel.getType() == 2) {
            // if is group chat send edit message,then we need load the origin discuss id .
            if (chatIntent.conversation != null && chatIntent.conversation.isGroupChat()) {
                discussId = chatIntent.getDiscussId();
            }
            panelId = frePanel.getPanelId();
            // if the discussId is  invalid that we need set the discuss id from  message
            if (discussId <= 0) {
                discussId = frePanel.getPanelMsg().getMessage().getDiscussionId();
            }
            // In history mode the edit keeps the schedule client id, state and time of the panel's
            // message and records the original uuid.
            if (chatIntent.isHistoryMode() && frePanel.getPanelMsg() != null && frePanel.getPanelMsg().getMessage() != null) {
                message.editedScheduleOriginUUid = frePanel.getPanelMsg().getUuid();
                message.scheduleClientId = frePanel.getPanelMsg().getMessage().getScheduleClientId();
                message.setScheduleState(frePanel.getPanelMsg().getMessage().getScheduleState());
                message.setScheduleTime(frePanel.getPanelMsg().getMessage().getScheduleTime());
            }
            message.setServerType("Edit");
            String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
            updateFrePanel(freKey);
        } else if (chatIntent.conversation.isGroupChat() && chatIntent.isDiscussion()) {
            // 标记为群讨论
            discussId = chatIntent.getDiscussId();
            panelId = discussId;
        }
        MsgManager.SendMsgData data = new MsgManager.SendMsgData();
        data.msgs = Collections.singletonList(message);
        data.sendInDicussion = chatIntent.isDiscussion();
        data.cloudDiskSend2Chat = message.isSendFileFromCloudDisk;
        // The send is posted as an event on the message's user id, with event type -1 and no reply
        // metadata.
        AppEventPoster.postObjectEvent(message.userId, new MessageEventData.BinarySendTask(data, discussId, panelId, -1, "", null));
        // The quick-reply state is refreshed 100 ms later, after the list has had a chance to take
        // the new message.
        if (quickReplyButton != null) {
            ChatMainView view = this;
            quickReplyButton.postDelayed(() -> {
                view.updateQuickReplyState();
            }, 100L);
        }
        return true;
    }

    private void showMoreActionsPanelLayout() {
        // Switches the bottom area to the multi-select bar: input, reply panel and top decor are
        // hidden and the bar is appended as the last child, above the rest. The center panel
        // enters select mode only if the bar is now attached.
        if (inputPanel != null) {
            inputPanel.setVisibility(View.GONE);
            inputPanel.handleBackPress();
        }
        if (frePanel != null) {
            frePanel.setVisibility(GONE);
        }
        if (topDecorContainer != null) {
            topDecorContainer.setVisibility(View.GONE);
        }
        multiSelectPanel.setVisibility(View.VISIBLE);
        addView(multiSelectPanel);
        if (centerPanel != null) {
            centerPanel.setInSelectMode(multiSelectPanel.isAttachedToWindow());
        }
    }

    private void showMoreActions(DefaultImplMessage message, ChatMessageItem item2) {
        // Source 2 opens the cloud drive and source 1 the local file picker; any other value does
        // nothing.
        new FileSourceDialog(getContext(), new FileSourceDialog.SourceListener() {
            @Override
            public void onSourceSelected(int type) {
                if (type == 2) {
                    ChatMainView.this.openCloudDrive(message, item2);
                } else if (type == 1) {
                    ChatMainView.this.openFilePicker(message, item2);
                }
            }
        }).show();
    }

    private void openImageBrowser(ChatMessageItem item, boolean itemCanEdit) {
        // Only image items are handled. The path comes from the item's text when that is a String.
        if (item == null || item.getType() != MsgTypeEnum.image) {
            return;
        }
        String dialogId = item.getDialogId();
        String path = null;
        if (item.getText() instanceof String) {
            path = (String) item.getText();
        }
        // No local path but editable: the file is fetched behind a wait dialog and, on success,
        // this method runs again with itemCanEdit false, so it cannot enter the fetch branch a
        // second time. A failed fetch only closes the dialog.
        if (TextUtils.isEmpty(path) && itemCanEdit && item.getMessage() != null && item.getMessage().getAttachment() instanceof FileAttachment) {
            FileAttachment attachment = (FileAttachment) item.getMessage().getAttachment();
            WaitDialog loadingDialog = WaitDialog.show(getContext());
            FileTranslateHelper.fetchFileIfAbsent(item.getMessage(), new FileDownloadListener() {
                @Override
                public void onSuccess(DownloadTask task) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    item.setPreview(task.getSavePath());
                    ChatMainView.this.openImageBrowser(item, false);
                }

                @Override
                public void onFail(DownloadTask task, int failCode, String errMsg) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onProgress(DownloadTask task, long currentSize, long totalSize, long speedPerSecond) {
                }
            }, attachment.getServerId());
            return;
        }
        if (!TextUtils.isEmpty(dialogId) && !TextUtils.isEmpty(path)) {
            Conversation conv = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
            String channelName = ConversationManager.getDisplayName(conv);
            VideoImageBean videoImageBean = new VideoImageBean();
            videoImageBean.setFilePath(path);
            videoImageBean.setSourceType(3);
            videoImageBean.setFaceDetectBean(null);
            videoImageBean.setmClipInfoBean(null);
            videoImageBean.setEdited(false);
            videoImageBean.setFileType(VideoImageBean.TYPE_IMAGE);
            List<VideoImageBean> items = new ArrayList<>();
            items.add(videoImageBean);
            // The browser calls back through this static callback; its media list is the single
            // bean built above.
            ImageBrowseActivity.setMediaCallback(new ImageBrowseActivity.MediaBrowseCallback() {
                @Override
                public void onCommentPanelVisibilityChanged(boolean visible) {
                    ImageBrowseCommentHelper.setCommentsLocked(this, visible);
                }

                @Override
                public void onSendStateChanged(boolean shown) {
                    ImageBrowseCommentHelper.setCommentsShown(this, shown);
                }

                @Override
                public void onCommentsLoaded(MediaUnifiedCommentsBean comments) {
                    ImageBrowseCommentHelper.bindComments(this, comments);
                }

                @Override
                public void onCommentUpdated(String comment, boolean hasEdited) {
                }

                @Override
                public List<VideoImageBean> getMediaBeans() {
                    return items;
                }

                @Override
                public boolean checkCommentAction(VideoImageBean currentPreviewItem, Item options) {
                    // Only an edited image or a non-empty caption is sent on as a replacement; the
                    // method returns true either way.
                    if (currentPreviewItem != null && (currentPreviewItem.isEdited() || (currentPreviewItem.getmComments() != null && currentPreviewItem.getmComments().length() > 0))) {
                        List<VideoImageBean> selectedList = new ArrayList<>();
                        selectedList.add(currentPreviewItem);
                        List<MessageSender.SendItem> sendItems = MediaItemConverter.toMediaItems(selectedList, false, options);
                        if (sendItems != null && sendItems.size() > 0) {
                            ChatMainView.this.sendMessagesWithDialog(sendItems, item.getMessage(), item);
                        }
                    }
                    return true;
                }

                @Override
                public MediaUnifiedCommentsBean getCurrentComments() {
                    return ImageBrowseCommentHelper.getComments(this);
                }

                @Override
                public void onMediaQualityChanged(int quality) {
                }
            });
            Intent intent = new Intent();
            // Resets the shared browse state to mode 0 before launching with the extras below.
            ImageBrowseState.getInstance().setCurrentMode(0);
            intent.putExtra("extra_send_to_session_name", channelName);
            intent.putExtra("extra_send_to_dialog_id", dialogId);
            intent.putExtra("extra_force_hide_burn", false);
            intent.putExtra("extra_force_enter_paintview", true);
            intent.putExtra("extra_enable_send_long_click_options", false);
            intent.putExtra("extra_is_in_discussion", chatIntent.isDiscussion());
            intent.putExtra("extra_is_in_schedule", false);
            // Reads the message directly, so item must carry one on this path.
            intent.putExtra("extra_media_spoiler", item.getMessage().isSpoiler());
            ImageBrowseActivity.startBrowse(getContext(), items, 0, null, intent, null);
        }
    }

    private void showFrePanelEdit(final int type, DefaultImplMessage msg, String username) {
        // Leaves search first, then shows the panel: type 2 is an edit titled with a fixed string,
        // other types show the sender's name. Multi-select is exited, and the input panel switches
        // to mode 2 for edits or 1 for replies.
        if (chatIntent.isSearchMode()) {
            exitSearchMode();
        }
        ChatMessageItem item = new ChatMessageItem(type, msg, username);
        frePanel.show(type, item);
        if (type == 2) {
            frePanel.setName(getResources().getString(R.string.fre_panel_edit_msg));
        } else {
            frePanel.setName(username);
        }
        setMultiSelectEnabled(true);
        if (inputPanel == null) {
            return;
        }
        inputPanel.setPanelMode(type == 2 ? 2 : 1, type == 2);
    }

    private void setInputText(CharSequence charSequence) {
        // Passes the typed text to the top decor container, which holds the link preview.
        if (topDecorContainer != null) {
            topDecorContainer.setLinkText(charSequence.toString());
        }
    }

    /**
     * 批量发送消息
     */
    private boolean sendMessageBatch(List<MessageSender.MessageBatch> messages) {
        // Returns false only for a null or empty list; every other path returns true, including
        // the not-in-group toast. Reply data depends on the reply/edit panel: a type other than 0
        // passes only the panel id; a reply (type 0) whose first message is neither a receipt nor
        // a lottery also carries the sender, original text and encoded flags; a receipt or lottery
        // drops the panel id to -1.
        if (messages != null && !messages.isEmpty()) {
            if (chatIntent.conversation.isNotInGroup()) {
                PopTipUtils.showShortToast(getResources().getString(R.string.not_in_group)); // 您不在群聊中
                return true;
            }
            long discussId = -1, panelId;
            int eventType = -1;
            String eventName = null;
            String log;
            byte[] intent;
            if (frePanel != null && frePanel.isPanelShown()) {
                RowImMessage panelMessage = frePanel.getPanelMsg().getMessage();
                if (frePanel.getType() != 0) {
                    panelId = frePanel.getPanelId();
                    intent = null;
                    log = "";
                } else if (!messages.get(0).messages.get(0).isReceipt() && messages.get(0).messages.get(0).getMsgTypeEnum() != MsgTypeEnum.lottery) {
                    panelId = frePanel.getPanelId();
                    // eventType is the replied-to sender id parsed as an int, and log is the
                    // replied-to content.
                    eventType = Integer.parseInt(frePanel.getPanelMsg().getFromUserId());
                    log = frePanel.getPanelMsg().getContent();
                    // The encoded flags copy the original's receipt state; a server type that the
                    // registry maps to UNRECOGNIZED is written as the raw value 10000.
                    Message.Builder builder = Message.newBuilder().setNeedReceipt(frePanel.getPanelMsg().getMessage().isReceipt()).setReceiptSent(frePanel.getPanelMsg().getMessage().sentReceipt());
                    Message.Type type = MessageKeyRegistry.typeByKey.get(frePanel.getPanelMsg().getMessage().getServerType());
                    if (type != Message.Type.UNRECOGNIZED) {
                        builder.setType(type);
                    } else {
                        builder.setTypeValue(10000);
                    }
                    intent = builder.build().toByteArray();
                    String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
                    updateFrePanel(freKey);
                    Conversation conversation = chatIntent.conversation;
                    eventName = "Reply";
                    // Group discussion id: in a discussion the chat's own; otherwise a replied-to
                    // Reply message passes on its discussion id, and any other replied-to message
                    // uses the panel id.
                    if (conversation != null && conversation.isGroupChat()) {
                        // if this is group chat,set origin discuss id;
                        if (chatIntent.isDiscussion()) {
                            discussId = chatIntent.getDiscussId();
                        } else if (panelMessage != null) {
                            if (panelMessage.getServerType().equals("Reply")) {
                                discussId = panelMessage.getDiscussionId();
                            } else {
                                discussId = panelId;
                            }
                        }
                    }
                } else {
                    intent = null;
                    log = "";
                    panelId = -1;
                }
            } else {
                // 群讨论时使用讨论id
                discussId = chatIntent.conversation.isGroupChat() && chatIntent.isDiscussion() ? chatIntent.getDiscussId() : discussId;
                panelId = discussId;
                intent = null;
                log = "";
            }
            List<MsgManager.SendMsgData> dataList = new ArrayList<>();
            for (MessageSender.MessageBatch batch : messages) {
                List<DefaultImplMessage> msgList = batch.messages;
                // Mode 9 makes one send entry per non-null message; mode 10 makes a single entry
                // for the whole list, taking the cloud-disk flag from its first message. Batches
                // of any other mode are dropped. Reply sends also stamp Reply as each message's
                // server type.
                switch (batch.mode) {
                    case 9: {
                        for (DefaultImplMessage msg : msgList) {
                            if (msg != null) {
                                if (eventName != null) {
                                    msg.setServerType(eventName);
                                }
                                MsgManager.SendMsgData data = new MsgManager.SendMsgData();
                                data.msgs = Collections.singletonList(msg);
                                data.sendInDicussion = chatIntent.isDiscussion();
                                data.cloudDiskSend2Chat = msg.isSendFileFromCloudDisk;
                                dataList.add(data);
                            }
                        }
                        break;
                    }
                    case 10: {
                        for (DefaultImplMessage msg : msgList) {
                            if (msg != null) {
                                if (eventName != null) {
                                    msg.setServerType(eventName);
                                }
                            }
                        }
                        MsgManager.SendMsgData data = new MsgManager.SendMsgData();
                        data.msgs = msgList;
                        data.sendInDicussion = chatIntent.isDiscussion();
                        data.cloudDiskSend2Chat = msgList.get(0).isSendFileFromCloudDisk;
                        dataList.add(data);
                        break;
                    }
                    default:
                        break;
                }
            }
            // Reads the first entry's first message for the user id, so at least one batch must be
            // mode 9 or 10 with a message.
            AppEventPoster.postObjectEvent(dataList.get(0).msgs.get(0).userId, new MessageEventData.BinarySendRequest(dataList, discussId, panelId, eventType, log, intent));
            return true;
        }
        return false;
    }

    /**
     * Wraps the list in one batch of the given mode; the not-in-group check runs again inside
     * sendMessageBatch.
     */
    private boolean sendMessages(List<DefaultImplMessage> items, int type) {
        if (items != null && !items.isEmpty()) {
            if (chatIntent.conversation.isNotInGroup()) {
                PopTipUtils.showShortToast(getResources().getString(R.string.not_in_group)); // 您不在群聊中
                return true;
            }
            List<MessageSender.MessageBatch> batches = new ArrayList<>();
            MessageSender.MessageBatch batch = new MessageSender.MessageBatch(items, type);
            batches.add(batch);
            return sendMessageBatch(batches);
        }
        return false;
    }

    /**
     * Hides the reply/edit panel on the main thread with the given key and resets the input panel
     * to mode 0; some callers pass an empty key.
     */
    private void updateFrePanel(String freKey) {
        if (frePanel == null) {
            return;
        }
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                frePanel.hide(freKey, chatIntent.isDiscussion());
                if (inputPanel != null) {
                    inputPanel.setPanelMode(0, true);
                }
            }
        });
    }

    /**
     * Confirms a spam report (isReport true) or dismisses the unknown-contact banner; a BaseUI
     * host is needed to show the dialog, otherwise nothing happens.
     */
    private void updateReportSpam(boolean isReport) {
        Context context = getContext();
        if (!(context instanceof BaseUI)) {
            return;
        }
        CommonDialog dialog = (new CommonDialog.Builder(getContext())).setMessageText(getResources().getString(isReport ? R.string.report_spam_confirm : R.string.report_spam_cacle)).setRightButtonAction(R.string.ok, new DialogListeners.ClickCallback<Long>(1L) {

            @Override
            public void handleClick(Long var, DialogInterface dialog, int which) {
                if (isReport) {
                    // Report path: the contact status query with true, hiding the banner on
                    // success and toasting on error.
                    ContactManager.getInstance(userId).queryContactStatus(userId, chatIntent.conversation.getTargetId(), true, new ContactManager.FinishCallback() {
                        @Override
                        public void onSuccess() {
                            // The request's callbacks come on a worker thread; the banner is changed on the main one.
                            ApplicationUtil.runOnMain(ChatMainView.this::hideReportSpamPanel);
                        }

                        @Override
                        public void onError(String errMsg) {
                            PopTipUtils.showShortToast(ChatMainView.this.getResources().getString(R.string.report_spam_failed));
                        }
                    });
                } else {
                    ContactManager.getInstance(userId).clearContactRequest(chatIntent.conversation.getTargetId(), true, new ContactManager.FinishCallback() {
                        @Override
                        public void onSuccess() {
                            // Dismiss path: clears the contact request, sets the conversation's
                            // flag through setTrusted(true) and hides the banner.
                            chatIntent.conversation.setTrusted(true);
                            reportSpamPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(String errMsg) {
                            PopTipUtils.showShortToast(ChatMainView.this.getResources().getString(R.string.report_spam_cancel_failed));
                        }
                    });
                }
            }
        }).setLeftButtonRes(R.string.cancel, new DialogListeners.ClickCallback<Long>(1L) {
            @Override
            public void handleClick(Long var, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(true).build();
        ((BaseUI) context).showDialog(dialog);
    }

    /**
     * Acts only when the reply/edit panel shows the message with the same uuid. The sender name is
     * looked up again, from the group for Team sessions (session and sender ids parsed as ints) or
     * from the single chat, and the panel is re-shown with its current view type.
     */
    private void refreshEditedMessage(DefaultImplMessage msg) {
        if (msg != null && frePanel != null && frePanel.isPanelShown()) {
            ChatMessageItem panelItem = frePanel.getPanelMsg();
            if (TextUtils.equals(panelItem.getUuid(), msg.getUuid())) {
                int type = panelItem.getViewType();
                String name = msg.getSessionTypeEnum() == SessionTypeEnum.Team ? ChatInfoManager.getInstance().getSingleNameFromGroup(userId, Integer.parseInt(msg.getSessionId()), Integer.parseInt(msg.getFromUserId()), true) : ChatInfoManager.getInstance().getSingleNameFromSingleChat(userId, msg.getDialogId(), Integer.parseInt(msg.getFromUserId()), true);
                frePanel.show(type, new ChatMessageItem(type, msg, name));
            }
        }
    }

    private void updateChatStateHolder() {
        // The call bar exists only in group chats; its direction flag is false only in SCALE_MIN.
        if (chatIntent != null && chatIntent.conversation.isGroupChat()) {
            callTopBarView = new AVCallTopBarView(getContext(), chatIntent.conversation);
            addView(callTopBarView);
            callTopBarView.setDirection(chatIntent.fitsMode != FitsMode.SCALE_MIN);
        }
    }

    /**
     * No-op unless all three quick-reply views exist, which happens only for chats opened with a
     * quick-reply keyword. The empty view shows only when the count is 0 and not editing; outside
     * editing the button offers add (count 0) or send; while editing, 20 or more messages show the
     * forbid view. Editing with 5 messages keeps the input visible; with 20 it is hidden.
     */
    private void updateQuickReplyState() {
        if (quickReplyButton == null || quickReplyEmptyView == null || quickForbidView == null) {
            return;
        }
        final boolean isEdit = isQuickReplyEditing();
        int count = getMessageCount();
        if (count > 0 || isEdit) {
            quickReplyEmptyView.setVisibility(View.GONE);
        } else {
            quickReplyEmptyView.setVisibility(View.VISIBLE);
        }
        if (!isEdit) {
            quickReplyButton.setStatus(count <= 0 ? QRButton.Status.ADD_QUICK_REPLY : QRButton.Status.SEND_TO_CHAT);
            quickForbidView.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(getWindowToken());
        } else {
            quickForbidView.setVisibility(count >= 20 ? View.VISIBLE : View.GONE);
            if (count >= 20) {
                KeyboardUtils.hideKeyboard(getWindowToken());
            }
        }
        // The input panel stays visible only while editing with fewer than 20 messages.
        inputPanel.setVisibility(!isEdit || count >= 20 ? View.GONE : View.VISIBLE);
    }

    private void showReportSpamPanel(@NonNull Context context) {
        // Created once; its three actions route to report, dismiss and add-contact. Every call
        // re-evaluates the banner's visibility.
        if (reportSpamPanel == null) {
            reportSpamPanel = new ChatReportSpamPanel(context, chatIntent.conversation) {

                @Override
                protected void onReportSpam() {
                    ChatMainView.this.updateReportSpam(true);
                }

                @Override
                protected void onClose() {
                    ChatMainView.this.updateReportSpam(false);
                }

                @Override
                protected void onAddFriend() {
                    ChatMainView.this.addContact();
                }
            };
            addView(reportSpamPanel);
        }
        reportSpamPanel.updateVisibility();
    }

    private void initFrePanel() {
        // The reply/edit panel belongs to the top decor container, so it exists only after
        // initTopDecor has run, which it does not in SCALE_MIN.
        if (frePanel != null) {
            return;
        }
        ChatMainView view = this;
        frePanel = topDecorContainer.getFrePanelView();
        frePanel.setImgEditOnClickListener((view0) -> {
            view.onImageEdit(view0);
        });
        frePanel.setReplaceOnClickListener((view0) -> {
            view.onReplaceClick(view0);
        });
        ChatFrePanel.CancelListener listener = () -> view.onFrePanelCancel();
        frePanel.setOnClickCancel(listener);
    }

    private void initTopDecor() {
        // In SCALE_MIN no top decor and no reply/edit panel are created, leaving topDecorContainer
        // and frePanel null.
        if (chatIntent.fitsMode == FitsMode.SCALE_MIN) {
            return;
        }
        topDecorContainer = new InputPanelTopDecorContainer(getContext());
        addView(topDecorContainer);
        topDecorContainer.setConversation(chatIntent);
        initFrePanel();
    }

    private void initMultiSelect(boolean createdByClick) {
        // Created lazily on first selection; onClose nulls the field, so the next selection builds
        // a fresh panel with the createdByClick value of that call. One-to-one chats pass true as
        // the third argument.
        if (multiSelectPanel != null) {
            return;
        }
        ChatMainView view = this;
        multiSelectPanel = new ChatMultiSelectPanel(getContext(), chatIntent, !chatIntent.conversation.isGroupChat(), createdByClick, chatIntent.hasQrKeyword());
        multiSelectPanel.setListener(new ChatMultiSelectPanel.SelectListener() {

            @Override
            public boolean isMultiSelectEnabled() {
                return centerPanel != null && centerPanel.isAnonymous();
            }

            @Override
            public boolean isSelectAll() {
                return chatIntent.hasQuotedMessage();
            }

            @Override
            public void onScreenshot() {
                view.enterForwardMode();
            }

            @Override
            public boolean isForwardable() {
                return centerPanel == null || centerPanel.isAnonymousUnset();
            }

            @Override
            public void onClose() {
                view.exitMultiSelectMode();
                if (inputPanel != null) {
                    inputPanel.onVoiceStart();
                }
                multiSelectPanel = null;
            }
        });
    }

    private void initQuickReply() {
        // 快速回复状态
        if (chatIntent.hasQrKeyword()) {
            // Only chats opened with a quick-reply keyword get the empty view, button and forbid
            // view; their fonts are pinned to scale 1.0.
            quickReplyEmptyView = new QREmptyView(getContext());
            addView(quickReplyEmptyView);
            AppearanceHelper.applyFontScale(quickReplyEmptyView, 1.0F);
            quickReplyButton = new QRButton(getContext());
            addView(quickReplyButton);
            AppearanceHelper.applyFontScale(quickReplyButton, 1.0F);
            ChatMainView view = this;
            quickReplyButton.setOnClickListener((View v) -> {
                view.onQuickReplyClick(v);
            });
            quickForbidView = new QRForbidView(getContext());
            addView(quickForbidView);
        }
    }

    private void initSearchViews(@NonNull Context context) {
        ChatMainView view = this;
        // The helper, navigation panel and search panel are each created once and reused. The
        // helper's search-enabled flag is the restriction result, and server search is used for
        // groups whose type is 1.
        if (searchHelper == null) {
            searchHelper = new ChatSearchManager(chatIntent.conversation.getDialogId(), chatIntent.conversation.getTargetId());
            searchHelper.setOnSearchKeyChangeListener(() -> view.refreshSearch());
            searchHelper.setSearchEnabled(ConversationManager.isRestricted(chatIntent.conversation));
            IMTeam group = GroupManager.getInstance().getGroup(userId, chatIntent.conversation.getTargetId());
            searchHelper.setUseServerSearch(group != null && group.getGroupType() == 1);
        }
        if (searchNaviPanel == null) {
            // Navigation jumps scroll the list to a message id, or to a result together with its
            // keyword and highlight ranges.
            searchNaviPanel = new ChatSearchNaviPanel(context, chatIntent.conversation.getDialogId(), searchHelper) {
                @Override
                protected void jumpToMessage(long messageId) {
                    if (ChatMainView.this.centerPanel.getListView() == null) {
                        return;
                    }
                    ChatMainView.this.centerPanel.getListView().jumpToMsg(ChatMainView.this.chatIntent.conversation.getDialogId(), messageId, 0L, false);
                }

                @Override
                protected void navigateTo(SearchResultItem item) {
                    ChatMainView.this.centerPanel.jumpToMsgSafely(item.getUuid(), item.getMessageId(), 0L, item.getKeyword(), item.getHighlightRanges());
                }
            };
            searchHelper.setCallback(searchNaviPanel);
            addView(searchNaviPanel);
        }
        if (searchPanel == null) {
            searchPanel = new ChatSearchPanel(context, searchNaviPanel, searchHelper) {
                @Override
                protected void onPanelClosed() {
                    // Closing the search bar calls the delegate, so setDelegate must have been
                    // called; it then hides the keyboard and closes any open input tab.
                    ChatMainView.this.delegate.onClose2();
                    KeyboardUtils.hideKeyboard(ChatMainView.this.getWindowToken());
                    if (ChatMainView.this.inputPanel.isTabShown()) {
                        ChatMainView.this.inputPanel.handleBackPress();
                    }
                }

                @Override
                protected void onMemberChosen(SearchResultItem item) {
                    if (item == null) {
                        return;
                    }
                    ChatMainView.this.centerPanel.jumpToMsgSafely(item.getUuid(), item.getMessageId(), 0L, item.getKeyword(), item.getHighlightRanges());
                }
            };
            searchHelper.setView(searchPanel);
            addView(searchPanel);
        }
        searchNaviPanel.toggleContactSearchIfActive();
        // The search text is reset on a later main-loop pass only when storageKey is empty and the
        // index is not enabled; a global-search entry keeps its text.
        if (chatIntent != null && (!TextUtils.isEmpty(chatIntent.storageKey) || searchHelper.isIndexEnabled())) {
            return;
        }
        ApplicationUtil.getMainHandler().post(() -> {
            view.refreshSearchPanel();
        });
    }

    private void initTopbarPin() {
        // No pinned bar in discussions, preview or read-only chats.
        if (chatIntent.isDiscussion() || chatIntent.isPreviewMode() || chatIntent.isReadOnlyMode()) {
            return;
        }
        topbarPinView = new TopbarPinView(getContext());
        addView(topbarPinView);
        topbarPinView.load(chatIntent.conversation.getDialogId(), (int) chatIntent.conversation.getTargetId(), chatIntent.conversation.isGroupChat());
    }

    /**
     * Counts each ungrouped list item as 1 and a media group as its member count, then subtracts 1
     * when positive. Three plain items and one group of four give 7, returned as 6. Only when that
     * is 0 does the keyword's stored message count apply.
     */
    private int getMessageCount() {
        int count = 0;
        int mediaCount = 0;
        if (centerPanel.getListView() != null && centerPanel.getListView().hasMessages()) {
            for (MessageItemModel item : centerPanel.getListView().getList()) {
                if (!item.isGrouped()) {
                    mediaCount++;
                } else {
                    mediaCount += item.getMediaGroupView() != null ? item.getMediaGroupView().getBinders().size() : 0;
                }
            }
            mediaCount = mediaCount > 0 ? mediaCount - 1 : 0;
        }
        if (mediaCount > 0) {
            return mediaCount;
        }
        if (chatIntent.getQrKeyword() != null) {
            count = (int) chatIntent.getQrKeyword().msgCount;
        }
        return Math.max(count, mediaCount);
    }

    /**
     * Creates children in a set order, which is also their drawing order: spacer with the chat
     * background, title, status-bar background, message list, pinned bar, call bar, top decor,
     * report banner, input panel, pending-requests bar, enter-transition container and quick-reply
     * views. The play view is inserted before the input panel 10 ms later.
     */
    private void initViews(@NonNull Context context, @NonNull Conversation conversation) {
        topSpacer = new View(context);
        addView(topSpacer);
        // The spacer must exist before setTopBackground, which sets the background drawable on it;
        // the offset is the dp_97 dimension.
        setTopBackground(true, getContext().getResources().getDimensionPixelOffset(R.dimen.dp_97));
        topBackground = new View(context);
        topBackground.setBackgroundColor(getResources().getColor(R.color.color_ffffffff_ff212121));
        ChatTitlePanel.PanelParams params = new ChatTitlePanel.PanelParams().conversation(conversation).targetMsgId(chatIntent.getDiscussId()).selectMode(chatIntent.isHistoryMode()).multiSelect(chatIntent.hasQuotedMessage()).qrKeyword(chatIntent.getQrKeyword());
        titlePanel = new ChatTitlePanel(context, params) {
            @Override
            protected void onLeadingClick() {
                ChatMainView.this.delegate.onClose2();
            }

            @Override
            protected void onHeadClick() {
                ChatMainView.this.onChatTitleClick();
            }

            @Override
            protected void onMultiSelectChanged(boolean isMultiSelect) {
                // Selecting from the title enters select mode with no message; turning it off
                // exits multi-select.
                if (isMultiSelect) {
                    ChatMainView.this.enterSelectMode(null, null, false, true);
                } else {
                    ChatMainView.this.setMultiSelectEnabled(true);
                }
            }

            @Override
            protected void onEditStateChanged(boolean status) {
                // Only in quick-reply chats: editing switches the button to EDIT; leaving edit
                // exits multi-select, hides the reply panel and keyboard, and picks add or send by
                // message count.
                if (quickReplyButton != null) {
                    if (status) {
                        quickReplyButton.setStatus(QRButton.Status.EDIT);
                    } else {
                        ChatMainView.this.setMultiSelectEnabled(true);
                        ChatMainView.this.updateFrePanel("");
                        ChatViewUtilities.hideKeyboard(inputPanel.getEditText());
                        quickReplyButton.setStatus(ChatMainView.this.getMessageCount() <= 0 ? QRButton.Status.ADD_QUICK_REPLY : QRButton.Status.SEND_TO_CHAT);
                    }
                }
                ChatMainView.this.updateQuickReplyState();
            }

            @Override
            protected void onSearchClick() {
                if (chatIntent.isSearchMode()) {
                    return;
                }
                // An empty storageKey marks an in-chat search, so enterSearchMode skips the global
                // replay.
                chatIntent.storageKey = "";
                ChatMainView.this.enterSearchWithKeyboard();
            }

            @Override
            protected void onTtlClicked() {
                ChatMainView.this.showAutoDeleteDialog();
            }
        };
        // In SCALE_MAX and SCALE_MIN the title and status background are hidden and take no space
        // in measure or layout.
        if (chatIntent.fitsMode == FitsMode.SCALE_MAX || chatIntent.fitsMode == FitsMode.SCALE_MIN) {
            titlePanel.setVisibility(GONE);
            topBackground.setVisibility(GONE);
        }
        addView(titlePanel);
        addView(topBackground);
        // Input box style 1 selects the brief panel; any other value the full one.
        if (AppearanceManager.getInstance().getInputBoxStyle() == 1) {
            inputPanel = new BriefInputPanel(getContext());
        } else {
            inputPanel = new InputPanel(getContext());
        }
        // Bridges the input panel back to this view: sending, reply state, list offsets and the
        // floating panels it hands over.
        BaseInputPanel.PanelCallback panelCallback = new BaseInputPanel.PanelCallback() {
            @Override
            public void showAitPanel(ViewGroup view) {
                if (view == null) {
                    return;
                }
                // Each handed-over panel is stored and appended as a child; onMeasure and onLayout
                // place it above the input panel.
                secondaryPanel = view;
                addView(secondaryPanel);
            }

            @Override
            public String getTitle() {
                return titlePanel != null ? titlePanel.getTitle() : "";
            }

            @Override
            public boolean isFullScreen() {
                return ChatMainView.this.isInputKeyboardShowing();
            }

            @Override
            public List<String> getAitMemberIds() {
                return ChatMainView.this.getRecentUsers();
            }

            @Override
            public void setPanelEnabled(boolean full) {
                ChatMainView.this.getCenterPanel().getListView().setSizeFullScreen(full);
            }

            @Override
            public boolean isReadOnlyChat() {
                return ChatMainView.this.isForwardPanelShowing();
            }

            @Override
            public boolean isQuickReplyEnabled() {
                return ChatMainView.this.isQuickReplyEditing();
            }

            @Override
            public boolean isReplying() {
                return frePanel != null && frePanel.isPanelShown();
            }

            @Override
            public void onInputTextChanged(CharSequence text) {
                ChatMainView.this.setInputText(text);
            }

            @Override
            public LinkPreviewInfo getLinkPreviewInfo() {
                if (topDecorContainer != null) { // 获取链接预览
                    return topDecorContainer.getLinkPreviewInfo();
                }
                return null;
            }

            @Override
            public boolean sendBatches(List<MessageSender.MessageBatch> batches) {
                // Outside history mode, a first message with schedule state 0 or more opens the
                // scheduled-messages page before sending.
                if (!chatIntent.isHistoryMode() && batches != null && batches.size() > 0 && batches.get(0).messages != null && batches.get(0).messages.size() > 0) {
                    DefaultImplMessage message = batches.get(0).messages.get(0);
                    if (message.getScheduleState() >= 0L) {
                        ChatMainView.this.openScheduledMessages();
                    }
                }
                return ChatMainView.this.sendMessageBatch(batches);
            }

            // 获取当前列表视图的顶部偏移量
            @Override
            public int getBottomOffset() {
                return centerPanel != null ? centerPanel.getTop() : 0;
            }

            @Override
            public int getTopOffset() {
                return centerPanel != null && centerPanel.getListView() != null ? centerPanel.getListView().getTopOffset() : 0;
            }

            @Override
            public DefaultImplMessage findMessage(long msgId) {
                return ChatMainView.this.findMessageById(msgId);
            }

            @Override
            public Dialog getDialog() {
                return ChatMainView.this.showAutoDeleteDialog();
            }

            // 返回TopDecor容器的高度
            @Override
            public int getVoiceMaxDuration() {
                return topDecorContainer != null && topDecorContainer.getVisibility() != GONE ? topDecorContainer.getMeasuredHeight() : 0;
            }

            @Override
            public ChatMessageItem getReplyItem() {
                return frePanel != null ? frePanel.getPanelMsg() : null;
            }

            @Override
            public boolean isAnonymous() {
                return frePanel != null && frePanel.getPanelMsg() != null ? frePanel.getPanelMsg().isChecked() : false;
            }

            @Override
            public boolean sendMessages(List<DefaultImplMessage> msg, int mode) {
                if (!chatIntent.isHistoryMode() && msg != null && msg.size() > 0 && msg.get(0).getScheduleState() >= 0L) {
                    ChatMainView.this.openScheduledMessages();
                }
                return ChatMainView.this.sendMessages(msg, mode);
            }

            @Override
            public void onComposeCancel() {
                String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
                ChatMainView.this.updateFrePanel(freKey);
            }

            @Override
            public FitsMode getFitsMode() {
                return chatIntent.fitsMode;
            }

            @Override
            public void onPanelReset() {
                if (topbarPinView != null) {
                    topbarPinView.collapse(true);
                }
            }

            @Override
            public boolean editMessage(DefaultImplMessage message) {
                // An edit opens the scheduled page only for a scheduled message: state 0 or more
                // but not 3, with a positive time, outside history mode.
                if (message != null && message.getScheduleState() >= 0L && message.getScheduleState() != 3L && message.getScheduleTime() > 0L && !chatIntent.isHistoryMode()) {
                    ChatMainView.this.openScheduledMessages();
                }
                return ChatMainView.this.handleSendMessage(message);
            }

            @Override
            public boolean isChatBlocked() {
                return ChatMainView.this.isCenterPanelBusy();
            }

            @Override
            public long getUserId() {
                return userId;
            }

            @Override
            public void showBotPanel(ViewGroup view) {
                if (view == null) {
                    return;
                }
                tertiaryPanel = view;
                addView(tertiaryPanel);
            }

            @Override
            public void showHashTagPanel(ViewGroup vg) {
                if (vg == null) {
                    return;
                }
                quaternaryPanel = vg;
                addView(quaternaryPanel);
            }

            @Override
            public void showSuggestView(ViewGroup view) {
                // Only a ChatEmojiStickerSuggestView is taken; any other view is ignored.
                if (!(view instanceof ChatEmojiStickerSuggestView)) {
                    return;
                }
                // 显示了表情推荐
                emojiStickerSuggestView = (ChatEmojiStickerSuggestView) view;
                addView(emojiStickerSuggestView);
            }

        };
        inputPanel.bind(chatIntent, panelCallback);
        Context currentContext = getContext();
        // Without a context the method returns before the message list and every later child are
        // created.
        if (currentContext == null) {
            return;
        }
        centerPanel = new ChatCenterPanel(currentContext, chatIntent) {
            @Override
            protected boolean isTopBarEnabled() {
                return ChatMainView.this.frePanel != null && ChatMainView.this.frePanel.isPanelShown();
            }

            @Override
            protected void refreshContent() {
            }

            @Override
            protected void initLayout() {
            }

            // 隐藏底部输入面板
            @Override
            public void hideInputPanel() {
                if (ChatMainView.this.inputPanel != null) {
                    ChatMainView.this.inputPanel.handleBackPress();
                }
            }

            @Override
            public boolean isTitleSelectable() {
                return ChatMainView.this.titlePanel != null && ChatMainView.this.titlePanel.isSelectable();
            }

            @Override
            protected int getMaskTop() {
                // List mask height: the search bar height when search shows without a visible
                // pinned bar, else 0; with the pinned bar, one item height when collapsed,
                // otherwise its height minus one item. Height 300 and item 100 expanded give 200.
                if (topbarPinView == null || topbarPinView.getVisibility() != VISIBLE) {
                    if (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
                        return BaseLayout.getSearchBarHeight();
                    }
                    return 0;
                } else {
                    if (topbarPinView.isCollapsed()) {
                        return topbarPinView.itemHeight;
                    } else {
                        return topbarPinView.getHeight() - topbarPinView.itemHeight;
                    }
                }
            }

            @Nullable
            @Override
            public ChatSearchManager getSearchHelper() {
                return ChatMainView.this.searchHelper;
            }
        };
        addView(centerPanel);
        initTopbarPin();
        updateChatStateHolder();
        initTopDecor();
        showReportSpamPanel(currentContext);
        // The input panel is added after the list and banners so it draws above them.
        addView(inputPanel);
        if (chatIntent.conversation.isGroupChat()) {
            int mGroupId = (int) chatIntent.conversation.getTargetId();
            pendingRequestsTopView = new GroupPendingRequestsTopView(currentContext, mGroupId);
            addView(pendingRequestsTopView);
        }
        enterTransitionContainer = new MessageEnterTransitionContainer(context);
        addView(enterTransitionContainer);
        initQuickReply();
        ChatMainView view = this;
        // The play view is added after a 10 ms delay; addPlayView then also runs
        // updateSearchState.
        postDelayed(() -> view.addPlayView(currentContext), 10L);
    }

    private boolean isNotActivity() {
        return !(getContext() instanceof Activity);
    }

    private void openCloudDrive(DefaultImplMessage message, ChatMessageItem item2) {
        ChatMainView view = this;
        // Uses the shared BaseActivity instance as host; the picked nodes go to the send dialog.
        CloudDriveHomeActivity.Companion.startForSelect(BaseActivity.instance, map -> view.showCloudDriveSendDialog(message, item2, map), 1);
    }

    private void openFilePicker(DefaultImplMessage message, ChatMessageItem item2) {
        // Android 11 and later use the storage access picker; earlier versions use the in-app file
        // browser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ChatMainView view = this;
            SAFActivity.launch(getContext(), false, list -> view.sendSelectedFiles(message, item2, list));
        } else {
            LocalFileBrowseActivity.start(getContext(), true, 1, "ChatMainView", null, 1, "", new LocalFileBrowseActivity.BrowseCallback() {
                @Override
                public void onFileSelected(List list) {
                    BrowseActivityHooks.onFilesSelected(this, list);
                }

                @Override
                public BrowserTab getBrowserTab() {
                    return BrowseActivityHooks.getInputPanel(this);
                }

                @Override
                public void sendMsg(MessageSender.SendItem item) {

                }

                @Override
                public void closeTab() {
                    ChatMainView.this.inputPanel.closeTab();
                }

                @Override
                public void sendMsgList(List<MessageSender.SendItem> items, int mode) {
                    // A single plain path is wrapped into a VideoImageBean captioned with the
                    // input text before the replacement check.
                    if (items.size() == 1) {
                        MessageSender.SendItem it = items.get(0);
                        if (it.payload instanceof String) {
                            VideoImageBean videoImageBean = new VideoImageBean();
                            videoImageBean.setmComments(ChatMainView.this.inputPanel.getCharSequence());
                            videoImageBean.setFilePath((String) it.payload);
                            it.payload = videoImageBean;
                        }
                    }
                    ChatMainView.this.sendMessagesWithDialog(items, message, item2);
                }

                @Override
                public boolean isEditable() {
                    return false;
                }

                @Override
                public String getDialogId() {
                    return chatIntent.conversation.getDialogId();
                }
            });
        }
    }

    private void setTtlTime(long ttl) {
        titlePanel.setTtlTime(ttl);
    }

    private void onImageEdit(View view) {
        // Shows the keyboard, then opens the reply/edit panel's image in editable mode.
        KeyboardUtils.showKeyboard(inputPanel.getEditText());
        openImageBrowser(frePanel.getPanelMsg(), true);
    }

    private void onReplaceClick(View view) {
        // Replacement picker for the message in the reply/edit panel: images and videos open the
        // gallery in schedule mode, files open the source chooser, other types do nothing.
        ChatMessageItem item = frePanel.getPanelMsg();
        DefaultImplMessage msg = item.getMessage();
        if (msg == null) {
            return;
        }
        if (inputPanel != null) {
            inputPanel.hideKeyboard();
        }
        switch (msg.getMsgTypeEnum()) {
            case image:
            case video:
                PPictureActivity.start(getContext(), new PPictureActivity.GalleryHost() {
                    @Override
                    public BrowserTab getBubbleHandler() {
                        return GalleryCallbackHelper.getBubbleHandler(this);
                    }

                    @Override
                    public List<String> getSelectedNames() {
                        return ChatMainView.this.getRecentUsers();
                    }

                    @Override
                    public boolean isEditable() {
                        return false;
                    }

                    @Override
                    public void closeTab() {
                        ChatMainView.this.inputPanel.closeTab();
                    }

                    @Override
                    public void setSpoilerEnabled(boolean spoilerEnabled) {
                        GalleryCallbackHelper.setSpoilerEnabled(this, spoilerEnabled);
                    }

                    @Override
                    public List getSelectedMedia() {
                        return GalleryCallbackHelper.getSelectedMedia(this);
                    }

                    @Override
                    public void setOriginalEnabled(boolean originalEnabled) {
                        GalleryCallbackHelper.setOriginalEnabled(this, originalEnabled);
                    }

                    @Override
                    public MediaUnifiedCommentsBean getMediaComments() {
                        return GalleryCallbackHelper.getMediaComments(this);
                    }

                    @Override
                    public String getChatName() {
                        return null;
                    }

                    @Override
                    public String getDialogId() {
                        return chatIntent.conversation.getDialogId();
                    }

                    @Override
                    public int getSelectedQuality() {
                        return 1;
                    }

                    @Override
                    public int getStartType() {
                        return GalleryMediaManager.MODE_SCHEDULE;
                    }

                    @Override
                    public String getTargetId() {
                        return "" + chatIntent.conversation.getTargetId();
                    }

                    @Override
                    public void setMediaComments(MediaUnifiedCommentsBean comments) {
                        GalleryCallbackHelper.setMediaComments(this, comments);
                    }

                    @Override
                    public boolean isSpoilerEnabled() {
                        return msg.isSpoiler();
                    }

                    @Override
                    public boolean isGroup() {
                        return chatIntent != null && chatIntent.conversation != null && chatIntent.conversation.isGroupChat();
                    }

                    @Override
                    public boolean isOnlyImage() {
                        return false;
                    }

                    @Override
                    public void saveSelection(List list) {
                        GalleryCallbackHelper.saveSelection(this, list);
                    }

                    @Override
                    public boolean isQualityVisible() {
                        return true;
                    }

                    @Override
                    public int getSendTextResId() {
                        return GalleryCallbackHelper.getSendTextResId(this);
                    }

                    @Override
                    public void onMediaQualityChanged(int quality) {

                    }

                    @Override
                    public void sendMsg(MessageSender.SendItem sendItem) {
                    }

                    @Override
                    public boolean sendMsgList(List<MessageSender.SendItem> items, int mode) {
                        // The picked media replace the edited message through
                        // sendMessagesWithDialog; the call always reports success.
                        ChatMainView.this.sendMessagesWithDialog(items, msg, item);
                        return true;
                    }

                    @Override
                    public void updateEdit() {
                    }

                    @Override
                    public void updateGroup(boolean showComment) {
                    }
                });
                break;
            case file:
                showMoreActions(msg, item);
                break;
            default:
                break;
        }
    }

    // 取消回复/编辑面板
    private void onFrePanelCancel() {
        // Collapses and refreshes the input panels before hiding the reply/edit panel, then
        // re-evaluates the quick-reply state and hides the keyboard.
        inputPanel.collapsePanels();
        inputPanel.refreshPanel();
        String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
        updateFrePanel(freKey);
        updateQuickReplyState();
        inputPanel.hideKeyboard();
    }

    // 确认发送快速回复
    private void onQuickReplyAction(QRTargetDialogInfo dialog, DialogInterface dialog2, int which) {
        onQuickReplySend(dialog);
        dialog2.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // 改变快速回复按钮状态，或确认发送到会话
    private void onQuickReplyClick(View view) {
        // ADD_QUICK_REPLY enters edit mode; SEND_TO_CHAT asks for confirmation; EDIT does nothing
        // here.
        if (quickReplyButton.getStatus() == QRButton.Status.ADD_QUICK_REPLY) {
            quickReplyButton.setStatus(QRButton.Status.EDIT);
            titlePanel.setInSelectMode(true);
            updateQuickReplyState();
        } else if (quickReplyButton.getStatus() == QRButton.Status.SEND_TO_CHAT) {
            // Casts the host to QuickReplyMessageActivity, so the send step needs that activity as
            // context.
            QRTargetDialogInfo info = ((QuickReplyMessageActivity) getContext()).getMTargetDialogInfo();
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(info.getDialogId(), false);
            String adapter = "";
            if (conversation != null) {
                adapter = ConversationManager.getDisplayName(conversation);
            }
            // Topics show as #name(owner): topic news under a group named Core gives #news(Core);
            // an empty owner name leaves the plain name.
            if (conversation != null && conversation.isTopic()) {
                String ownerName = ConversationManager.getDisplayName(ConversationRouter.getInstance(userId).getConversation(conversation.getPreviewNameOrDialogId(), true));
                if (!TextUtils.isEmpty(ownerName)) {
                    adapter = String.format(Locale.US, "#%s(%s)", adapter, ownerName);
                }
            }
            ChatMainView mainView = this;
            new CommonDialog.Builder(getContext()).setMessageText(getResources().getString(R.string.chat_quick_send_tip, "" + getMessageCount(), adapter)).setRightButtonAction(R.string.ok, (DialogInterface dialog2, int which) -> {
                mainView.onQuickReplyAction(info, dialog2, which);
            }).setLeftButtonRes(R.string.cancel, (DialogInterface dialog2, int which) -> {
                dismissDialog(dialog2, which);
            }).build().show();
        }
    }

    // 刷新高亮对应内容项
    private void refreshSearch() {
        centerPanel.setSearchHighlight(searchHelper, true);
    }

    // 添加联系人
    private void addContact() {
        // Sends a friend request. Errors go first to the shared error handler, then to a toast
        // when the server asks for one, otherwise to the validation page. On success the
        // conversation flag is set and the banner hidden.
        ContactManager.getInstance(userId).addContact(userId, chatIntent.conversation.getTargetId(), chatIntent.conversation.getNameOverride(), chatIntent.conversation.getAlias(), true, null, new ContactManager.AddContactCallback() {
            @Override
            public void onError(int code, String errMsg, boolean isShowDialog, Object extdata) {
                String name = ChatInfoManager.getInstance().getSingleNameFromSingleChat(userId, chatIntent.conversation.getDialogId(), (int) chatIntent.conversation.getTargetId(), false);
                if (ContactDialogUtils.handleErrorCode(ChatMainView.this.getContext(), code, name)) {
                    return;
                }
                if (isShowDialog && !TextUtils.isEmpty(errMsg)) {
                    PopTipUtils.showShortToast(errMsg);
                    return;
                }
                AddFriendValidationActivity.start(ChatMainView.this.getContext(), chatIntent.conversation.getTargetId(), chatIntent.conversation.getNameOverride(), chatIntent.conversation.getAlias());
            }

            @Override
            public void onSuccess(ContactBean contact, Object extdata) {
                if (extdata instanceof Boolean && (Boolean) extdata) {
                    ContactDialogUtils.showAddFriendTip();
                }
                chatIntent.conversation.setTrusted(true);
                ChatMainView.this.hideReportSpamPanel();
            }
        });
    }

    private void refreshSearchPanel() {
        // Clears the search text; posted from initSearchViews for in-chat searches.
        searchPanel.setText("");
    }

    // 恢复保存的回复/编辑面板
    public void restoreDraftPanel() {
        // Skipped for quoted views and for fit modes other than NORMAL, SCALE_MAX and NONE_ANIM.
        // Outside search and select mode it reads the stored draft; with none, or in those modes,
        // the panel is hidden with an empty key. frePanel must exist when a draft is stored.
        if (chatIntent.hasQuotedMessage()) {
            return;
        }
        FitsMode mode = chatIntent.fitsMode;
        if (mode != FitsMode.NORMAL && mode != FitsMode.SCALE_MAX && mode != FitsMode.NONE_ANIM) {
            return;
        }
        if (!chatIntent.isSearchMode() && !isCenterPanelBusy()) {
            String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
            ChatMessageItem draft = Depot.getFreStorage((int) this.userId).getFrePanelMsg(freKey);
            if (draft != null) {
                // The panel already shows this draft (same dialog and server id): stop and keep
                // the stored copy.
                if (frePanel.getPanelMsg() != null && frePanel.getPanelMsg().getDialogId().equals(draft.getDialogId()) && frePanel.getPanelMsg().getServerMsgId() == draft.getServerMsgId()) {
                    return;
                }
                // The stored draft is consumed: it is cleared before it is shown.
                Depot.getFreStorage((int) this.userId).clearFrePanelMsg(freKey);
                // A draft without its message reuses pendingMessage when set, skipping the cache
                // read.
                if (!draft.hasMessage()) {
                    DefaultImplMessage message = pendingMessage;
                    if (message != null) {
                        draft.setMessage(message);
                        draft.refresh();
                        showDraftPanel(draft);
                        return;
                    }
                }
                draft.setLoaded(false);
                long msgId = draft.getServerMsgId();
                Depot.getFreStorage((int) this.userId).clearFrePanelMsgId(freKey);
                // Otherwise the message is loaded off the main thread by server id and shown only
                // if not deleted or if deleted messages are meant to show. An id of 0 or less
                // shows nothing.
                if (msgId > 0L) {
                    TaskRunner.execute(true, new TaskRunner.Task(null) {
                        @Override
                        public void onInterrupted(Object o) {
                        }

                        @Override
                        public Object run(Object o) throws InterruptedException {
                            return ImMessageCache.getInstance(ChatMainView.this.userId).getMessage(ChatMainView.this.chatIntent.conversation.getDialogId(), msgId);
                        }

                        @Override
                        public void onResult(Object result) {
                            if (result instanceof DefaultImplMessage) {
                                DefaultImplMessage loaded = (DefaultImplMessage) result;
                                if (!loaded.isDeleted() || loaded.showDeleted()) {
                                    ChatMainView.this.pendingMessage = loaded;
                                    draft.setMessage(ChatMainView.this.pendingMessage);
                                    draft.refresh();
                                    ChatMainView.this.showDraftPanel(draft);
                                }
                            }
                        }
                    });
                }
            } else {
                updateFrePanel("");
            }
        } else {
            updateFrePanel("");
        }
    }

    @Override
    public void onRefresh() {
        // Forwards to every PanelLifecycle child, visible or not.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PanelLifecycle) {
                ((PanelLifecycle) view).onRefresh();
            }
        }
    }

    /**
     * 收到撤回的消息后，更新多选面板和输入框上方的回复面板
     */
    public void onMsgRevoked2(List<Long> revokedIds) {
        // While forwarding, only the screenshot panel is updated. Otherwise revoked ids are
        // dropped from the multi-select selection, and the reply/edit panel closes if its message
        // was revoked; the loop does not stop at a match.
        if (isForwardPanelShowing()) {
            screenShotPanel.removeByServerIds(revokedIds);
            return;
        }
        if (multiSelectPanel != null && !isForwardPanelShowing()) {
            multiSelectPanel.removeByServerIds(revokedIds);
        }
        if (frePanel != null && frePanel.isPanelShown()) {
            ChatMessageItem panelVO = frePanel.getPanelMsg();
            if (panelVO == null) {
                return;
            }
            for (int i = 0; i < revokedIds.size(); i++) {
                if (revokedIds.get(i).longValue() == panelVO.getServerMsgId()) {
                    String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
                    updateFrePanel(freKey);
                }
            }
        }
    }

    /**
     * 删除消息之后，更新多选面板和回复面板
     *
     * @param uuids 被删除的消息uuid
     */
    public void onMsgDeleted(List<String> uuids) {
        // Same flow as onMsgRevoked2, matching by uuid instead of server id.
        if (isForwardPanelShowing()) {
            screenShotPanel.removeByUuids(uuids);
            return;
        }
        if (multiSelectPanel != null) {
            multiSelectPanel.removeByUuids(uuids);
        }
        if (frePanel != null && frePanel.isPanelShown()) {
            ChatMessageItem panelVO = frePanel.getPanelMsg();
            if (panelVO == null) {
                return;
            }
            for (int i = 0; i < uuids.size(); i++) {
                if (TextUtils.equals(uuids.get(i), panelVO.getUuid())) {
                    String freKey = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getDialogId();
                    updateFrePanel(freKey);
                }
            }
        }
    }

    // 退出多选面板
    public void setMultiSelectEnabled(boolean isEnabled) {
        // Calls exit with the given flag; every caller in this class passes true.
        if (multiSelectPanel == null) {
            return;
        }
        multiSelectPanel.exit(isEnabled);
    }

    public void closeInputPanel() {
        if (inputPanel == null) {
            return;
        }
        // No-op before the input panel exists.
        inputPanel.restorePanel();
    }

    public void updateTopbarPin(boolean force) {
        // Only a visible pinned bar is collapsed; force is passed on.
        if (topbarPinView != null && topbarPinView.getVisibility() == View.VISIBLE) {
            topbarPinView.collapse(force);
        }
    }

    public void onMessageCellSelect(MessageItemModel item, final View cell, final boolean overlay) {
        // Only ChatMessageCell views are handled. Outside multi-select (bar not attached) a tap
        // closes any input tab and unchecks the cell, logging any exception.
        if (!(cell instanceof ChatMessageCell)) {
            return;
        }
        initMultiSelect(false);
        if (!multiSelectPanel.isAttachedToWindow()) {
            try {
                inputPanel.handleBackPress();
                if (item.isMultiSelect()) {
                    ((ChatMessageCell) cell).updateCheckBox(false);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            return;
        }
        // Group selection without overlay toggles against the group's ready state; otherwise the
        // item's own selected state flips, keeping overlay.
        if (!overlay && item.isGrouped()) {
            item.setMultiSelectMode(!item.isMediaGroupReady(), false);
        } else {
            item.setMultiSelectMode(!item.isMultiSelect(), overlay);
        }
        multiSelectPanel.onSelectChanged(item, overlay, (ChatMessageCell) cell);
        ((ChatMessageCell) cell).updateCheckBox(false);
    }

    // 注册数据适配器
    public void registerAdapterObserver() {
        // Every adapter change re-runs updateQuickReplyState; each call adds one more observer.
        updateQuickReplyState();
        RecyclerView.Adapter adapter = centerPanel.getListView().getListAdapter();
        if (adapter == null) {
            return;
        }
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                ChatMainView.this.updateQuickReplyState();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                ChatMainView.this.updateQuickReplyState();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                ChatMainView.this.updateQuickReplyState();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                ChatMainView.this.updateQuickReplyState();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                ChatMainView.this.updateQuickReplyState();
            }
        });
    }

    // 清除关键字搜索，然后进入搜索
    public void resetSearch() {
        // Like the title's search button: ignored while searching, otherwise marks an in-chat
        // search.
        if (chatIntent.isSearchMode()) {
            return;
        }
        chatIntent.storageKey = "";
        enterSearchWithKeyboard();
    }

    public void forwardMessage(DefaultImplMessage msg) {
        // Sends one message as a mode-9 batch through sendMessageBatch, so an open reply panel
        // adds its reply data; the result is not used.
        List<MessageSender.MessageBatch> items = new ArrayList<>(1);
        List<DefaultImplMessage> messages = new ArrayList<>(1);
        messages.add(msg);
        items.add(new MessageSender.MessageBatch(messages, 9));
        sendMessageBatch(items);
    }

    public Pair<List<DefaultImplMessage>, DefaultImplMessage> getReportMessages2(@NonNull DefaultImplMessage msg) {
        return centerPanel.getListView().getReportMessages(msg);
    }

    public DefaultImplMessage findMessageById(long msgId) {
        DefaultImplMessage message = null;
        // Looks the id up in the Depot storage for this chat's conversation, discussion, quote,
        // history flag and keyword, with 0 as the second key. Returns null when the list view is
        // absent, the id is unknown, or any exception occurs.
        try {
            if (centerPanel != null && centerPanel.getListView() != null) {
                MessageItemModel item = Depot.getStorage(getChatIntent().conversation, getChatIntent().discussion, getChatIntent().quotedMessage, getChatIntent().isHistoryMode(), getChatIntent().getQrKeyword()).get(msgId, 0L);
                if (item != null) {
                    message = (DefaultImplMessage) item.getContent();
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return message;
    }

    // 设置聊天背景
    public void setTopBackground(final boolean keepCache, final int offset) {
        // Takes the chat background from the per-user appearance manager and sets it on the
        // spacer; initViews calls it with keepCache true and the dp_97 offset.
        ChatBackgroundDrawable drawable = AppearanceManager.getInstance(userId).getChatBackgroundWidget();
        drawable.setKeepCache(keepCache);
        drawable.setTopOffset(offset);
        topSpacer.setBackground(drawable);
    }

    /**
     * 截图模式下勾选或取消勾选消息
     *
     * @param model 消息
     */
    public void onMessageCellScreenshot(MessageItemModel model, View v, boolean toSelect) {
        // Ignored outside screenshot mode or for views that are not cells.
        if (screenShotPanel == null || !(v instanceof ChatMessageCell)) {
            return;
        }
        screenShotPanel.toggleModelSelection((ChatMessageCell) v, model, toSelect);
    }

    // 处理返回键
    public boolean handleBackPressed() {
        // Collapses the pinned bar first, then consumes the press by hiding the keyboard or
        // closing an input tab; returns false when neither was open.
        updateTopbarPin(true);
        if (inputPanel.isKeyboardShown()) {
            inputPanel.hideKeyboard();
            return true;
        }
        if (inputPanel.isTabShown()) {
            inputPanel.handleBackPress();
            return true;
        }
        return false;
    }

    // 显示编辑面板
    public void showEditFrePanel(DefaultImplMessage msg, String username) {
        // Also hides the quick-reply forbid view and forces the input panel visible, overriding
        // the 20-message limit of updateQuickReplyState until that runs again.
        showFrePanelEdit(2, msg, username);
        if (quickForbidView != null) {
            quickForbidView.setVisibility(GONE);
        }
        inputPanel.setVisibility(VISIBLE);
    }

    // 显示保存的回复/编辑面板
    public void showDraftPanel(ChatMessageItem draft) {
        // Ignored during search or for a null draft. Type 2 uses the edit title and input mode 2;
        // other types take their name from getDownloadUrl, and type 0 also sets input mode 1. Any
        // other type keeps the current mode.
        if (chatIntent.isSearchMode()) {
            return;
        }
        if (draft == null) {
            return;
        }
        int type = draft.getViewType();
        frePanel.show(type, draft);
        if (type == 2) {
            frePanel.setName(getResources().getString(R.string.fre_panel_edit_msg));
            if (inputPanel != null) {
                inputPanel.setPanelMode(2, false);
            }
        } else {
            frePanel.setName(draft.getDownloadUrl());
        }
        if (type == 0) {
            if (inputPanel != null) {
                inputPanel.setPanelMode(1, false);
            }
        }
    }

    // 开启多选模式
    public void enterSelectMode(MessageItemModel msg, ChatMessageCell cell, boolean grouped, boolean createdByClick) {
        // Ignored for restricted chats, and in quick-reply chats unless editing. Shows the
        // multi-select bar if not attached, toggles msg when given, saves the reply draft, and
        // puts the title in select mode except in quick-reply chats. Exceptions are logged.
        try {
            if (ConversationManager.isRestricted(chatIntent.conversation)) {
                return;
            }
            if (chatIntent.hasQrKeyword() && !isQuickReplyEditing()) {
                return;
            }
            initMultiSelect(createdByClick);
            if (!multiSelectPanel.isAttachedToWindow()) {
                showMoreActionsPanelLayout();
            }
            if (msg != null) {
                msg.setMultiSelectMode(!msg.isMultiSelect(), grouped);
            }
            centerPanel.setInSelectMode(true);
            if (msg != null) {
                multiSelectPanel.onSelectChanged(msg, false, cell);
            }
            saveFrePanelMsg2();
            if (titlePanel != null && !chatIntent.hasQrKeyword()) {
                titlePanel.setInSelectMode(true);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void showReplyPanel(DefaultImplMessage msg, String username) {
        // Type 0 is a reply.
        showFrePanelEdit(0, msg, username);
    }

    // 开启截图模式
    public void enterForwardMode() {
        ((BaseUI) getContext()).setSwipeable(false);
        // Swipe is turned off on entry and back on in the panel's onClose. The panel is created
        // once; its callbacks supply title layouts, a title bitmap (null in SCALE_MAX) and hide
        // info on the title and list while selecting.
        if (screenShotPanel == null) {
            screenShotPanel = new ChatScreenShotPanel(getContext(), new ChatScreenShotPanel.ScreenShotCallback() {
                @Override
                public boolean onClose() {
                    ((BaseUI) ChatMainView.this.getContext()).setSwipeable(true);
                    return ChatMainView.this.closeForwardPanel(false);
                }

                @Override
                public void setMultiSelectMode(boolean activate) {
                    if (chatIntent.fitsMode != FitsMode.SCALE_MAX) {
                        titlePanel.setHideInfo(activate);
                    }
                    if (centerPanel.getListView() != null) {
                        centerPanel.getListView().setHideInfo(activate);
                    }
                }

                @Override
                public void onFinish() {
                }

                @NonNull
                @Override
                public Layout getTitleLayout() {
                    return titlePanel.getTitleNameLayout();
                }

                @NonNull
                @Override
                public Layout getSubtitleLayout() {
                    return titlePanel.getSubTitleNameLayout();
                }

                @Override
                public Pair2<Integer, Integer> getTopRange() {
                    return titlePanel.getSubTitleOffset();
                }

                @Override
                public Pair2<Integer, Integer> getBottomRange() {
                    return titlePanel.getTitleOffset();
                }

                @NonNull
                @Override
                public Bitmap captureScreen() {
                    if (chatIntent.fitsMode == FitsMode.SCALE_MAX) {
                        return null;
                    } else {
                        return ChatViewUtilities.captureViewBitmap(titlePanel, false);
                    }
                }

                @Override
                public void onSelectionCleared() {
                    ViewCompat.postInvalidateOnAnimation(centerPanel.getListView());
                }

                @Override
                public int getNavHeight() {
                    return titlePanel.getUnreadWidth();
                }
            }, chatIntent.conversation.getDialogId(), chatIntent.conversation.getUserId());

        }
        // The selection is copied before exitMultiSelectMode, so multiSelectPanel must be non-null
        // here. Input, reply panel and top decor are hidden, the draft is saved, and the panel is
        // appended on top.
        screenShotPanel.setSelectModels(multiSelectPanel.getSelectModels());
        exitMultiSelectMode();
        if (inputPanel != null) {
            inputPanel.setVisibility(GONE);
            inputPanel.handleBackPress();
        }
        if (frePanel != null) {
            frePanel.setVisibility(GONE);
        }
        topDecorContainer.setVisibility(GONE);
        saveFrePanelMsg2();
        addView(screenShotPanel);
        centerPanel.getListView().invalidateAll();
    }

    // 关闭截图面板
    public boolean closeForwardPanel(boolean activity) {
        // Returns false when no screenshot panel is attached. With activity true the panel handles
        // the back press itself. Otherwise an open preview is reset first; only then is the panel
        // removed and nulled, the input, top decor and draft restored, the select panel dropped,
        // and the stored forwards cleared.
        if (screenShotPanel != null && screenShotPanel.isAttachedToWindow()) {
            if (activity) {
                return screenShotPanel.handleBackPress();
            } else {
                if (screenShotPanel.isPreviewShowing()) {
                    screenShotPanel.resetPreview();
                    return true;
                }
                removeView(screenShotPanel);
                screenShotPanel = null;
                if (chatIntent != null && inputPanel != null) {
                    inputPanel.updateInputMode(false);
                }
                topDecorContainer.setVisibility(VISIBLE);
                restoreDraftPanel();
                multiSelectPanel = null;
                if (centerPanel.getListView() != null) {
                    centerPanel.getListView().postInvalidate();
                }
                Depot.getFreStorage((int) userId).clearForwards();
                return true;
            }
        }
        return false;
    }

    // 退出多选模式|恢复输入面板状态
    public void exitMultiSelectMode() {
        // Removes the bar but keeps the field, which the panel's onClose nulls. Quick-reply chats
        // just show the input panel again; others reset its mode. A reply panel still marked shown
        // but hidden becomes visible, and the draft is restored.
        if (multiSelectPanel == null) {
            return;
        }
        multiSelectPanel.setVisibility(GONE);
        removeView(multiSelectPanel);
        if (centerPanel != null) {
            centerPanel.setInSelectMode(false);
        }
        if (chatIntent != null && inputPanel != null) {
            if (chatIntent.hasQrKeyword()) {
                inputPanel.setVisibility(VISIBLE);
            } else {
                inputPanel.updateInputMode(false);
            }
        }
        if (frePanel != null && frePanel.isPanelShown() && frePanel.getVisibility() != VISIBLE) {
            frePanel.setVisibility(VISIBLE);
        }
        if (topDecorContainer != null) {
            topDecorContainer.setVisibility(VISIBLE);
        }
        if (titlePanel != null && chatIntent != null && !chatIntent.hasQrKeyword()) {
            titlePanel.setInSelectMode(false);
        }
        restoreDraftPanel();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While pinching, every event goes to the helper and children get none. An exception
        // thrown by child dispatch is logged and the event reported as not handled.
        if (pinchToZoomHelper.isPinching()) {
            return pinchToZoomHelper.handleTouch(ev);
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Utilities.e(e);
            return false;
        }
    }

    // 根据会话的搜索状态进入或退出搜索
    public void updateSearchState() {
        // Leaves or enters search to match chatIntent; entering builds the views first.
        if (!chatIntent.isSearchMode()) {
            exitSearchMode();
            return;
        }
        initSearchViews(getContext());
        enterSearchWithKeyboard();
    }

    @NonNull
    public ChatCenterPanel getCenterPanel() {
        return centerPanel;
    }

    public ChatWindowFragment.ChatIntent getChatIntent() {
        return chatIntent;
    }

    public BaseInputPanel getInputPanel() {
        return inputPanel;
    }

    @NonNull
    public PinchToZoomHelper getPinchToZoomHelper() {
        return pinchToZoomHelper;
    }

    /**
     * An empty list when the center panel is absent.
     */
    public List<String> getRecentUsers() {
        return centerPanel != null ? centerPanel.getListView().getRecentUsers() : new ArrayList<>();
    }

    public InputPanelTopDecorContainer getTopDecorContainer() {
        return topDecorContainer;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public boolean isQuickReplyEditing() {
        return quickReplyButton != null && quickReplyButton.getStatus() == QRButton.Status.EDIT;
    }

    public boolean isForwardPanelShowing() {
        return screenShotPanel != null && screenShotPanel.isAttachedToWindow();
    }

    // 键盘面板是否展开
    public boolean isInputKeyboardShowing() {
        return inputPanel.isKeyboardShown();
    }

    /**
     * Busy means the list is in select mode; restoreDraftPanel and the input panel's isChatBlocked
     * rely on it.
     */
    public boolean isCenterPanelBusy() {
        return centerPanel != null && centerPanel.isInSelectMode();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ViewGroup) getParent().getParent()).setBackgroundResource(R.color.white);
        ChatMainView view = this;
        // Sets the grandparent's background to white, then creates the pinch helper on the parent,
        // with the anchor band from computeAnchorPosition. A pinch stops list scrolling, and its
        // end makes every member of a media group visible again.
        pinchToZoomHelper = new PinchToZoomHelper((ViewGroup) getParent());
        pinchToZoomHelper.setAnchorProvider((float[] anchor) -> {
            view.computeAnchorPosition(anchor);
        });
        pinchToZoomHelper.setCallback(new PinchToZoomHelper.PinchCallback() {
            @Override
            public void onPinchStart(ChatMessageCell cell, MessageItemModel model) {
                ChatMainView.this.getCenterPanel().getListView().stopScroll();
                cell.invalidate();
            }

            @Override
            public void onPinchEnd(ChatMessageCell cell) {
                MessageItemModel model = cell.getModel();
                if (model != null && model.isGrouped()) {
                    for (int i = 0; i < model.getMediaGroupView().getBinders().size(); i++) {
                        ((MessageItemModel) model.getMediaGroupView().getBinders().get(i)).getMediaBiv().setMediaVisible(true);
                    }
                }
                cell.invalidate();
            }

            @Override
            public TextureView getTextureView() {
                return PinchTextureFactory.createTexture(this);
            }
        });
        // Window decor relayout 2.5 s after attach.
        BaseAndroidUtilities.runOnUiThread(() -> view.requestLayoutDecor(), 2500L);
    }

    // 释放资源
    @Override
    public void onDestroy() {
        // Order: children destroyed, reply events unregistered, keyboard hidden, listener removed,
        // and the draft saved before search exit and mode closing. closeForwardPanel(true) only
        // passes a back press to the panel.
        LogUtils.debug("life", "onDestroy" + this);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PanelLifecycle) {
                ((PanelLifecycle) view).onDestroy();
            }
        }
        if (frePanel != null) {
            frePanel.unregisterEvents();
        }
        if (inputPanel != null) {
            inputPanel.hideKeyboard();
        }
        MsgCenter.getInstance(userId, chatIntent.isHistoryMode()).removeOnMsgCenterListener(messageListener);
        saveFrePanelMsg2();
        exitSearchMode();
        if (multiSelectPanel != null && multiSelectPanel.isAttachedToWindow()) {
            multiSelectPanel.exit(true);
        }
        closeForwardPanel(true);
        // Vote voter caches are cleared only in the NORMAL and NORMAL_NOALPHA fit modes.
        if (chatIntent.fitsMode == FitsMode.NORMAL || chatIntent.fitsMode == FitsMode.NORMAL_NOALPHA) {
            VotePollManager.getInstance(userId).clearOptionVoters();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    // 把键盘变化分发给子控件
    @Override
    public void onKeyboardChange(boolean showing, int keyboardHeight) {
        // Forwards to OnKeyboardListener children, then relayouts a visible multi-select bar.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof OnKeyboardListener) {
                ((OnKeyboardListener) child).onKeyboardChange(showing, keyboardHeight);
            }
        }
        if (multiSelectPanel != null && multiSelectPanel.getVisibility() != GONE) {
            multiSelectPanel.requestLayout();
        }
    }

    /**
     * 根据测量结果布局子控件
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Stacks from t downwards: the status background is placed at 0 rather than t, then the
        // title, report banner, pending-requests and play bars each advance vPos. The search bar
        // and spacer are placed at vPos without advancing it, so they overlap what follows.
        int vPos = t;
        // Background
        if (topBackground != null && topBackground.getVisibility() != GONE) {
            topBackground.layout(0, 0, topBackground.getMeasuredWidth(), topBackground.getMeasuredHeight());
            vPos += topBackground.getMeasuredHeight();
        }
        if (titlePanel != null && titlePanel.getVisibility() != GONE) {
            titlePanel.layout(0, vPos, titlePanel.getMeasuredWidth(), vPos + titlePanel.getMeasuredHeight());
            vPos += titlePanel.getMeasuredHeight();
        }
        int bottomPos = 0;
        // The select bar sits at the bottom of inputAreaHeight; bottomPos keeps its height for the
        // search navigation bar.
        if (multiSelectPanel != null && multiSelectPanel.getVisibility() != GONE) {
            int top = inputAreaHeight - multiSelectPanel.getMeasuredHeight();
            bottomPos = bottomPos + multiSelectPanel.getMeasuredHeight();
            multiSelectPanel.layout(0, top, multiSelectPanel.getMeasuredWidth(), top + multiSelectPanel.getMeasuredHeight());
        }
        if (searchPanel != null && searchPanel.getVisibility() != GONE) {
            int h = searchPanel.getMeasuredHeight();
            searchPanel.layout(0, vPos, searchPanel.getMeasuredWidth(), vPos + h);
        }
        if (reportSpamPanel != null && reportSpamPanel.getVisibility() != GONE) {
            int h = reportSpamPanel.getMeasuredHeight();
            reportSpamPanel.layout(0, vPos, reportSpamPanel.getMeasuredWidth(), vPos + h);
            vPos += h;
        }
        if (searchNaviPanel != null && searchNaviPanel.getVisibility() != GONE) {
            // The navigation bar's bottom sits bottomPos above the view's measured bottom.
            int top = getMeasuredHeight() - searchNaviPanel.getMeasuredHeight() - bottomPos;
            searchNaviPanel.layout(0, top, searchNaviPanel.getMeasuredWidth(), top + searchNaviPanel.getMeasuredHeight());
        }
        if (topSpacer != null && topSpacer.getVisibility() != GONE) {
            int h = topSpacer.getMeasuredHeight();
            topSpacer.layout(0, vPos, topSpacer.getMeasuredWidth(), vPos + h);
        }
        if (pendingRequestsTopView != null && pendingRequestsTopView.getVisibility() != GONE) {
            int h = pendingRequestsTopView.getMeasuredHeight();
            pendingRequestsTopView.layout(0, vPos, pendingRequestsTopView.getMeasuredWidth(), vPos + h);
            vPos += pendingRequestsTopView.getMeasuredHeight();
        }
        if (playView != null && playView.getVisibility() != GONE) {
            int h = playView.getMeasuredHeight();
            playView.layout(0, vPos, playView.getMeasuredWidth(), vPos + h);
            vPos += playView.getMeasuredHeight();
        }
        int secondaryTopPos;
        // The list starts one pinned item below the bar's top, so an expanded bar overlaps it.
        // With vPos 300, item 100 and height 400, the list top is 400 and the call bar goes at
        // 700; a call bar of 80 then moves the list top to 480.
        if (topbarPinView != null && topbarPinView.getVisibility() != GONE) {
            topbarPinView.layout(0, vPos, topbarPinView.getMeasuredWidth(), vPos + topbarPinView.getMeasuredHeight());
            secondaryTopPos = vPos + topbarPinView.itemHeight;
            vPos += topbarPinView.getMeasuredHeight();
        } else {
            secondaryTopPos = vPos;
        }
        if (callTopBarView != null && callTopBarView.getVisibility() != GONE) {
            callTopBarView.layout(0, vPos, callTopBarView.getMeasuredWidth(), vPos + callTopBarView.getMeasuredHeight());
            secondaryTopPos += callTopBarView.getMeasuredHeight();
        }
        if (quickReplyEmptyView != null && quickReplyEmptyView.getVisibility() != GONE) {
            quickReplyEmptyView.layout(0, secondaryTopPos, quickReplyEmptyView.getMeasuredWidth(), secondaryTopPos + quickReplyEmptyView.getMeasuredHeight());
        }
        if (quickReplyButton != null && quickReplyButton.getVisibility() != GONE) {
            // Centered horizontally: width 1080 and button 400 give left 340; its bottom sits the
            // bottom margin above b.
            int left = (getMeasuredWidth() - quickReplyButton.getMeasuredWidth()) >> 1;
            quickReplyButton.layout(left, b - quickReplyButton.getMeasuredHeight() - BaseLayout.getBottomMargin(), left + quickReplyButton.getMeasuredWidth(), b - BaseLayout.getBottomMargin());
        }
        if (quickForbidView != null && quickForbidView.getVisibility() != GONE) {
            quickForbidView.layout(0, inputAreaHeight - quickForbidView.getMeasuredHeight(), quickForbidView.getMeasuredWidth(), inputAreaHeight);
        }
        if (centerPanel != null && centerPanel.getVisibility() != GONE) {
            centerPanel.layout(0, secondaryTopPos, centerPanel.getMeasuredWidth(), secondaryTopPos + centerPanel.getMeasuredHeight());
        }
        if (inputPanel != null && inputPanel.getVisibility() != GONE) {
            int topPos = inputAreaHeight - inputPanel.getMeasuredHeight();
            inputPanel.layout(0, topPos, inputPanel.getMeasuredWidth(), topPos + inputPanel.getMeasuredHeight());
        }
        if (topDecorContainer != null && topDecorContainer.getVisibility() != GONE) {
            int topPos;
            // Top decor sits above the search navigation bar when it shows, otherwise above the
            // input panel's visible height. inputAreaHeight 2000, decor 120 and visible input 150
            // give top 1730.
            if (searchNaviPanel != null && searchNaviPanel.getVisibility() == VISIBLE) {
                topPos = searchNaviPanel.getTop() - topDecorContainer.getMeasuredHeight();
            } else {
                topPos = inputAreaHeight - topDecorContainer.getMeasuredHeight();
                if (inputPanel != null && inputPanel.getVisibility() == VISIBLE) {
                    topPos -= inputPanel.getInputPanelVisibleHeight();
                }
            }
            topDecorContainer.layout(0, topPos, topDecorContainer.getMeasuredWidth(), topPos + topDecorContainer.getMeasuredHeight());
        }
        if (secondaryPanel != null && secondaryPanel.getVisibility() != GONE) {
            // Floating panels end at the input panel's bottom minus its visible height and the
            // decor height; with the input panel hidden the base is 0.
            int topPos = 0;
            if (inputPanel != null && inputPanel.getVisibility() != GONE) {
                topPos = inputPanel.getBottom() - inputPanel.getInputPanelVisibleHeight();
            }
            if (topDecorContainer != null && topDecorContainer.getVisibility() != GONE) {
                topPos -= topDecorContainer.getMeasuredHeight();
            }
            secondaryPanel.layout(0, topPos - secondaryPanel.getMeasuredHeight(), secondaryPanel.getMeasuredWidth(), topPos);
        }
        if (tertiaryPanel != null && tertiaryPanel.getVisibility() != GONE) {
            int topPos = 0;
            if (inputPanel != null && inputPanel.getVisibility() != GONE) {
                topPos = inputPanel.getBottom() - inputPanel.getInputPanelVisibleHeight();
            }
            if (topDecorContainer != null && topDecorContainer.getVisibility() != GONE) {
                topPos -= topDecorContainer.getMeasuredHeight();
            }
            tertiaryPanel.layout(0, topPos - tertiaryPanel.getMeasuredHeight(), tertiaryPanel.getMeasuredWidth(), topPos);
        }
        if (quaternaryPanel != null && quaternaryPanel.getVisibility() != GONE) {
            int topPos = 0;
            if (inputPanel != null && inputPanel.getVisibility() != GONE) {
                topPos = inputPanel.getBottom() - inputPanel.getInputPanelVisibleHeight();
            }
            if (topDecorContainer != null && topDecorContainer.getVisibility() != GONE) {
                topPos -= topDecorContainer.getMeasuredHeight();
            }
            quaternaryPanel.layout(0, topPos - quaternaryPanel.getMeasuredHeight(), quaternaryPanel.getMeasuredWidth(), topPos);
        }
        if (emojiStickerSuggestView != null && emojiStickerSuggestView.getVisibility() != GONE) {
            int topPos = 0;
            if (inputPanel != null && inputPanel.getVisibility() != GONE) {
                topPos = inputPanel.getBottom() - inputPanel.getInputPanelVisibleHeight();
            }
            if (topDecorContainer != null && topDecorContainer.getVisibility() != GONE) {
                topPos -= topDecorContainer.getMeasuredHeight();
            }
            emojiStickerSuggestView.layout(0, topPos - emojiStickerSuggestView.getMeasuredHeight(), emojiStickerSuggestView.getMeasuredWidth(), topPos);
        }

        // The screenshot panel and enter-transition container are placed from the view's top-left
        // corner.
        if (screenShotPanel != null && screenShotPanel.getVisibility() != GONE) {
            screenShotPanel.layout(0, 0, screenShotPanel.getMeasuredWidth(), screenShotPanel.getMeasuredHeight());
        }
        if (enterTransitionContainer != null && enterTransitionContainer.getVisibility() == VISIBLE) {
            enterTransitionContainer.layout(0, 0, enterTransitionContainer.getMeasuredWidth(), enterTransitionContainer.getMeasuredHeight());
        }
    }

    /**
     * 计算和设置嵌套控件的宽和高
     *
     * @param widthMeasureSpec  包含该视图的父级传递的宽度约束信息。
     * @param heightMeasureSpec 包含该视图的父级传递的高度约束信息。
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The keyboard placeholder is cut from the given height, except in SCALE_MAX: 2200 with a
        // placeholder of 800 gives inputAreaHeight 1400. lastContentHeight then loses the height
        // of each stacked child, and what remains, at least 1, goes to the message list.
        int properImePlaceHolderHeight = chatIntent.fitsMode == FitsMode.SCALE_MAX ? 0 : inputPanel.getProperImePlaceHolderHeight();
        inputAreaHeight = MeasureSpec.getSize(heightMeasureSpec) - properImePlaceHolderHeight;
        int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(inputAreaHeight, MeasureSpec.EXACTLY);
        int width = getMeasureSize(widthMeasureSpec);
        int lastContentHeight = inputAreaHeight;
        final int _widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int measuredState = 0;
        // Background
        if (topBackground != null && topBackground.getVisibility() != GONE) {
            int measureSpec = MeasureSpec.makeMeasureSpec(ChatViewUtilities.getStatusBarHeight(getContext()), MeasureSpec.EXACTLY);
            measureChild(topBackground, _widthMeasureSpec, measureSpec);
            measuredState = combineMeasuredStates(measuredState, topBackground.getMeasuredState());
            lastContentHeight -= topBackground.getMeasuredHeight();
        }
        if (titlePanel != null && titlePanel.getVisibility() != GONE) {
            int heightSpec = MeasureSpec.makeMeasureSpec(BaseLayout.getTitleBarHeight(), MeasureSpec.EXACTLY);
            measureChild(titlePanel, _widthMeasureSpec, heightSpec);
            measuredState = combineMeasuredStates(measuredState, titlePanel.getMeasuredState());
            lastContentHeight -= titlePanel.getMeasuredHeight();
        }
        if (multiSelectPanel != null && multiSelectPanel.getVisibility() != GONE && multiSelectPanel.getLayoutParams() != null) {
            int heightSpec = MeasureSpec.makeMeasureSpec(BaseLayout.getTitleBarHeight(), MeasureSpec.EXACTLY);
            measureChild(multiSelectPanel, _widthMeasureSpec, heightSpec);
            measuredState = combineMeasuredStates(measuredState, multiSelectPanel.getMeasuredState());
            lastContentHeight -= multiSelectPanel.getMeasuredHeight();
        }
        if (reportSpamPanel != null && reportSpamPanel.getVisibility() != GONE) {
            measureChild(reportSpamPanel, widthMeasureSpec, heightMeasureSpec2);
            lastContentHeight -= reportSpamPanel.getMeasuredHeight();
            measuredState = combineMeasuredStates(measuredState, reportSpamPanel.getMeasuredState());
        }
        if (topDecorContainer != null && topDecorContainer.getVisibility() != GONE) {
            // Top decor may take up to what is left; the spacer then gets exactly the remainder
            // after it.
            measureChild(topDecorContainer, _widthMeasureSpec, BaseLayout.makeAtMostSpec(lastContentHeight));
            measuredState = combineMeasuredStates(measuredState, topDecorContainer.getMeasuredState());
            lastContentHeight -= topDecorContainer.getMeasuredHeight();
        }
        if (topSpacer != null && topSpacer.getVisibility() != GONE) {
            measureChild(topSpacer, widthMeasureSpec, BaseLayout.makeExactSpec(lastContentHeight));
            measuredState = combineMeasuredStates(measuredState, topSpacer.getMeasuredState());
        }
        if (pendingRequestsTopView != null && pendingRequestsTopView.getVisibility() != GONE) {
            int heightSpec = MeasureSpec.makeMeasureSpec(BaseLayout.getTopBarItemHeight(), MeasureSpec.EXACTLY);
            measureChild(pendingRequestsTopView, widthMeasureSpec, heightSpec);
            measuredState = combineMeasuredStates(measuredState, pendingRequestsTopView.getMeasuredState());
            lastContentHeight -= pendingRequestsTopView.getMeasuredHeight();
        }
        if (playView != null && playView.getVisibility() != GONE) {
            int heightSpec = MeasureSpec.makeMeasureSpec(BaseLayout.getTopBarItemHeight(), MeasureSpec.EXACTLY);
            measureChild(playView, widthMeasureSpec, heightSpec);
            measuredState = combineMeasuredStates(measuredState, playView.getMeasuredState());
            lastContentHeight -= playView.getMeasuredHeight();
        }
        if (inputPanel != null && inputPanel.getVisibility() != GONE) {
            // The input panel is measured at the full height but only its visible height is
            // subtracted; onResumeInput runs on every measure pass.
            int heightSpec = MeasureSpec.makeMeasureSpec(inputAreaHeight, MeasureSpec.EXACTLY);
            measureChild(inputPanel, _widthMeasureSpec, heightSpec);
            measuredState = combineMeasuredStates(measuredState, inputPanel.getMeasuredState());
            lastContentHeight -= inputPanel.getInputPanelVisibleHeight();
            inputPanel.onResumeInput();
        }
        if (searchNaviPanel != null && searchNaviPanel.getVisibility() != GONE) {
            measureChild(searchNaviPanel, widthMeasureSpec, heightMeasureSpec2);
            measuredState = combineMeasuredStates(measuredState, searchNaviPanel.getMeasuredState());
            lastContentHeight -= searchNaviPanel.getMeasuredHeight();
        }
        if (screenShotPanel != null && screenShotPanel.getVisibility() != GONE && screenShotPanel.isAttachedToWindow()) {
            screenShotPanel.measure(_widthMeasureSpec, heightMeasureSpec2);
            // Screenshot mode reserves one title-bar height.
            lastContentHeight -= BaseLayout.getTitleBarHeight();
        }
        if (searchPanel != null && searchPanel.getVisibility() != View.GONE) {
            measureChild(searchPanel, widthMeasureSpec, BaseLayout.makeAtMostSpec(lastContentHeight));
            measuredState = combineMeasuredStates(measuredState, searchPanel.getMeasuredState());
        }
        int secondaryTopPos = 0;
        if (topbarPinView != null && topbarPinView.getVisibility() != GONE) {
            // The pinned bar measures freely up to the display height, but only one item height is
            // taken from the list, and secondaryTopPos records its full height.
            measureChild(topbarPinView, _widthMeasureSpec, MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayHeight(getContext()), MeasureSpec.UNSPECIFIED));
            measuredState = combineMeasuredStates(measuredState, topbarPinView.getMeasuredState());
            lastContentHeight -= topbarPinView.itemHeight;
            secondaryTopPos = topbarPinView.getMeasuredHeight();
        }
        if (callTopBarView != null && callTopBarView.getVisibility() != GONE) {
            measureChild(callTopBarView, _widthMeasureSpec, MeasureSpec.makeMeasureSpec(BaseLayout.getBarHeight(), MeasureSpec.EXACTLY));
            measuredState = combineMeasuredStates(measuredState, callTopBarView.getMeasuredState());
            lastContentHeight -= callTopBarView.getMeasuredHeight();
        }
        if (quickReplyEmptyView != null && quickReplyEmptyView.getVisibility() != GONE) {
            measureChild(quickReplyEmptyView, _widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(lastContentHeight, 1), MeasureSpec.EXACTLY));
            measuredState = combineMeasuredStates(measuredState, quickReplyEmptyView.getMeasuredState());
        }
        if (quickReplyButton != null && quickReplyButton.getVisibility() != GONE) {
            measureChild(quickReplyButton, BaseLayout.getWrapContentSpec(), MeasureSpec.makeMeasureSpec(BaseLayout.getBarHeight(), MeasureSpec.EXACTLY));
            measuredState = combineMeasuredStates(measuredState, quickReplyButton.getMeasuredState());
            // The quick-reply button takes its height plus the bottom margin and vertical padding.
            lastContentHeight -= quickReplyButton.getMeasuredHeight() + BaseLayout.getBottomMargin() + BaseLayout.getVerticalPadding();
        }
        if (quickForbidView != null && quickForbidView.getVisibility() != GONE) {
            measureChild(quickForbidView, _widthMeasureSpec, MeasureSpec.makeMeasureSpec(BaseLayout.getForbidViewHeight() + BaseLayout.getForbidViewPadding(), MeasureSpec.EXACTLY));
            measuredState = combineMeasuredStates(measuredState, quickForbidView.getMeasuredState());
            lastContentHeight -= quickForbidView.getMeasuredHeight() + BaseLayout.getForbidViewMargin();
        }
        if (centerPanel != null && centerPanel.getVisibility() != GONE) {
            // Trace: inputAreaHeight 1400, status bar 60, title 140 and visible input 150 with
            // nothing else leave the list 1050.
            measureChild(centerPanel, _widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.max(lastContentHeight, 1), MeasureSpec.EXACTLY));
            measuredState = combineMeasuredStates(measuredState, centerPanel.getMeasuredState());
        }
        if (secondaryPanel != null && secondaryPanel.getVisibility() != GONE) {
            // Floating panels get the display height as parent spec; their own layout params
            // decide the final size.
            int panelHeightSpec = MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayHeight(getContext()), MeasureSpec.EXACTLY);
            measureChild(secondaryPanel, _widthMeasureSpec, panelHeightSpec);
            measuredState = combineMeasuredStates(measuredState, secondaryPanel.getMeasuredState());
        }
        if (tertiaryPanel != null && tertiaryPanel.getVisibility() != GONE) {
            int panelHeightSpec = MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayHeight(getContext()), MeasureSpec.EXACTLY);
            measureChild(tertiaryPanel, _widthMeasureSpec, panelHeightSpec);
            measuredState = combineMeasuredStates(measuredState, tertiaryPanel.getMeasuredState());
        }
        if (quaternaryPanel != null && quaternaryPanel.getVisibility() != GONE) {
            int panelHeightSpec = MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayHeight(getContext()), MeasureSpec.EXACTLY);
            measureChild(quaternaryPanel, _widthMeasureSpec, panelHeightSpec);
            measuredState = combineMeasuredStates(measuredState, quaternaryPanel.getMeasuredState());
        }
        if (enterTransitionContainer != null && enterTransitionContainer.getVisibility() == VISIBLE) {
            enterTransitionContainer.measure(widthMeasureSpec, heightMeasureSpec2);
        }
        if (emojiStickerSuggestView != null && emojiStickerSuggestView.getVisibility() != GONE) {
            int panelHeightSpec = MeasureSpec.makeMeasureSpec(ScreenUtil.getDisplayHeight(getContext()), MeasureSpec.EXACTLY);
            measureChild(emojiStickerSuggestView, _widthMeasureSpec, panelHeightSpec);
            measuredState = combineMeasuredStates(measuredState, emojiStickerSuggestView.getMeasuredState());
        }
        // Records the list's top position and the input's visible height in the shared browse
        // state after measuring.
        ImageBrowseState.getInstance().setStartPosition(topBackground.getMeasuredHeight() + titlePanel.getMeasuredHeight() + secondaryTopPos);
        ImageBrowseState.getInstance().setLoadedCount(inputPanel.getInputPanelVisibleHeight());
        // The reported height is inputAreaHeight, not the incoming height.
        resolveAndSetMeasuredDimension(getMeasureSize(widthMeasureSpec), inputAreaHeight, widthMeasureSpec, heightMeasureSpec2, measuredState);
    }

    // 暂停可见的子面板，并保存回复面板
    @Override
    public void onPause() {
        // Pauses only visible lifecycle children, then saves the draft.
        LogUtils.debug("life", "onPause" + this);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE && view instanceof PanelLifecycle) {
                ((PanelLifecycle) view).onPause();
            }
        }
        saveFrePanelMsg2();
    }

    @Override
    public void onResume() {
        // Exits multi-select when the list has no messages.
        requestLayout();
        if (centerPanel != null && centerPanel.getListView() != null) {
            if (!centerPanel.getListView().hasMessages()) {
                exitMultiSelectMode();
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            // Visible lifecycle children resume; an InputPanel child resumes even when hidden.
            if (view.getVisibility() != GONE && view instanceof PanelLifecycle) {
                ((PanelLifecycle) view).onResume();
            } else if (view instanceof InputPanel) {
                ((PanelLifecycle) view).onResume();
            }
        }
        if (titlePanel != null) {
            // The TTL is refreshed from the conversation found by preview name or dialog id, else
            // from this one.
            Conversation ttlConversation = ConversationRouter.getInstance(userId).getConversation(chatIntent.conversation.getPreviewNameOrDialogId(), false);
            titlePanel.setTtlTime((ttlConversation == null ? chatIntent.conversation : ttlConversation).getTtlTime());
        }
        // The draft is restored only for plain chats, not discussion, history or quoted views.
        if (!chatIntent.isDiscussion() && !chatIntent.isHistoryMode() && !chatIntent.hasQuotedMessage()) {
            restoreDraftPanel();
        }
        if (chatIntent.conversation.isGroupChat()) {
            GroupManager.getInstance().updateGroupInfoBackStage(userId, chatIntent.conversation.getTargetId());
        }
        ((BaseUI) getContext()).resetBarFont();
        View navigationBarBackgroundView = ((BaseUI) getContext()).getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
        // A navigation bar background wider than it is tall is hidden.
        if (navigationBarBackgroundView != null && navigationBarBackgroundView.getWidth() > navigationBarBackgroundView.getHeight()) {
            navigationBarBackgroundView.setVisibility(GONE);
        }
    }

    @Override
    public void onStart() {
        // Starts only visible lifecycle children.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE && view instanceof PanelLifecycle) {
                ((PanelLifecycle) view).onStart();
            }
        }
    }

    @Override
    public void onStop() {
        // Stops only visible lifecycle children.
        LogUtils.debug("life", "onStop" + this);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getVisibility() != GONE && view instanceof PanelLifecycle) {
                ((PanelLifecycle) view).onStop();
            }
        }
    }

    // 打开定时消息页面
    public void openScheduledMessages() {
        // Starts the scheduled page on the main thread, posting there when called from elsewhere;
        // the request code is the context's hash code.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ScheduledMessageActivity.start((Activity) getContext(), getContext().hashCode(), chatIntent.conversation);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    ScheduledMessageActivity.start((Activity) ChatMainView.this.getContext(), ChatMainView.this.getContext().hashCode(), ChatMainView.this.chatIntent.conversation);
                }
            });
        }
    }

    public void jumpToMessage(long msgId, long subScrollPosition, boolean forward) {
        // Scrolls to a message in this dialog; subScrollPosition and forward go to the list
        // unchanged.
        centerPanel.getListView().jumpToMsg(chatIntent.conversation.getDialogId(), msgId, subScrollPosition, forward);
    }

    public void setDelegate(ChatMainDelegate d) {
        // Needed before the title's back button or the search close, both of which call onClose2.
        delegate = d;
    }

    public void setWindowSwipeChangeListener(BooleanCallback callback) {
        if (inputPanel != null) {
            inputPanel.setWindowSwipeListener(callback);
        }
    }

    public void setInputDraft(String draft, int reselect) {
        if (inputPanel != null) {
            // Inserts the draft text through insertAit with the reselect value.
            inputPanel.insertAit(draft, reselect);
        }
    }

    /**
     * 按优先级逐层处理返回事件：截图面板、播放视图、多选面板、搜索模式，最后交给输入面板。
     */
    public boolean dismissTopmostOverlay() {
        // Each overlay branch returns false after acting; only the input panel's own result is
        // passed through. A screenshot panel that does not take the press falls through to the
        // next check.
        if (screenShotPanel != null && screenShotPanel.isAttachedToWindow() && screenShotPanel.handleBackPress()) {
            return false;
        }
        if (playView != null && playView.isSpeedMenuShowing()) {
            return false;
        }
        if (multiSelectPanel != null && multiSelectPanel.isAttachedToWindow()) {
            // 多选模式
            multiSelectPanel.exit(true);
            return false;
        }
        if (chatIntent.isSearchMode()) {
            // 搜索模式
            exitSearchMode();
            restoreDraftPanel();
            return false;
        }
        if (inputPanel == null) {
            return false;
        }
        return inputPanel.handleBackPress();
    }

    /**
     * Single hook for leaving the chat, called by the title's leading button and when the search
     * bar closes.
     */
    public interface ChatMainDelegate {
        void onClose2();
    }
}
