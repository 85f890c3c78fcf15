/*
 * Static entry points behind the chat input's more panel: calling the peer, sending a location,
 * forwarding a contact card, and picking local or cloud-drive files. Each flow opens a picker or
 * dialog. When the user finishes, the result becomes MessageSender.SendItem objects handed to a
 * SendCallback, whose closeTab is then called. When isScheduled is set, a ScheduleHelper time
 * dialog is shown first and the chosen time travels in an Item(4096, time). Cloud-drive items are
 * built on a worker thread by SendDriveNodesTask.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui.more;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.ImageView;

import com.zenlenix.BaseActivity;
import com.zenlenix.database.RowDriveNodeBean;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.SAFActivity;
import com.im.chat.chatwindow.helper.StateHolder;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;
import com.im.chat.chatwindow.widgets.panels.input.schedulesend.ScheduleTimeDialog;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.clouddrive.dialog.DriveNodeComment;
import com.im.clouddrive.dialog.SentChatDialog;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.dialog.CommonDialog;
import com.im.common.location.LocationCallback;
import com.im.common.location.LocationClient;
import com.im.common.location.activity.LocationGoogleMapActivity;
import com.im.common.media.file.browser.BrowseActivityHooks;
import com.im.common.media.file.browser.LocalFileBrowseActivity;
import com.im.contact.dialog.ShareCardDialog;
import com.im.contact.model.ContactHelper;
import com.im.contact.model.IContact;
import com.im.contact.ui.select.ContactSelectActivity;
import com.im.contact.ui.select.SelectOption;

import app.item.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

public class MoreJumpUtil {

    /**
     * One-to-one chats ask for confirmation first and then call through callContact. Team chats
     * start the call directly, passing chatId as a string and 0L. Because isTeamChat is true in
     * that branch, the session type there is always Team.
     */
    public static void startCallOrSend(Context context, boolean isTeamChat, String dialogId, long chatId, String messageTitle) {
        if (!isTeamChat) {
            new CommonDialog.Builder(context).setMessageText(String.format(context.getString(R.string.macall_call_with), messageTitle)).setLeftButtonRes(R.string.cancel, null).setRightButtonAction(R.string.ok, (dialog, which) -> MoreJumpUtil.callContact(context, dialogId, chatId, messageTitle, dialog, which)).show();
        } else CallManager.getInstance().createCall(context, com.im.main.CurrentUser.getUserId(), dialogId, "" + chatId, isTeamChat ? SessionTypeEnum.Team : SessionTypeEnum.P2P, 0L, messageTitle);

    }

    public static void sendLocation(Context context, SendCallback callback) {
        // When dispatchIfActive returns true, the flow stops before anything is opened.
        if (StateHolder.getInstance().dispatchIfActive()) return;
        LocationGoogleMapActivity.start9(context, new LocationCallback.LocationRequestCallback() {
            @Override
            public void onLocationReceived(LocationClient.LocationInfo location) {
                // A null location sends nothing and leaves the tab open.
                if (location != null) {
                    callback.sendMsg(MessageSender.newLocationItem(location));
                    callback.closeTab();
                }
            }
        });
    }

    public static void selectContactAndSend(Context context, boolean isTeam, String chatId, String dialogId, String displayName, boolean isScheduled, SendCallback callback) {
        if (StateHolder.getInstance().dispatchIfActive()) return;

        // 由 ContactSelectCallback 在弹出确认框时填入
        final ShareCardDialog[] shareDialog = {null};

        // Opens the picker with single selection and search enabled. The ContactSelectCallback
        // receives the shared array so it can store its confirmation dialog there.
        ContactSelectActivity.start(context, SelectOption.newBuilder().setMulti(false).setTitle(context.getString(R.string.select_contact_title)).setSearchEnabled(true).build(), new ContactSelectCallback(dialogId, isTeam, chatId, displayName, shareDialog, isScheduled, context, callback));
    }

    public static void pickLocalFiles(Context context, boolean isScheduled, String sourcePath, String dialogId, BrowserTab browserTab, SendCallback callback) {
        // From API level 30 files come from SAFActivity, which needs a live BaseActivity.instance.
        // If there is none, nothing is opened.
        if (Build.VERSION.SDK_INT >= 30) {
            BaseActivity activity = BaseActivity.instance;
            if (activity != null) {
                SAFActivity.launch(activity, true, selectedPaths -> MoreJumpUtil.sendImagePaths(activity, isScheduled, context, callback, selectedPaths));
            }
        } else {
            // Older versions use the in-app browser, limited to one file. Each of its send methods
            // forwards to the SendCallback and then closes the tab.
            LocalFileBrowseActivity.startWithMaxCount(context, false, fileItemClickAction, null, 1, sourcePath, new LocalFileBrowseActivity.BrowseCallback() {
                @Override
                public boolean isEditable() {
                    return true;
                }

                @Override
                public void onFileSelected(List files) {
                    BrowseActivityHooks.onFilesSelected(this, files);
                }

                @Override
                public void closeTab() {
                    callback.closeTab();
                }

                @Override
                public void sendMsg(MessageSender.SendItem msg) {
                    callback.sendMsg(msg);
                    callback.closeTab();
                }

                @Override
                public void sendMsgList(List<MessageSender.SendItem> items, int sendType) {
                    callback.sendMsgList(items, sendType);
                    callback.closeTab();
                }

                @Override
                public String getDialogId() {
                    return dialogId;
                }

                @Override
                public BrowserTab getBrowserTab() {
                    return browserTab;
                }
            });
        }

    }

    public static void pickCloudDriveFiles(Context context, boolean isScheduled, SendCallback callback) {
        // The map of selected nodes is passed to showSentChatDialog, which turns it into a
        // confirmation dialog.
        CloudDriveHomeActivity.Companion.startForSelect(BaseActivity.instance, nodes -> showSentChatDialog(context, isScheduled, callback, nodes), 10);
    }

    /**
     * Wraps each selected node in a DriveNodeComment with no comment. The returned null satisfies
     * the Unit-returning Kotlin lambda.
     */
    private static Unit showSentChatDialog(Context context, boolean isScheduled, SendCallback callback, HashMap<String, RowDriveNodeBean> nodes) {
        SentChatDialog sentChatDialog = new SentChatDialog(context);
        ArrayList<DriveNodeComment> sentChatBeans = new ArrayList<>();
        for (RowDriveNodeBean value : nodes.values())
            sentChatBeans.add(new DriveNodeComment(value, null));

        sentChatDialog.setSentChatBeans(sentChatBeans).setSendListener((dialog, nc, sentOriginalImage, inputMsg) -> onSendConfirmed(isScheduled, context, callback, dialog, nc, sentOriginalImage, inputMsg)).show();
        return null;
    }

    /**
     * The send dialog is dismissed right away, even while a schedule dialog is still waiting for a
     * time.
     */
    private static Unit onSendConfirmed(boolean isScheduled, Context context, SendCallback callback, SentChatDialog dialog, List<DriveNodeComment> nc, Boolean sentOriginalImage, Integer inputMsg) {
        if (isScheduled) {
            ScheduleHelper.showScheduleDialog(context, scheduledTime -> sendDriveNodesScheduled(nc, sentOriginalImage, inputMsg, callback, scheduledTime));
        } else {
            // A plain Item() carries no schedule time.
            startSendTask(nc, sentOriginalImage, inputMsg, new Item(), callback);
        }

        dialog.dismiss();
        return null;
    }

    /**
     * This is the same send as the immediate path; only the Item differs.
     */
    private static void sendDriveNodesScheduled(List<DriveNodeComment> nc, Boolean sentOriginalImage, Integer inputMsg, SendCallback callback, long time) {
        // 4096 标记携带定时发送时间
        Item item = new Item(4096, Long.valueOf(time));
        startSendTask(nc, sentOriginalImage, inputMsg, item, callback);
    }

    /**
     * Stops quietly if the SAF host activity is finishing or destroyed, or if nothing was picked.
     */
    private static void sendImagePaths(BaseActivity activity, boolean isScheduled, Context context, SendCallback callback, List<String> selectedPaths) {
        if (activity.isDestroyed() || activity.isFinishing()) return;
        if (selectedPaths == null || selectedPaths.isEmpty()) return;

        if (isScheduled) {
            ScheduleHelper.showScheduleDialog(context, new ScheduleTimeDialog.OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(long scheduledTime) {
                    List<MessageSender.SendItem> sendItems = new ArrayList<>();

                    for (String path : selectedPaths) {
                        VideoImageBean videoImage = new VideoImageBean();
                        videoImage.setFilePath(path);

                        // Every path becomes a video or file item carrying the same scheduled
                        // time, and the whole list is sent with send type 10.
                        sendItems.add(MessageSender.newVideoFileItem(videoImage, new Item(4096, Long.valueOf(scheduledTime))));
                    }

                    callback.sendMsgList(sendItems, 10);
                    callback.closeTab();
                }
            });
        } else {
            List<MessageSender.SendItem> sendItems = new ArrayList<>();
            for (String path : selectedPaths) {
                VideoImageBean videoImage = new VideoImageBean();
                videoImage.setFilePath(path);

                // Unscheduled items use Item(0) instead of the 4096 schedule marker.
                sendItems.add(MessageSender.newVideoFileItem(videoImage, new Item(0)));
            }

            callback.sendMsgList(sendItems, 10);
            callback.closeTab();
        }
    }

    /**
     * inputMsg is unboxed from Integer on the way in, so it must not be null. An empty node list
     * sends nothing and leaves the tab open.
     */
    private static void startSendTask(List<DriveNodeComment> nc, Boolean sentOriginalImage, int inputMsg, Item item, SendCallback callback) {
        if (nc.isEmpty()) return;

        // The task builds and sends the items off the main thread and closes the tab afterwards.
        SendDriveNodesTask task = new SendDriveNodesTask(sentOriginalImage, nc, item, callback, inputMsg);
        task.start();
    }

    /**
     * The dialog and button arguments are ignored. The call is always P2P, identified by the
     * numeric chatId with a null string id.
     */
    private static void callContact(Context context, String dialogId, long chatId, String messageTitle, DialogInterface dialog, int which) {
        CallManager.getInstance().createCall(context, com.im.main.CurrentUser.getUserId(), dialogId, null, SessionTypeEnum.P2P, chatId, messageTitle);
    }

    /**
     * Minimal IContact that describes the current chat as a share target. ContactSelectCallback
     * sets its id, name and type, and the remaining getters delegate to ContactHelper with this
     * object. An unset type reads as 0.
     */
    static class CurrentUser implements IContact {
        private String id;
        private String name;
        private int type;

        @Override
        public String getContactId() {
            return id;
        }

        @Override
        public int getContactType() {
            return type;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public String getOriginalId() {
            return ContactHelper.getContactId(this);
        }

        @Override
        public int getSelfStyle() {
            return ContactHelper.getDefaultType(this);
        }

        @Override
        public void loadHead(ImageView imageView) {
            ContactHelper.bindHead(this, imageView);
        }

        public void setContactType(int contactType) {
            this.type = contactType;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Action name handed to LocalFileBrowseActivity when the pre-API-30 browser is opened.
     */
    private static final String fileItemClickAction = "FileItemClickAction";


    /**
     * Receives the items built by the flows above through sendMsg or sendMsgList. closeTab is
     * called after sending has been handed off.
     */
    public interface SendCallback {
        void sendMsg(MessageSender.SendItem msg);

        void sendMsgList(List<MessageSender.SendItem> items, int sendType);

        void closeTab();
    }


}
